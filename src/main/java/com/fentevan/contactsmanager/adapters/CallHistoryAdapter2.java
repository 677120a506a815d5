/*
 * Binds call log entries to RecyclerView rows of three kinds: ad rows, which return before any
 * view is set; header rows, which show only a name; and call rows. Call rows show an avatar, up to
 * three call-type icons and an options panel that can expand. onBindViewHolder picks a display
 * name and sets click handlers that open the profile screen, place a call, add a contact, send a
 * message or toggle blocking. It then loads the avatar through Glide, and bindAvatar draws a
 * letter tile when no image can be shown. The shared field selectedPosition marks the one expanded
 * row, and each click re-binds the affected rows. Blocking reads and rewrites a JSON list held by
 * PreferenceManager.
 */
package com.fentevan.contactsmanager.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevan.contactsmanager.R;
import com.fentevan.contactsmanager.activity.UserProfileActivity;
import com.fentevan.contactsmanager.models.BlockedContact;
import com.fentevan.contactsmanager.models.CallLogEntry;
import com.fentevan.contactsmanager.utils.CallHelper;
import com.fentevan.contactsmanager.utils.LetterTileProvider;
import com.fentevan.contactsmanager.utils.PreferenceManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CallHistoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Letter-tile drawer used for names that start with a digit or '+'; bindAvatar builds a fresh
     * provider for other names.
     */
    private final LetterTileProvider tileProvider;
    private final Context context;
    /**
     * Replaced wholesale by setItems; getItemCount, getItemViewType and onBindViewHolder all index
     * into it by adapter position.
     */
    private ArrayList<CallLogEntry> items;
    /**
     * Stored by setShowAll, which also refreshes the header rows.
     */
    private boolean showAll;
    /**
     * Adapter position of the single expanded row, or -1 when none is expanded; the row click
     * listener writes it and onBindViewHolder compares against it to show the options panel.
     */
    private int selectedPosition = -1;
    /**
     * Edge length in pixels of the square letter tiles, read once from the dimension resource so
     * every tile has the same size.
     */
    private final int tileSize;


    /**
     * Keeps the given list by reference, not a copy, and prepares the tile provider and tile size
     * that bindAvatar needs.
     */
    public CallHistoryAdapter2(Context context, ArrayList<CallLogEntry> items) {
        this.context = context;
        this.items = items;
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }


    /**
     * Adds the number to or removes it from the blocked contacts list stored in the preferences.
     */
    private void toggleBlock(CallViewHolder holder, String callNumber, String callName, String callImage, boolean isBlocked) {
        ArrayList<BlockedContact> blockContactList;
        // Gson needs this anonymous TypeToken subclass to keep the generic element type, so the
        // stored JSON array is rebuilt as BlockedContact objects and not as generic maps.
        Type type = new TypeToken<List<BlockedContact>>() {
        }.getType();
        try {
            // An empty stored string means nothing is blocked yet. Unparsable JSON or any other
            // exception also starts from an empty list, so the write at the end replaces the
            // stored value with only this change.
            if (PreferenceManager.getBlockedContacts().equals("")) {
                blockContactList = new ArrayList<>();
            } else {
                blockContactList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), type);
            }
        } catch (Exception e) {
            blockContactList = new ArrayList<>();
        }

        // Keeps only the digits, e.g. "+1 (555) 123-4567" gives "15551234567", the same
        // digits-only form that onBindViewHolder passes to CallHelper.isBlocked.
        String digits = callNumber.replaceAll("[^0-9]", "");
        BlockedContact block = new BlockedContact();
        block.setDigits(digits);
        block.setNumber(callNumber);
        // The area code is stored empty and the image and name are copied from the row.
        block.setAreaCode("");
        block.setImage(callImage);
        block.setName(callName);
        // contains and remove go through BlockedContact.equals. A new entry is added only when
        // blocking and absent, and removed only when unblocking and present; any other case falls
        // to the last branch.
        if (!blockContactList.contains(block) && isBlocked) {
            blockContactList.add(block);
            Toast.makeText(context, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else if (blockContactList.contains(block) && !isBlocked) {
            blockContactList.remove(block);
            Toast.makeText(context, "Contact unblocked.", Toast.LENGTH_SHORT).show();
        } else {
            // Reached when blocking an entry already in the list, and also when unblocking one
            // that is not in it.
            Toast.makeText(context, "Contact already blocked.", Toast.LENGTH_SHORT).show();

        }
        for (BlockedContact b : blockContactList) {
            // Logs each entry under an empty tag, once per toggle.
            Log.d("", "blockContact: " + b);
        }

        // The whole list is serialised and written back on every call, even when it did not
        // change.
        PreferenceManager.setBlockedContacts(new Gson().toJson(blockContactList));
    }

    /**
     * Draws a placeholder avatar from the display name split on spaces. A name starting with a
     * digit or '+' gets a plain tile. Other names get up to two initials, e.g. "Jane Doe" gives
     * "JD" and "Jane" gives "J". An empty array or first part, or any exception, gives the default
     * user icon.
     */
    private void bindAvatar(String[] nameParts, int position, CallViewHolder holder) {
        // An empty array, e.g. from splitting an empty name, goes straight to the default icon.
        if (nameParts.length > 0) {
            try {

                if (nameParts[0].length() > 0) {
                    char c = nameParts[0].charAt(0);
                    // A first part such as "+4930" or "0171" gets a tile from the three-argument
                    // createTile, given only the position as text and no letters.
                    if (('0' <= c) && (c <= '9') || c == '+') {
                        try {
                            Bitmap letterIcon = tileProvider.createTile(position + "", tileSize, tileSize);
                            Glide.with(context).load(letterIcon).into(holder.profileImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(this.context);
                        Bitmap letterIcon;
                        // nameKey is the row position as text, e.g. position 4 gives "4", passed
                        // to createTile along with the letters.
                        String unknownToken = "##", nameKey = position + "";
                        // split(" ") keeps empty parts between runs of spaces, so "Jane  Doe"
                        // gives ["Jane", "", "Doe"]. Its second part is empty, so only "J" is
                        // drawn.
                        if (nameParts.length >= 2 && nameParts[0].length() > 0 && nameParts[1].length() > 0) {
                            letterIcon = tileProvider.createTile(String.valueOf(nameParts[0].charAt(0)) + String.valueOf(nameParts[1].charAt(0)), nameKey, tileSize, tileSize);
                        } else if (nameParts[0] != null && nameParts[0].length() > 0) {
                            letterIcon = tileProvider.createTile(String.valueOf(nameParts[0].charAt(0)), nameKey, tileSize, tileSize);
                        } else if (nameParts[1] != null && nameParts[1].length() > 0) {
                            nameParts[1] = nameParts[1].replaceAll(" ", "");
                            letterIcon = tileProvider.createTile(String.valueOf(nameParts[1].charAt(0)), nameKey, tileSize, tileSize);
                        } else {
                            letterIcon = tileProvider.createTile(unknownToken, nameKey, tileSize, tileSize);
                        }
                        // The tile bitmap goes through Glide into the row's profile image.
                        Glide.with(context).load(letterIcon).into(holder.profileImage);
                    }
                } else holder.profileImage.setImageResource(R.drawable.ic_user_default_white);

            } catch (Exception e) {
                e.printStackTrace();
                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } else holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
    }

    @Override
    public int getItemCount() {
        // Includes ad and header entries, since each is a row of its own.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ad flag outranks the header flag: 2 for ads, 1 for headers, 0 for calls.
        if (items.get(position).isAd())
            return 2;
        else
            return items.get(position).isHeader() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 1 gets the header layout; ads (2) and calls (0) share the call-row
        // layout.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_item, parent, false);
            return new CallViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.callhistorylist_line_item, parent, false);
            return new CallViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Returns without binding when the position is past the end of the current list.
        if (position >= items.size()) return;

        // Ad rows return here before any view of the holder is touched.
        if (items.get(position).isAd()) {
            System.out.println(">>> load banner here.....");
            return;
        }

        String name = "";
        boolean isReg = false;
        // The cast holds because onCreateViewHolder returns a CallViewHolder for every view type.
        final CallViewHolder viewHolder = (CallViewHolder) holder;
        final CallLogEntry entry = items.get(position);
        View v = viewHolder.itemView;

        // Name priority: saved contact name, then caller name, then the raw number. isReg records
        // that a saved contact name was used, which later hides "add to contact".
        if (entry.getContactName() != null && !entry.getContactName().equalsIgnoreCase("")) {
            name = entry.getContactName();
            isReg = true;
            if (!entry.isHeader()) {
                viewHolder.verifiedIcon.setVisibility(View.GONE);
            }
        } else {
            if (entry.getCallerName() != null && !entry.getCallerName().equalsIgnoreCase("")) {
                name = entry.getCallerName();
            } else {
                name = entry.getNumber();
            }
            if (!entry.isHeader()) {
                viewHolder.verifiedIcon.setVisibility(View.GONE);
            }
        }

        // Second pass for a name that is null, empty or the text "null" in any case. For example,
        // a contact name "NULL" is replaced by the caller name or number, while isReg stays true.
        if (name == null || name.equalsIgnoreCase("") || name.equalsIgnoreCase("null")) {
            viewHolder.verifiedIcon.setVisibility(View.GONE);

            if (entry.getCallerName() != null && !entry.getCallerName().equalsIgnoreCase("")) {
                name = entry.getCallerName();
            } else {
                name = entry.getNumber();
            }
        }
        viewHolder.nameText.setText(name);

        // Header rows stop after the name is set at 16sp, so none of the listeners, icons or
        // avatars below are bound for them.
        if (entry.isHeader()) {
            viewHolder.nameText.setTextSize(16);
            return;
        }


        // Tapping a row makes it the single selected row, or clears the selection if it was
        // already selected. The previously selected position is refreshed before this one.
        viewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int lastSelectedPos = selectedPosition;
                selectedPosition = selectedPosition == position ? -1 : position;

                // -1 means nothing was expanded, so there is no old row to collapse.
                if (lastSelectedPos >= 0)
                    notifyItemChanged(lastSelectedPos);

                notifyItemChanged(position);
            }
        });

        // Both branches set visibility because recycled holders keep the state of the row they
        // last showed.
        if (position == selectedPosition) {
            viewHolder.optionsLayout.setVisibility(View.VISIBLE);
            viewHolder.optionDivider.setVisibility(View.VISIBLE);
            // A row with a saved contact name has no "add to contact" option.
            if (isReg) viewHolder.addToContactLayout.setVisibility(View.GONE);
            else viewHolder.addToContactLayout.setVisibility(View.VISIBLE);
            // The label reflects the current blocked state of the digits-only number; a null
            // number shows "Block spam".
            if (items.get(position).getNumber() != null && CallHelper.isBlocked(items.get(position).getNumber().replaceAll("[^0-9]", "")))
                viewHolder.blockReportText.setText("Unblock");
            else viewHolder.blockReportText.setText("Block spam");
        } else {
            viewHolder.optionsLayout.setVisibility(View.GONE);
            viewHolder.optionDivider.setVisibility(View.GONE);
        }

        viewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prints the number to standard output before opening the profile.
                System.out.println(">>> number is 00::::" + entry.getNumber());
                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("From", "CallHistory");
                intent.putExtra("contactNumber", entry.getNumber());
                // position is the value captured at bind time and goes to the profile screen with
                // the number.
                intent.putExtra("position", position);
                context.startActivity(intent);

            }
        });

        viewHolder.callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception from placing the call is printed and otherwise ignored.
                    CallHelper.makeCall(context, entry.getNumber());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        viewHolder.addToContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the system insert-contact screen with the number filled in as a mobile
                    // phone.
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, entry.getNumber());
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Hands the number to CallHelper.sendMessage with no exception handling.
        viewHolder.sendMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallHelper.sendMessage(context, entry.getNumber());
            }
        });
        viewHolder.blockReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label set in each branch is only provisional. notifyItemChanged below
                // re-binds this selected row, and the label is then set again from
                // CallHelper.isBlocked.
                if (CallHelper.isBlocked(items.get(position).getNumber().replaceAll("[^0-9]", ""))) {
                    viewHolder.blockReportText.setText("Block Spam");
                    // Passes the contact name, which is empty or null for a number without a saved
                    // contact.
                    toggleBlock(viewHolder, entry.getNumber(), entry.getContactName(), entry.getImageUrl(), false);
                } else {
                    viewHolder.blockReportText.setText("Unblock");
                    toggleBlock(viewHolder, entry.getNumber(), entry.getContactName(), entry.getImageUrl(), true);
                }

                // Re-binds this row so the options panel and label show the new state.
                notifyItemChanged(position);
            }
        });
        // The detail area opens the same profile screen as the avatar, with the same extras.
        viewHolder.detailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("From", "CallHistory");
                intent.putExtra("contactNumber", entry.getNumber());
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });

        // A null or empty time clears the text so a recycled view does not show the last row's
        // time.
        if (entry.getCallTime() != null && !entry.getCallTime().equalsIgnoreCase("")) {
            viewHolder.callTimeText.setText(entry.getCallTime());
        } else {
            viewHolder.callTimeText.setText("");
        }
        try {
            // More than three call types show the total, e.g. five calls give "(5),"; three or
            // fewer hide the count.
            if (entry.getCallTypes().size() > 3) {
                viewHolder.callCountText.setVisibility(View.VISIBLE);
                viewHolder.callCountText.setText("(" + entry.getCallTypes().size() + "),");
            } else {
                viewHolder.callCountText.setVisibility(View.GONE);
            }

            boolean isMissedCall = false;
            // Only the first three types draw icons, in slots callTypeIcon, callTypeIcon1 and
            // callTypeIcon2, and any text other than "Outgoing" or "Incoming" gets the missed
            // icon. Each pass also hides the later slots. For example, with two types the loop
            // ends with the first two icons shown and the third hidden.
            for (int i = 0; i < entry.getCallTypes().size(); i++) {
                if (i < 3) {
                    if (i == 0) {
                        if (entry.getCallTypes().get(i).equals("Outgoing")) {
                            viewHolder.callTypeIcon.setBackgroundResource(R.drawable.iv_outgoingcall);
                            isMissedCall = false;
                        } else if (entry.getCallTypes().get(i).equals("Incoming")) {
                            viewHolder.callTypeIcon.setBackgroundResource(R.drawable.iv_incomingcall);
                            isMissedCall = false;
                        } else {
                            viewHolder.callTypeIcon.setBackgroundResource(R.drawable.iv_misscalled);
                            isMissedCall = true;
                        }
                        viewHolder.callTypeIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.callTypeIcon1.setVisibility(View.GONE);
                        viewHolder.callTypeIcon2.setVisibility(View.GONE);
                        viewHolder.callTypeIcon.setVisibility(View.GONE);
                    }

                    if (i == 1) {
                        if (entry.getCallTypes().get(i).equals("Outgoing")) {
                            viewHolder.callTypeIcon1.setBackgroundResource(R.drawable.iv_outgoingcall);
                            isMissedCall = false;
                        } else if (entry.getCallTypes().get(i).equals("Incoming")) {
                            viewHolder.callTypeIcon1.setBackgroundResource(R.drawable.iv_incomingcall);
                            isMissedCall = false;
                        } else {
                            viewHolder.callTypeIcon1.setBackgroundResource(R.drawable.iv_misscalled);
                            isMissedCall = true;
                        }
                        viewHolder.callTypeIcon.setVisibility(View.VISIBLE);
                        viewHolder.callTypeIcon1.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.callTypeIcon2.setVisibility(View.GONE);
                        viewHolder.callTypeIcon1.setVisibility(View.GONE);
                    }

                    if (i == 2) {
                        if (entry.getCallTypes().get(i).equals("Outgoing")) {
                            viewHolder.callTypeIcon2.setBackgroundResource(R.drawable.iv_outgoingcall);
                            isMissedCall = false;
                        } else if (entry.getCallTypes().get(i).equals("Incoming")) {
                            viewHolder.callTypeIcon2.setBackgroundResource(R.drawable.iv_incomingcall);
                            isMissedCall = false;
                        } else {
                            viewHolder.callTypeIcon2.setBackgroundResource(R.drawable.iv_misscalled);
                            isMissedCall = true;
                        }
                        viewHolder.callTypeIcon.setVisibility(View.VISIBLE);
                        viewHolder.callTypeIcon1.setVisibility(View.VISIBLE);
                        viewHolder.callTypeIcon2.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.callTypeIcon2.setVisibility(View.GONE);
                    }
                }
            }

            // isMissedCall holds the result for the last of the first three types. For example, a
            // missed call followed by "Incoming" ends false. Both branches set all three colours
            // so recycled rows do not keep another row's colours.
            if (isMissedCall) {
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.block));
                viewHolder.callTimeText.setTextColor(context.getResources().getColor(R.color.block));
                viewHolder.callCountText.setTextColor(context.getResources().getColor(R.color.block));
            } else {
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                viewHolder.callTimeText.setTextColor(context.getResources().getColor(R.color.dark_gray));
                viewHolder.callCountText.setTextColor(context.getResources().getColor(R.color.dark_gray));
            }

        } catch (Exception e) {
        }


        // Avatar priority: image URL, then photo, then a letter tile from the name. The URL and
        // photo loads use submit() rather than into(), so the listeners set the drawable
        // themselves.
        if (entry.getImageUrl() != null && !entry.getImageUrl().equals("")) {
            String imageUrl = null;
            if (entry.getImageUrl() != null && entry.getImageUrl().length() > 0) {
                imageUrl = entry.getImageUrl();
            }
            // Copied to a final local because the anonymous listener can only capture effectively
            // final variables, and name is reassigned above.
            final String finalName = name;
            Glide.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // The holder may show another row by now.
                    if (viewHolder.getAdapterPosition() != position) return false;
                    // On failure the avatar falls back to a letter tile from the space-split
                    // display name.
                    try {
                        if (finalName != null) {
                            String[] nameParts = finalName.split(" ");
                            bindAvatar(nameParts, position, viewHolder);
                        } else {
                            viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception e1) {
                        viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                    }
                    // Returning false leaves Glide to pass the failure on to its target as usual.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Skips the drawable when the holder now shows another position, so a late
                    // load cannot overwrite a different row.
                    if (viewHolder.getAdapterPosition() != position) return false;
                    viewHolder.profileImage.setImageDrawable(resource);
                    return false;
                }
            })
                    .submit();
        } else {
            try {

                // A non-null photo goes through the same submit-and-listen path as the URL, with
                // the same fallback on failure.
                if (entry.getPhoto() != null) {
                    final String finalName1 = name;
                    Glide.with(context).load(entry.getPhoto()).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The same stale-holder check as for the URL load.
                            if (viewHolder.getAdapterPosition() != position) return false;
                            try {
                                if (finalName1 != null) {
                                    String[] nameParts = finalName1.split(" ");
                                    bindAvatar(nameParts, position, viewHolder);
                                } else {
                                    viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                }
                            } catch (Exception e1) {
                                viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (viewHolder.getAdapterPosition() != position) return false;
                            viewHolder.profileImage.setImageDrawable(resource);
                            return false;
                        }
                    })
                            .submit();
                } else {
                    // With neither image nor photo, the avatar is drawn straight away as a letter
                    // tile.
                    if (name != null) {
                        String[] nameParts = name.split(" ");
                        bindAvatar(nameParts, position, viewHolder);
                    } else {
                        viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                    }
                }
            } catch (Exception e) {
                viewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        }
    }

    /**
     * Provide a reference to the views for each data item Complex data items
     * may need more than one view per item, and you provide access to all the
     * views for a data item in a view holder.
     */
    class CallViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText, searchFlag, callCountText, callTimeText, blockReportText;
        private ImageView profileImage;
        private LinearLayout detailLayout;
        /**
         * The first, second and third call-type icons of a row, in list order.
         */
        ImageView callTypeIcon;
        ImageView callTypeIcon1;
        ImageView callTypeIcon2;
        private ImageView verifiedIcon, callIcon;
        private LinearLayout optionsLayout, addToContactLayout, sendMessageLayout, blockReportLayout, detailContainer;
        private View optionDivider;

        /**
         * Looks up every row view once per holder so binding does not search the tree again. Ids
         * absent from the inflated layout leave their field null.
         */
        public CallViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.text);
            searchFlag = (TextView) v.findViewById(R.id.search_flag);
            callCountText = (TextView) v.findViewById(R.id.txtCallCount);
            callTimeText = (TextView) v.findViewById(R.id.txtCallTime);
            blockReportText = (TextView) v.findViewById(R.id.txtBlockReport);
            profileImage = (ImageView) v.findViewById(R.id.ivProfile);
            detailLayout = (LinearLayout) v.findViewById(R.id.detailLayout);
            callTypeIcon = (ImageView) v.findViewById(R.id.ivCallType);
            callTypeIcon1 = (ImageView) v.findViewById(R.id.ivCallType1);
            callTypeIcon2 = (ImageView) v.findViewById(R.id.ivCallType2);
            verifiedIcon = (ImageView) v.findViewById(R.id.imgVerified);
            callIcon = (ImageView) v.findViewById(R.id.imgCall);
            optionDivider = v.findViewById(R.id.option_divider);
            optionsLayout = (LinearLayout) v.findViewById(R.id.optionsLinear);
            addToContactLayout = (LinearLayout) v.findViewById(R.id.addToContactLinear);
            sendMessageLayout = (LinearLayout) v.findViewById(R.id.sendMessageLinear);
            blockReportLayout = (LinearLayout) v.findViewById(R.id.blockReportLinear);
            detailContainer = (LinearLayout) v.findViewById(R.id.detailLinear);
        }

        @Override
        public String toString() {
            // Gives the name currently shown in the row.
            return nameText.getText().toString();
        }
    }

    /**
     * Swaps the list reference and redraws every row. selectedPosition is not reset, so the same
     * index stays expanded in the new list.
     */
    public void setItems(ArrayList<CallLogEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Stores the flag and then refreshes only the header rows.
     */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyMarkedItems();
    }

    /**
     * Of all rows, only header positions are refreshed.
     */
    private void notifyMarkedItems() {
        // Walks the whole list with one notifyItemChanged per header; e.g. headers at 0 and 7
        // refresh just those two rows.
        for (int i=0;i<items.size();i++){
            if(items.get(i).isHeader())
                notifyItemChanged(i);
        }
    }
}
