/*
 * Shows BlockedContact rows with a checkbox each, loads an avatar per row, and tracks which
 * contacts the user has picked. The constructor copies the given list into allContacts. filter
 * clears and refills the given list in place from that copy, so the RecyclerView always reads the
 * caller's list. Selection flags are indexed by position in allContacts, which lets them survive
 * filtering. toggleSelection keeps the external counter label and the floating button in step with
 * them. Each row takes its name and photo from the contact, then from the JSON cache in
 * preferences, and falls back to a letter tile.
 */
package com.fentevan.contactsmanager.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fentevan.contactsmanager.R;
import com.fentevan.contactsmanager.customViews.CustomTextView;
import com.fentevan.contactsmanager.models.BlockedContact;
import com.fentevan.contactsmanager.utils.LetterTileProvider;
import com.fentevan.contactsmanager.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists contacts with a checkbox each; selection is held in checked, one flag per contact of the
 * unfiltered list, and the running total in selectedCount.
 */
public class ContactSelectionAdapter extends RecyclerView.Adapter<ContactSelectionAdapter.SelectionViewHolder> {

    /**
     * Snapshot taken at construction and never changed afterwards; its order fixes which flag in
     * checked belongs to which contact.
     */
    private ArrayList<BlockedContact> allContacts;
    private Context context;
    public boolean[] checked;
    private TextView selectedText;
    private int selectedCount = 0;
    /**
     * The caller's own list, cleared and refilled by filter; every position handed to bind and
     * click callbacks indexes this list, not allContacts.
     */
    private ArrayList<BlockedContact> contacts;
    /**
     * Read once at construction; bindContact expects keys that are phone numbers, each mapping to
     * an object with "name" and "image" strings.
     */
    private JSONObject contactJson;
    private FloatingActionButton fab;
    private final LetterTileProvider letterTileProvider;
    private final int tileSize;

    /**
     * The list must already hold every contact, because allContacts and the length of checked are
     * both taken from it here.
     */
    public ContactSelectionAdapter(Context context, ArrayList<BlockedContact> contacts, TextView selectedText, FloatingActionButton fab) {
        this.context = context;
        this.contacts = contacts;
        this.selectedText = selectedText;
        this.fab = fab;
        contactJson = PreferenceManager.getContactJson();
        allContacts = new ArrayList<>();
        allContacts.addAll(contacts);
        checked = new boolean[contacts.size()];
        letterTileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public ContactSelectionAdapter.SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SelectionViewHolder holder, int position) {
        bindContact(holder, position);
    }

    class SelectionViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainLayout;
        CircleImageView profileImage;
        CustomTextView nameText;
        CheckBox selectBox;

        public SelectionViewHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            profileImage = (CircleImageView) itemView.findViewById(R.id.ivProfile);
            nameText = (CustomTextView) itemView.findViewById(R.id.txtNameOrNumber);
            selectBox = (CheckBox) itemView.findViewById(R.id.chk_contact);
        }
    }

    /**
     * A row position counts only within the filtered list, so indexOf maps it back to allContacts.
     * indexOf finds the first equal entry, which means equal duplicates share one flag.
     */
    private void toggleSelection(int position, final SelectionViewHolder holder) {
        int index = allContacts.indexOf(contacts.get(position));
        checked[index] = !checked[index];
        if (checked[index]) {
            selectedCount++;
        } else if (selectedCount > 0) {
            selectedCount--;
        }
        if (selectedCount > 0) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
        selectedText.setText(selectedCount + " selected");
        // Rebinding the row makes bindContact set the checkbox from the updated flag.
        notifyItemChanged(position);
    }

    /**
     * Chooses a display name and photo source, sets the text, starts the avatar load, wires both
     * click targets to toggleSelection, and restores the checkbox from checked.
     */
    public void bindContact(final SelectionViewHolder holder, final int position) {
        BlockedContact contact = contacts.get(position);
        String displayName;
        // Stays empty unless a JSON cache entry is read below, which is why the photo check
        // accepts either source.
        String imageUrl = "";
        // Prefer the contact's own name, then the cached JSON entry for the number, then the number itself
        if (contact.getDisplayName() != null && !contact.getDisplayName().equalsIgnoreCase("")) {
            displayName = contact.getDisplayName();
        } else if (contactJson.has(contact.getNumber())) {
            try {
                displayName = contactJson.getJSONObject(contact.getNumber()).getString("name");
                // If either key is missing, getString throws and the catch overwrites displayName.
                // A cached name is therefore used only when its "image" key is present too.
                imageUrl = contactJson.getJSONObject(contact.getNumber()).getString("image");
            } catch (JSONException exp) {
                exp.printStackTrace();
                if (contact.getName() != null && !contact.getName().equalsIgnoreCase("")) {
                    displayName = contact.getName();
                } else {
                    displayName = contact.getNumber();
                }
            }
        } else if (contact.getName() != null && !contact.getName().equalsIgnoreCase("")) {
            displayName = contact.getName();
        } else {
            displayName = contact.getNumber();
        }
        final String name = displayName;
        holder.nameText.setText(name);
        // A photo is attempted when the contact's own image or the cached URL is non-empty; the
        // contact's image wins when both exist.
        if ((contact.getImage() != null && !contact.getImage().equals("")) || (imageUrl != null && imageUrl.length() != 0)) {
            String photoUrl = "";
            if (contact.getImage() != null && contact.getImage().length() > 0) {
                photoUrl = contact.getImage();
            } else {
                if (imageUrl != null && imageUrl.length() != 0) {
                    photoUrl = imageUrl;
                }
            }
            // submit() loads with no view target, so the listener sets the drawable itself.
            // Returning false leaves Glide's normal handling in place.
            Glide.with(context)
                    .load(photoUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // The holder may show another row by now.
                    if (holder.getAdapterPosition() != position) return false;
                    try {
                        if (name != null) {
                            // Splitting on single spaces turns "Ann Lee" into ["Ann", "Lee"], so
                            // loadTileImage draws the initials "AL".
                            String[] names = name.split(" ");
                            loadTileImage(names, position, holder);
                        } else {
                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception exp) {
                        holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (holder.getAdapterPosition() != position) return false;
                    holder.profileImage.setImageDrawable(resource);
                    return false;
                }
            }).submit();
        } else {
            try {
                if(name!=null) {
                    String[] names = name.split(" ");
                    loadTileImage(names, position, holder);
                } else {
                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        }

        // Both the checkbox and the whole row toggle the same flag, using the position captured at
        // this bind.
        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position, holder);
            }
        });
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position, holder);
            }
        });
        // Recycled holders keep the previous row's checkbox state, so it is set from checked on
        // every bind.
        if (checked[allContacts.indexOf(contact)]) {
            holder.selectBox.setChecked(true);
        } else {
            holder.selectBox.setChecked(false);
        }
    }

    /**
     * A null query leaves the list as it is. An empty query restores every contact. Any other
     * query keeps the contacts whose name, display name or number contains it, ignoring case under
     * the default locale; for example, "55" matches the number "+1 555 0100".
     */
    public void filter(String query) {
        if(query == null) {
            return;
        }
        query = query.toLowerCase(Locale.getDefault());
        contacts.clear();
        if (query.length() == 0) {
            contacts.addAll(allContacts);
        } else {
            for (BlockedContact contact : allContacts) {
                if (contact.getName() != null && contact.getName().toLowerCase(Locale.getDefault()).contains(query) ||
                        ((contact.getDisplayName()!=null) && contact.getDisplayName().toLowerCase(Locale.getDefault()).contains(query)) ||
                        ((contact.getNumber()!=null) && contact.getNumber().toLowerCase(Locale.getDefault()).contains(query)) ||
                        (contact.getDisplayName()!=null && contact.getDisplayName().toLowerCase(Locale.getDefault()).contains(query))) {
                    contacts.add(contact);
                }
            }
        }
        // The whole list may have changed, so every row is rebound. The flags in checked are
        // untouched, so selections persist across searches.
        notifyDataSetChanged();
    }

    // Shows a letter tile built from the name's initials, or the default avatar
    private void loadTileImage(String[] names, int position, SelectionViewHolder holder) {
        if(names.length > 0) {
            try {
                if (names[0].length() > 0) {

                    char firstChar = names[0].charAt(0);
                    Bitmap bitmap = null;
                    // A first part starting with a digit or '+' is treated as a number. It gets a
                    // tile from the overload that takes only the position key and size, so no
                    // letters are passed.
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
                    // Two non-empty parts give two initials ("Ann Lee" becomes "AL") and one part
                    // gives one ("Ann" becomes "A"). The position string is passed as the tile's
                    // key.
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
                    // Letter tiles go through Glide into the view, while number tiles above are
                    // set directly.
                    Glide.with(context).load(bitmap).into(holder.profileImage);
                    return;
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        // Reached when names is empty, its first part is empty or a tile step threw. A name of
        // only spaces, e.g. "  ", splits to an empty array and lands here, as does " Ann".
        holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
    }

    /**
     * Inflates with the parent for layout params but does not attach, since RecyclerView adds the
     * view itself.
     */
    public SelectionViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.call_log_for_block_item, parent, false);
        return new SelectionViewHolder(view);
    }
}
