/*
 * Shows call-log entries in a RecyclerView as colored tiles, each with an initial and a name or
 * number. onCreateViewHolder builds each row through newViewHolder, whose holder looks up its
 * views and sizes the tile. onBindViewHolder hands the holder to bindCallLog, which fills the
 * texts, colors the tile by list position and attaches two click listeners. A tap on the option
 * text opens UserProfileActivity with the entry's number and position, and a tap on fakeClickView
 * places a call through CallHelper. Every bind shares the list and color array set in the
 * constructor.
 */
package com.fentevan.contactsmanager.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentevan.contactsmanager.R;
import com.fentevan.contactsmanager.activity.UserProfileActivity;
import com.fentevan.contactsmanager.models.CallLogEntry;
import com.fentevan.contactsmanager.utils.CallHelper;
import com.fentevan.contactsmanager.utils.PreferenceManager;

import java.util.ArrayList;

public class CallHistoryAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so the item count and every bind read the caller's current
     * list contents.
     */
    private ArrayList<CallLogEntry> callLogs;
    private Activity activity;
    /**
     * Read once from resources in the constructor; pickColor only indexes its first eight entries.
     */
    private final TypedArray letterTileColors;
    public CallHistoryAdapter(Activity activity, ArrayList<CallLogEntry> arrayListCalls){
        this.callLogs = arrayListCalls;
        this.activity = activity;
        letterTileColors =activity.getResources().obtainTypedArray(R.array.letter_tile_colors);

    }

    private int pickColor(String key) {
        // the same key always maps to the same color
        final int color = Math.abs(key.hashCode()) % 8;
        return letterTileColors.getColor(color, Color.BLACK);
    }


    @Override
    public int getItemCount() {
        return callLogs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only ever builds this holder type; the adapter
        // has a single view type.
        this.bindCallLog((CallHistoryAdapter.CallHistoryViewHolder) holder,i);
    }

    class CallHistoryViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout mainLayout;
        FrameLayout fakeClickView;
        TextView bigCharText;
        TextView userNameText;
        TextView optionMenuText;
        public CallHistoryViewHolder(View view){

            super(view);
            fakeClickView=(FrameLayout)view.findViewById(R.id.fakeClickView);
            mainLayout=(RelativeLayout) view.findViewById(R.id.mainLayout);
            bigCharText=(TextView)view.findViewById(R.id.txtBigChar);
            userNameText=(TextView)view.findViewById(R.id.txtUserName);
            optionMenuText=(TextView)view.findViewById(R.id.txtOptionMenu);
            // The cast needs mainLayout's params to come from the RecyclerView, which holds when
            // it is the item root inflated with the list as parent in newViewHolder.
            RecyclerView.LayoutParams params =(RecyclerView.LayoutParams) mainLayout.getLayoutParams();
            params.height= PreferenceManager.scaleHeight(300);
            params.width= PreferenceManager.scaleWidth(350);
            params.bottomMargin=PreferenceManager.scaleWidth(3);
        }
    }

    public void bindCallLog(CallHistoryAdapter.CallHistoryViewHolder viewHolder, int position){
        final CallLogEntry callLog = callLogs.get(position);
        // A null, empty or blank name falls back to showing the number.
        if(callLog.getName()!=null && !callLog.getName().trim().equalsIgnoreCase(""))
        {
            // The initial comes from the trimmed name, uppercased, so " anna" gives "A"; the name
            // line shows the name untrimmed.
            viewHolder.bigCharText.setText(callLog.getName().trim().substring(0, 1).toUpperCase());
            viewHolder.userNameText.setText(callLog.getName());
        }
        else
        {
            // A null or empty number throws here. The catch then clears the texts from the
            // holder's previous bind.
            try{
                // Here the initial is the raw first character, so "+1555" shows "+".
                viewHolder.bigCharText.setText(callLog.getNumber().substring(0,1));
                viewHolder.userNameText.setText(callLog.getNumber());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                viewHolder.bigCharText.setText("");
                viewHolder.userNameText.setText("");
            }

        }
        // The color follows the row position, not the entry, so a given position gets the same
        // color whatever entry sits there.
        viewHolder.mainLayout.setBackgroundColor(pickColor(position+""));
        // Both listeners are replaced on each bind, so a recycled holder acts on the entry from
        // its latest bind.
        viewHolder.optionMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(">>> number is 00::::" + callLog.getNumber());
                Intent intent = new Intent(activity, UserProfileActivity.class);
                intent.putExtra("From","CallHistory");
                intent.putExtra("contactNumber", callLog.getNumber());
                // This is the position captured when the row was bound.
                intent.putExtra("position", position);

                activity.startActivity(intent);
            }
        });
        viewHolder.fakeClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from placing the call is printed and swallowed, so a failed call
                // does not crash the list.
                try {
                    CallHelper.makeCall(activity,callLog.getNumber());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public CallHistoryViewHolder newViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the view itself; passing the parent
        // still gives the root RecyclerView layout params.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.fav_contacts_item, viewGroup, false);
        return new CallHistoryViewHolder(itemView);
    }
}
