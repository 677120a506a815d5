/*
 * Binds a list of CallLogEntry objects to rows inflated from the shared call history layout, one
 * row per entry. The holder hides the avatar and call button and forces the call type icon on.
 * onBindViewHolder picks the icon from the entry's call type text and fills the date and duration
 * through CallHelper and the entry. updateLogs swaps in a whole new list and redraws every row.
 */
package com.fentevan.contactsmanager.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevan.contactsmanager.R;
import com.fentevan.contactsmanager.models.CallLogEntry;
import com.fentevan.contactsmanager.utils.CallHelper;

import java.util.ArrayList;

/**
 * The profile's recent calls with one number, one row per call: its type, day and time, and
 * duration. Reuses the Calls tab's row with only those views shown.
 */
public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder> {
    private final Context context;
    /**
     * Not final, because updateLogs replaces it; it may be null, which getItemCount reports as no
     * rows.
     */
    private ArrayList<CallLogEntry> logs;

    public CallLogAdapter(Context context, ArrayList<CallLogEntry> logs) {
        this.context = context;
        this.logs = logs;
    }

    public void updateLogs(ArrayList<CallLogEntry> logs) {
        this.logs = logs;
        notifyDataSetChanged();
    }

    class CallLogViewHolder extends RecyclerView.ViewHolder {
        ImageView callTypeIcon;
        TextView dateText;
        TextView durationText;

        public CallLogViewHolder(View itemView) {
            super(itemView);
            callTypeIcon = (ImageView) itemView.findViewById(R.id.ivCallType);
            dateText = (TextView) itemView.findViewById(R.id.text);
            durationText = (TextView) itemView.findViewById(R.id.txtCallTime);
            // The avatar and call button of the Calls tab's row are not used here.
            itemView.findViewById(R.id.ivProfile).setVisibility(View.GONE);
            itemView.findViewById(R.id.imgCall).setVisibility(View.GONE);
            // Made visible for every row, whatever the layout sets by default.
            callTypeIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.callhistorylist_line_item, parent, false);
        return new CallLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder holder, int position) {
        CallLogEntry entry = logs.get(position);
        // Number searches come back ungrouped, so each entry carries its own call type.
        String callType = entry.getCallType();
        // Any type other than "Outgoing" or "Incoming", null included, gets the missed-call icon.
        if ("Outgoing".equals(callType)) {
            holder.callTypeIcon.setImageResource(R.drawable.iv_outgoingcall);
        } else if ("Incoming".equals(callType)) {
            holder.callTypeIcon.setImageResource(R.drawable.iv_incomingcall);
        } else {
            holder.callTypeIcon.setImageResource(R.drawable.iv_misscalled);
        }
        // The date follows the "MMM dd, yyyy" pattern, then a comma, then the time from
        // formatTime.
        holder.dateText.setText(CallHelper.formatDate(entry.getCallDate(), "MMM dd, yyyy") + ", "
                + CallHelper.formatTime(entry.getCallDate()));
        holder.durationText.setText(entry.getFormattedDuration());
    }

    @Override
    public int getItemCount() {
        return logs == null ? 0 : logs.size();
    }
}
