/*
 * Shows Contact rows grouped under initial-letter headers, each with number, avatar and buttons to
 * call, open the profile screen, or report a tap to a listener. buildSectionIndex runs in the
 * constructor and records the first position of each uppercase initial. onBindViewHolder shows a
 * header only on the row at that recorded position. The SectionTitleProvider side gives the
 * fast-scroll bubble each row's first letter. Avatars load through Glide and fall back to letter
 * tiles or a default icon. setContacts swaps the list without rebuilding the index or notifying,
 * so buildSectionIndex and a notify call must follow it for headers and rows to match.
 */
package com.fentevan.contactsmanager.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fentevan.contactsmanager.R;
import com.fentevan.contactsmanager.activity.UserProfileActivity;
import com.fentevan.contactsmanager.models.Contact;
import com.fentevan.contactsmanager.utils.CallHelper;
import com.fentevan.contactsmanager.utils.LetterTileProvider;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionTitleProvider {

    private ArrayList<Contact> contacts;
    private Context context;
    /**
     * Array copy of sectionTitles, rebuilt alongside it.
     */
    private String[] sectionTitleArray;
    /**
     * The index's initials, sorted in natural String order.
     */
    private ArrayList<String> sectionTitles;
    /**
     * Insertion-ordered map from uppercase initial to the first position whose name starts with
     * it.
     */
    private LinkedHashMap<String, Integer> sectionIndexMap;
    private final int tileSize;
    /**
     * Receives taps on the detail area; while it is null those taps do nothing.
     */
    private ContactsAdapter.OnContactClickListener clickListener;
    private final LetterTileProvider letterTileProvider;

    public ContactsAdapter(Context context, ArrayList<Contact> contacts) {
        this.contacts = contacts;
        this.context = context;
        letterTileProvider = new LetterTileProvider(this.context);
        tileSize = this.context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        buildSectionIndex();
    }

    /**
     * Holds the views of one contact_item row and wires its image load and click handlers in bind.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameText;
        private final TextView sectionTitle;
        private final TextView numberText;
        private final ImageView profileImage;
        private final ImageView favoriteIcon;
        private final LinearLayout detailLayout;
        private final ImageView callButton;
        private final ImageView detailButton;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            sectionTitle = (TextView) itemView.findViewById(R.id.section_title);
            numberText = (TextView) itemView.findViewById(R.id.txtNumber);
            profileImage = (ImageView) itemView.findViewById(R.id.ivProfile);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.icnFavorite);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.detailedLayout);
            callButton = (ImageView) itemView.findViewById(R.id.imgCall);
            detailButton = (ImageView) itemView.findViewById(R.id.imgDetail);
        }

        /**
         * titleString is the row's initial. showHeader decides whether that initial is visible
         * above the row. position is captured by every listener and image callback set here.
         */
        public void bind(final Contact contact, String titleString, final int position, boolean showHeader) {
            nameText.setText(contact.getName());
            sectionTitle.setText(titleString);
            sectionTitle.setVisibility(showHeader ? View.VISIBLE : View.GONE);
            // The favorite flag is stored on the header as the string "true" or "false".
            sectionTitle.setTag("" + contact.isFavorite());
            // The favorite icon appears only on the first row, and only when that contact is a
            // favorite.
            if (position == 0 && contact.isFavorite()) {
                favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                favoriteIcon.setVisibility(View.GONE);
            }
            // The formatted number is preferred; a null or empty one falls back to the raw number.
            String displayNumber = "";
            if (contact.getDisplayNumber() != null && !contact.getDisplayNumber().equalsIgnoreCase("")) {
                displayNumber = contact.getDisplayNumber();
            } else {
                displayNumber = contact.getNumber();
            }
            numberText.setText(displayNumber);
            if (contact.getImage() != null && !contact.getImage().equals("")) {
                String photoUrl = "";
                if (contact.getImage() != null && contact.getImage().length() > 0) {
                    photoUrl = contact.getImage();
                }
                // submit() has no view target, so the listener sets the drawable and checks that
                // the holder still shows this position.
                Glide.with(context)
                        .load(photoUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The holder may show another row by now.
                        if (getAdapterPosition() != position) return false;
                        profileImage.setImageDrawable(resource);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (getAdapterPosition() != position) return false;
                        try {
                            if(contact.getName()!=null) {
                                String[] names = contact.getName().split(" ");
                                loadTileImage(names, position, ContactViewHolder.this);
                            } else {
                                profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception exp) {
                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    return false;
                    }
                }).submit();
            } else {
                // Here the image is null or empty. An empty string still goes through Glide with
                // the same fallback listener, while null goes straight to the tile.
                try {
                    if(contact.getImage()!=null) {
                        Glide.with(context)
                                .load(contact.getImage()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (getAdapterPosition() != position) return false;
                                profileImage.setImageDrawable(resource);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (getAdapterPosition() != position) return false;
                                try {
                                    if(contact.getName()!=null) {
                                        String[] names = contact.getName().split(" ");
                                        loadTileImage(names, position, ContactViewHolder.this);
                                    } else {
                                        profileImage.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception exp) {
                                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return false;
                            }
                        }).submit();
                    }
                    else if(contact.getName()!=null) {
                        String[] names = contact.getName().split(" ");
                        loadTileImage(names, position, this);
                    } else {
                        profileImage.setImageResource(R.drawable.ic_user_default_white);
                    }
                } catch (Exception e) {
                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            }
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile image and the detail button both open UserProfileActivity with
                    // the same four extras.
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contact.getContactId());
                    intent.putExtra("contactNumber", contact.getNumber());
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
            detailButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    System.out.println(">>> number is 00::::" + contact.getNumber());
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contact.getContactId());
                    intent.putExtra("contactNumber", contact.getNumber());
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any exception from placing the call is only printed, so the tap has no
                        // visible effect.
                        CallHelper.makeCall(context, contact.getNumber());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Passes the image, number, name and bound position to the listener.
                        clickListener.onContactClicked(contact.getImage(), contact.getNumber(), contact.getName(), position);
                    }
                }
            });
        }
    }

    /**
     * Uppercases with the default locale, matching the keys buildSectionIndex puts in the map, so
     * the lookup in onBindViewHolder finds them.
     */
    private String getInitial(Contact contact) {
        return contact.getName().substring(0, 1).toUpperCase();
    }

    // Shows a letter tile built from the name's initials, or the default avatar
    private void loadTileImage(String[] names, int position, ContactViewHolder holder) {
        if(names.length > 0) {
            try {
                if (names[0].length() > 0) {

                    char firstChar = names[0].charAt(0);
                    Bitmap bitmap = null;
                    // A first part starting with a digit or '+' gets a tile keyed only by
                    // position, with no letters passed.
                    if (('0' <= firstChar && firstChar <= '9') || (firstChar=='+')) {
                        try {
                            bitmap = letterTileProvider.createTile("" + position, tileSize, tileSize);
                            holder.profileImage.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                        return;
                    }
                    LetterTileProvider letterTileProvider = new LetterTileProvider(context);
                    // Two non-empty parts give two initials, and one part gives one; for example,
                    // "Bob Ray" becomes "BR" and "Bob" becomes "B".
                    if (names.length >= 2 && names[0].length() > 0 && names[1].length() > 0) {
                        bitmap = letterTileProvider.createTile(names[0].charAt(0) + "" + names[1].charAt(0), "" + position,
                                tileSize, tileSize);
                    } else if (names[0] != null && names[0].length() > 0) {
                        bitmap = letterTileProvider.createTile(names[0].charAt(0) + "", "" + position,
                                tileSize, tileSize);
                    } else if (names[1] != null && names[1].length() > 0) {
                        names[1].replaceAll(" ", "");
                        bitmap = letterTileProvider.createTile(names[1].charAt(0) + "", "" + position,
                                tileSize, tileSize);
                    } else {
                        bitmap = letterTileProvider.createTile("##", "" + position,
                                tileSize, tileSize);
                    }
                    Glide.with(context).load(bitmap).into(holder.profileImage);
                    return;
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        // Reached when names is empty, its first part is empty or a tile step threw; a name of
        // only spaces splits to an empty array.
        holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
    }

    private Contact getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Returns 2 for alternate-type contacts and 0 otherwise. onCreateViewHolder ignores the type
     * and inflates the same layout for both.
     */
    @Override
    public int getItemViewType(int position) {
        Contact contact = contacts.get(position);
        if (contact.hasAltViewType()) {
            return 2;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without a parent, so the layout's root layout params are not applied from a
        // parent.
        View itemView = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder  holder, int position) {
        Contact contact = getContact(position);
        boolean showHeader = false;
        String titleString = getInitial(contact);
        int sectionIndex = 0;
        try {
            // If the initial is absent, unboxing null throws and the catch leaves sectionIndex at
            // 0. In that case the header shows only on row 0.
            sectionIndex  = sectionIndexMap.get(titleString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The section header is shown only on the first contact of each initial
        if(sectionIndex == position) {
            showHeader = true;
        }
        ((ContactViewHolder)holder).bind(contact, titleString, position, showHeader);
    }

    public void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }

    /**
     * Reuses the existing map when there is one. Only the first occurrence of each initial is
     * recorded, so the list must already be sorted by name for each header to precede its group.
     */
    public void buildSectionIndex() {
        if(sectionIndexMap==null) {
            sectionIndexMap = new LinkedHashMap<>();
        }
        else {
            sectionIndexMap.clear();
        }
        for(int i=0; i<contacts.size(); i++) {
            String title = contacts.get(i).getName();
            // Empty names are skipped; a null name throws here.
            if(title.length()>0) {
                String initial = title.substring(0 , 1).toUpperCase();
                if(!sectionIndexMap.containsKey(initial)) {
                    sectionIndexMap.put(initial , i);
                }
            }
        }
        Set<String> keySet = sectionIndexMap.keySet();
        sectionTitles = new ArrayList<>(keySet);
        // Sorting affects only the title list and array; the map keeps its list order.
        Collections.sort(sectionTitles);
        sectionTitleArray = new String[sectionTitles.size()];
        sectionTitles.toArray(sectionTitleArray);
    }

    /**
     * Returns the first character without changing its case, unlike the uppercased headers, and
     * returns "..." for a null name.
     */
    @Override
    public String getSectionTitle(int position) {
        if(contacts.get(position).getName()!=null) {
            return contacts.get(position).getName().substring(0 , 1);
        }
        return "...";
    }

    /**
     * Implemented by whoever handles taps on a row's detail area.
     */
    public interface OnContactClickListener {
        void onContactClicked(String image, String number, String name, int position);
    }
}
