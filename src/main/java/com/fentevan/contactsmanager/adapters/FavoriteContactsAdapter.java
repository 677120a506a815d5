/*
 * Shows favorite contacts in a RecyclerView as colored tiles with an initial and a name or number.
 * onCreateViewHolder creates rows via newViewHolder, whose holder finds its views and sets a
 * scaled tile size. onBindViewHolder casts the holder and calls bindContact, which sets the texts,
 * picks a tile color from the row position and wires two click listeners. The option text opens
 * UserProfileActivity with the contact's id, number and position, while fakeClickView dials the
 * number through CallHelper. The constructor's list and color array are shared by all binds.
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
import com.fentevan.contactsmanager.models.Contact;
import com.fentevan.contactsmanager.utils.CallHelper;
import com.fentevan.contactsmanager.utils.PreferenceManager;

import java.util.ArrayList;

public class FavoriteContactsAdapter  extends RecyclerView.Adapter{
    /**
     * Stored as the caller's list itself, so later changes to it show up in the count and in
     * binds.
     */
    private ArrayList<Contact> contacts;
    private Activity activity;
    /**
     * Obtained once from resources; pickColor reads only indexes 0 to 7.
     */
    private final TypedArray letterTileColors;
    public FavoriteContactsAdapter(Activity activity, ArrayList<Contact> contacts){
        this.contacts = contacts;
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
        return contacts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return newViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Safe to cast since newViewHolder is the only source of holders and there is one view
        // type.
        this.bindContact((FavoriteViewHolder)holder,i);

    }

    class FavoriteViewHolder extends RecyclerView.ViewHolder{
        FrameLayout fakeClickView;
        TextView bigCharText;
        TextView userNameText;
        TextView optionMenuText;
        RelativeLayout mainLayout;
        public FavoriteViewHolder(View view){
            super(view);
            fakeClickView=(FrameLayout)view.findViewById(R.id.fakeClickView);
            mainLayout=(RelativeLayout) view.findViewById(R.id.mainLayout);
            bigCharText=(TextView)view.findViewById(R.id.txtBigChar);
            userNameText=(TextView)view.findViewById(R.id.txtUserName);
            optionMenuText=(TextView)view.findViewById(R.id.txtOptionMenu);
            // This cast relies on mainLayout being the row root, whose params were generated by
            // the RecyclerView parent passed to inflate.
            RecyclerView.LayoutParams params =(RecyclerView.LayoutParams) mainLayout.getLayoutParams();
            params.height= PreferenceManager.scaleHeight(300);
            params.width= PreferenceManager.scaleWidth(350);
            params.bottomMargin=PreferenceManager.scaleWidth(3);

        }
    }

    public void bindContact(FavoriteViewHolder viewHolder,int position){
        final Contact contact = contacts.get(position);
        // An empty or blank name counts as missing, so the number is shown instead.
        if(contact.getName()!=null && !contact.getName().trim().equalsIgnoreCase(""))
        {
            // The initial is the first character of the trimmed name in upper case, so "  bob"
            // yields "B", while the name text keeps any spaces.
            viewHolder.bigCharText.setText(contact.getName().trim().substring(0, 1).toUpperCase());
            viewHolder.userNameText.setText(contact.getName());
        }
        else
        {
            // A null or empty number throws here. The catch then clears both texts left from the
            // last bind.
            try {
                // The first character is shown as is, so a number like "0044..." shows "0".
                viewHolder.bigCharText.setText(contact.getNumber().substring(0,1));
                viewHolder.userNameText.setText(contact.getNumber());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                viewHolder.bigCharText.setText("");
                viewHolder.userNameText.setText("");
            }

        }
        // The color is tied to position rather than contact, so the same slot gets the same color
        // whatever contact fills it.
        viewHolder.mainLayout.setBackgroundColor(pickColor(position+""));
        // New listeners replace old ones on each bind, keeping a recycled row tied to the contact
        // it now shows.
        viewHolder.optionMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(">>> number is 00::::" + contact.getNumber());
                Intent intent = new Intent(activity, UserProfileActivity.class);
                intent.putExtra("From","Contact");
                // Unlike the call-history rows, this also passes the contact's id, with "From" set
                // to "Contact".
                intent.putExtra("contactID",contact.getId());
                intent.putExtra("contactNumber", contact.getNumber());
                intent.putExtra("position", position);

                activity.startActivity(intent);
            }
        });
        viewHolder.fakeClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exceptions from dialing are printed and dropped, so the tap never propagates an
                // error.
                try {
                    CallHelper.makeCall(activity,contact.getNumber());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    public FavoriteViewHolder newViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with the parent but without attaching lets RecyclerView add the row and gives
        // the root RecyclerView layout params.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.fav_contacts_item, viewGroup, false);
        return new FavoriteViewHolder(itemView);
    }
}
