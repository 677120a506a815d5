/*
 * Shows one phone contact's profile screen. It resolves a contact id from the launching intent's
 * extras, then fills a collapsing header with a photo or letter tile, one row per phone number,
 * com.whatsapp call and chat rows per number, and a list of recent calls. Contact data comes from
 * a ContactDataStore built in onCreate, while call history and the contact's matches and emails
 * load on two AsyncTasks whose results land in fields that the click handlers read later. The
 * call, message, email and block actions go through showContactDialog, which acts at once on a
 * single entry or opens a chooser when there are several. Favorites, blocking and deletion write
 * back through ContactDataStore, JSON lists kept by PreferenceManager, and the contacts provider.
 */
package com.fentevan.contactsmanager.activity;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevan.contactsmanager.R;
import com.fentevan.contactsmanager.ads.AdManager;
import com.fentevan.contactsmanager.adapters.CallLogAdapter;
import com.fentevan.contactsmanager.customViews.CustomTextView;
import com.fentevan.contactsmanager.models.BlockedContact;
import com.fentevan.contactsmanager.models.CallLogEntry;
import com.fentevan.contactsmanager.models.Contact;
import com.fentevan.contactsmanager.models.ContactDataStore;
import com.fentevan.contactsmanager.models.ContactEntry;
import com.fentevan.contactsmanager.utils.CallHelper;
import com.fentevan.contactsmanager.utils.CallLogReader;
import com.fentevan.contactsmanager.utils.ContactPermissionChecker;
import com.fentevan.contactsmanager.utils.LetterTileProvider;
import com.fentevan.contactsmanager.utils.PreferenceManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * The activity itself is the click listener for the call, message and email button layouts
 * registered in initViews, and dispatches them in onClick at the bottom.
 */
public class UserProfileActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    private ContactDataStore contactDataStore;
    private ImageView profileImage;
    private CircleImageView profileTileImage;
    private LinearLayout phoneNumbersLayout, whatsAppLayout, callButtonLayout, msgButtonLayout, emailButtonLayout;
    private TextView nameText, recentCallsLabel;
    /**
     * These two mime strings serve twice: findWhatsAppDataId uses them to select the contact's
     * data row, and openWhatsAppContact uses them as the VIEW intent's type.
     */
    private final String whatsAppVideoCallMime = "vnd.android.cursor.item/vnd.com.whatsapp.video.call";
    private final String whatsAppVoipCallMime = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";
    /**
     * Both identifiers start as empty strings, and contactId becomes null when
     * lookupContactIdByNumber finds nothing. Whatever value results is passed as is to the data
     * store and to the provider queries below.
     */
    public String contactNumber = "";
    public String contactId = "";
    /**
     * Read from the data store in onCreate, then flipped by the favorite menu item, which keeps
     * the icon and the store in step with it.
     */
    private boolean isFavorite = false;
    /**
     * Maps a ContactsContract phone type constant to that type's numbers. The lists are cleaned in
     * place by removeDuplicateNumbers while rows are built, so the click handlers later read the
     * cleaned lists.
     */
    private HashMap<Integer, ArrayList<String>> numbersByType;
    /**
     * Written by ContactLoadTask on a worker thread and null until it finishes, which is why
     * showContactDialog checks them for null before use.
     */
    private ArrayList<ContactEntry> contactMatches, emailContacts, otherContacts;
    private RecyclerView callLogRecycler;
    private CallLogAdapter callLogAdapter;
    /**
     * Held so that onBackPressed can cancel the load when the user leaves.
     */
    private ContactLoadTask contactLoadTask;
    private LetterTileProvider letterTileProvider;
    private int tileSize;
    /**
     * Color array from resources, indexed at random for the default avatar and by fixed indexes in
     * setActionIcon.
     */
    private TypedArray tileColors;
    private ContactPermissionChecker permissionChecker;
    /**
     * Saved in onCreateOptionsMenu so that toggleBlockContact can retitle the block item after the
     * state changes.
     */
    private Menu optionsMenu;
    private AdManager adManager;

    /**
     * Reads the number from the clicked view's tag, which addNumberViews sets on each number row.
     * Views without a tag are ignored.
     */
    private View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String phoneNo = v.getTag().toString();
                CallHelper.makeCall(UserProfileActivity.this, phoneNo);
            }
        }
    };

    /**
     * Same pattern as callClickListener, for the message icons that addNumberViews tags with their
     * row's number.
     */
    private View.OnClickListener msgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String phoneNo = v.getTag().toString();
                CallHelper.sendMessage(UserProfileActivity.this, phoneNo);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        permissionChecker = new ContactPermissionChecker(this);
        contactDataStore = new ContactDataStore(this);
        adManager = AdManager.getInstance(this);

        // The "From" extra chooses how the contact is identified. "Contact" carries an id and a
        // number, and "CallHistory" carries only a number. With any other value both fields keep
        // their empty-string defaults.
        String from = getIntent().getStringExtra("From");

        if (from.equalsIgnoreCase("Contact")) {
            contactId = getIntent().getStringExtra("contactID");
            contactNumber = getIntent().getStringExtra("contactNumber");
            // Without an id, the id comes from a lookup on the number, so it is null when the
            // number is empty, matches no contact, or contacts permission is missing.
            if (contactId == null || contactId.equalsIgnoreCase("")) {
                Toast.makeText(this, "No Contact ID Found.", Toast.LENGTH_SHORT).show();
                contactId = lookupContactIdByNumber(contactNumber);
            }

        }

        // Call history entries bring only a number, so the id always comes from the phone lookup
        // here.
        if (from.equalsIgnoreCase("CallHistory")) {
            contactNumber = getIntent().getStringExtra("contactNumber");
            System.out.println(">>> number is 11::::" + contactNumber);
            contactId = lookupContactIdByNumber(contactNumber);
            System.out.println(">>> number is 22::::" + contactId);
        }

        // Must run after the id is resolved above, because both of these reads are keyed on
        // contactId.
        isFavorite = contactDataStore.isFavorite(contactId);
        // numbersByType is loaded only here. addNumberViews and addAccountViews read it, and so do
        // the WhatsApp click handlers later.
        numbersByType = contactDataStore.loadNumberTypes(this, contactId);

        System.out.println(">>>> all types of numbers:::" + numbersByType.size());

        // The order matters. setupToolbar installs the action bar that loadContactDetails
        // retitles, and initViews finds the views and tile helpers that loadContactDetails fills
        // and draws with.
        setupToolbar();
        initViews();
        loadContactDetails();
        // Started last, so its lists are still null while the views above are built and until
        // onPostExecute runs.
        contactLoadTask = new ContactLoadTask();
        contactLoadTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_userprofile, menu);
        optionsMenu = menu;
        // The icon reflects the isFavorite value read in onCreate.
        menu.findItem(R.id.menu_fav).setIcon
                (isFavorite ? R.drawable.icn_fav_selected : R.drawable.icn_fav);

        // The title reflects whether CallHelper reports the current number as blocked.
        // toggleBlockContact keeps the title in step after each change.
        if (CallHelper.isBlocked(contactNumber)) {
            menu.findItem(R.id.menu_block).setTitle("Unlock");
        } else {
            menu.findItem(R.id.menu_block).setTitle("Block");
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled case breaks out and then still reaches the call to super below.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_fav:
                // The flag flips first, and then both the icon and the stored favorite follow its
                // new value, so the three cannot drift apart.
                isFavorite = !isFavorite;
                if (isFavorite) {
                    item.setIcon(R.drawable.icn_fav_selected);
                    contactDataStore.addFavorite(contactId);
                } else {
                    item.setIcon(R.drawable.icn_fav);
                    contactDataStore.removeFavorite(contactId);
                }
                break;
            case R.id.menu_edit:
                editContact(contactId);
                break;
            case R.id.menu_share:
                shareContactVcard(contactId);
                break;
            case R.id.menu_delete:
                confirmDeleteContact(contactId);
                break;
            // Goes through showContactDialog so that a contact with several matching entries gets
            // a chooser before anything is blocked.
            case R.id.menu_block:
                showContactDialog("Block");
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        // Tile helpers are created here, before loadContactDetails and setActionIcon draw with
        // letterTileProvider, tileSize and tileColors.
        letterTileProvider = new LetterTileProvider(this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size_large);
        tileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);
        profileImage = (ImageView) findViewById(R.id.imgProfile);
        profileTileImage = (CircleImageView) findViewById(R.id.imgProfileTile);
        // The tile stays hidden until loadContactDetails finds no photo URI or Glide reports that
        // the photo failed to load.
        profileTileImage.setVisibility(View.GONE);
        nameText = (TextView) findViewById(R.id.txtName);
        recentCallsLabel = (TextView) findViewById(R.id.txtRecent);
        callButtonLayout = (LinearLayout) findViewById(R.id.lyt_call);
        msgButtonLayout = (LinearLayout) findViewById(R.id.lyt_msg);
        emailButtonLayout = (LinearLayout) findViewById(R.id.lyt_email);
        // All three route to this activity's onClick, which opens showContactDialog with the
        // matching action.
        callButtonLayout.setOnClickListener(this);
        msgButtonLayout.setOnClickListener(this);
        emailButtonLayout.setOnClickListener(this);

        callLogRecycler = (RecyclerView) findViewById(R.id.userDetailCallLogRecycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        callLogRecycler.setLayoutManager(linearLayoutManager);
        // Starts the history load for contactNumber as it stands now. The list appears later, when
        // CallLogLoader's onPostExecute attaches the adapter.
        new CallLogLoader(contactNumber).execute();

        phoneNumbersLayout = (LinearLayout) findViewById(R.id.phoneNumbersLayout);
        whatsAppLayout = (LinearLayout) findViewById(R.id.whatsAppLayout);
        // Hidden until addAccountViews adds at least one row.
        whatsAppLayout.setVisibility(View.GONE);
        // loading banner ad
        AdView mAdView = (AdView) findViewById(R.id.bannerAdView);
        adManager.loadBanner(mAdView);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // Tracks whether the app bar is fully collapsed. Example: with a total scroll range of
        // 300, an offset of -300 gives 300 + -300 = 0 and sets the flag, and any later offset
        // other than -300 clears it again.
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isCollapsed = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // -1 means the range is not measured yet, so the range is read once on the first
                // callback and then reused.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    isCollapsed = true;
                } else if (isCollapsed) {
                    isCollapsed = false;
                }
            }
        });
    }

    /**
     * Picks the title and the header image. A display name that is null or only whitespace, such
     * as "  ", falls back to contactNumber. A photo URI goes through Glide, and otherwise the
     * letter tile is drawn at once.
     */
    private void loadContactDetails() {
        String name = contactDataStore.displayName;
        if (name == null || name.trim().length() == 0) {
            name = contactNumber;
        }
        String photoUri = contactDataStore.photoUri;
        int position = 0;
        try {
            // The position extra is the seed text for the tile colour. A missing key gives 0 from
            // getInt, and missing extras throw, which the catch absorbs so position stays 0.
            position = getIntent().getExtras().getInt("position");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (photoUri != null && !photoUri.equals("")) {
            // The anonymous listener can capture only effectively final locals, and name is
            // reassigned above, so final copies are made.
            final String nameForTile = name;
            final int positionForTile = position;
            // Glide loads asynchronously, so one of the two callbacks below decides later whether
            // the photo or the tile is shown.
            Glide.with(this).load(photoUri)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            profileTileImage.setVisibility(View.GONE);
                            profileImage.setVisibility(View.VISIBLE);
                            profileImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(UserProfileActivity.this, ImagePreviewActivity.class);
                                    intent.putExtra("image", contactDataStore.photoUri);
                                    startActivity(intent);
                                }
                            });
                            // Returning false lets Glide go on to set the drawable into
                            // profileImage itself. Returning true would mean the listener had
                            // handled the target.
                            return false; // need for Glide
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure the tile is shown and drawn from the name's words, with
                            // the same fallbacks as the no-photo branch below.
                            profileTileImage.setVisibility(View.VISIBLE);
                            try {
                                if (nameForTile != null) {
                                    String[] nameKeys = nameForTile.split(" ");
                                    setLetterTileImage(nameKeys, positionForTile, profileTileImage);
                                } else {
                                    profileTileImage.setImageResource(R.drawable.ic_user_default_white);
                                    // Picks a random colour index from 0 to length minus 1.
                                    // getColor returns 0 if that entry is not a colour.
                                    profileTileImage.setColorFilter(tileColors.getColor(
                                            new Random().nextInt(tileColors.length())
                                            , 0));
                                }
                            } catch (Exception ex) {
                                profileTileImage.setImageResource(R.drawable.ic_user_default_white);
                            }

                            return false;
                        }
                    })
                    .into(profileImage);
        } else {
            profileTileImage.setVisibility(View.VISIBLE);
            try {
                if (name != null) {
                    String[] nameKeys = name.split(" ");
                    setLetterTileImage(nameKeys, position, profileTileImage);
                } else {
                    profileTileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception ex) {
                profileTileImage.setImageResource(R.drawable.ic_user_default_white);
            }

        }
        // The title is set after the image work. The number and account rows are then built from
        // numbersByType.
        getSupportActionBar().setTitle(name + "");
        addNumberViews();
        addAccountViews();
    }

    /**
     * Builds one row per number, skipping TYPE_CUSTOM. Types come in HashMap key order. Example:
     * {TYPE_HOME: ["55 12", "5512"]} is cleaned to ["5512"], giving one row labelled Home whose
     * tap calls 5512 and whose message icon texts it.
     */
    private void addNumberViews() {
        boolean mobileAdded = false;
        for (int type : numbersByType.keySet()) {
            if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                continue;
            }
            // Cleaned in place before the loop reads sizes and values, so the row count already
            // reflects merged duplicates.
            removeDuplicateNumbers(numbersByType.get(type));
            for (int i = 0; i < numbersByType.get(type).size(); i++) {
                String typeName = phoneTypeLabel(type);
                View numberView = LayoutInflater.from(this)
                        .inflate(R.layout.user_profile_number_type_item, null);
                LinearLayout numberLayout = (LinearLayout) numberView.findViewById(R.id.numberLayout);
                TextView numberText = (TextView) numberView.findViewById(R.id.txtNumber);
                TextView numberType = (TextView) numberView.findViewById(R.id.txtNumberType);
                ImageView callIcon = (ImageView) numberView.findViewById(R.id.icnCall);
                ImageView msgIcon = (ImageView) numberView.findViewById(R.id.icnMessage);
                // only the first number row shows the call icon
                if (mobileAdded) {
                    callIcon.setVisibility(View.INVISIBLE);
                }

                numberText.setText(numbersByType.get(type).get(i));
                numberType.setText(typeName);
                // The whole row carries the number as its call target, and the message icon
                // carries its own copy for msgClickListener.
                numberLayout.setTag(numbersByType.get(type).get(i));
                msgIcon.setTag(numbersByType.get(type).get(i));
                numberLayout.setOnClickListener(callClickListener);
                msgIcon.setOnClickListener(msgClickListener);
                phoneNumbersLayout.addView(numberView);
                mobileAdded = true;
            }
        }
    }

    /**
     * Adds voice, video and message rows for each cleaned number, but only when the contact has a
     * com.whatsapp voice-call data row. The check uses contactId rather than the row's number, so
     * it gives the same answer for every number, and a failed check breaks out of that type's
     * loop.
     */
    private void addAccountViews() {
        for (final int type : numbersByType.keySet()) {
            if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                continue;
            }
            // Repeats the in-place cleanup. Lists already cleaned by addNumberViews keep the same
            // entries.
            removeDuplicateNumbers(numbersByType.get(type));
            for (int x = 0; x < numbersByType.get(type).size(); x++) {
                View accountTypeView = LayoutInflater.from(this)
                        .inflate(R.layout.user_profile_account_type_item, null);
                TextView title0 = (TextView) accountTypeView.findViewById(R.id.txtTitle0);
                TextView title1 = (TextView) accountTypeView.findViewById(R.id.txtTitle1);
                TextView title2 = (TextView) accountTypeView.findViewById(R.id.txtTitle2);

                // Runs a provider query for each number row, on the main thread.
                if (findWhatsAppDataId(contactId, whatsAppVoipCallMime) != null) {
                    title0.setText("Voice call " + numbersByType.get(type).get(x));
                    title1.setText("Video call " + numbersByType.get(type).get(x));
                    title2.setText("Message " + numbersByType.get(type).get(x));
                } else {
                    break;
                }

                // A final copy of the index for the closures below. They read the list at click
                // time, so they see the list as it is then.
                final int finalX = x;
                title0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each of these actions, and leaving via onBackPressed, reports
                        // recordAction(1) to the ad manager before doing its work.
                        adManager.recordAction(1);
                        openWhatsAppContact(
                                whatsAppVoipCallMime,
                                numbersByType.get(type).get(finalX)
                        );
                    }
                });

                title1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adManager.recordAction(1);
                        openWhatsAppContact(
                                whatsAppVideoCallMime,
                                numbersByType.get(type).get(finalX)
                        );
                    }
                });
                title2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adManager.recordAction(1);
                        openWhatsAppChat(numbersByType.get(type).get(finalX));
                    }
                });


                // The section becomes visible with the first row added and stays hidden when none
                // qualifies.
                whatsAppLayout.setVisibility(View.VISIBLE);
                whatsAppLayout.addView(accountTypeView);
            }

        }
    }

    /**
     * Reads the call history for one number off the main thread. The reader is created in
     * onPreExecute on the main thread, and the result replaces or fills the adapter in
     * onPostExecute.
     */
    public class CallLogLoader extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {
        CallLogReader fetcher;
        /**
         * Shadows the activity's field, so the task keeps the number it was started with.
         */
        String contactNumber = "";

        public CallLogLoader(String number) {
            this.contactNumber = number;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            fetcher = new CallLogReader(UserProfileActivity.this);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogEntry> doInBackground(Void... voids) {
            // Runs on the worker thread. The number and the flag are passed straight through to
            // CallLogReader.getCallLogs.
            return fetcher.getCallLogs(815, contactNumber, false);
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogEntry> entries) {
            super.onPostExecute(entries);
            System.out.println(">>>> logs data::::" + entries.size());
            // The first result creates and attaches the adapter. Any later load updates the
            // existing adapter through updateLogs instead of replacing it.
            if (callLogAdapter == null) {
                callLogAdapter = new CallLogAdapter(UserProfileActivity.this, entries);
                callLogRecycler.setAdapter(callLogAdapter);
            } else callLogAdapter.updateLogs(entries);


            // The label is hidden only for a non-null empty list. A null result leaves it visible.
            if (entries != null && entries.size() == 0)
                recentCallsLabel.setVisibility(View.GONE);
            else
                recentCallsLabel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Loads the contact's matching entries, emails and other entries on a worker thread into the
     * activity's fields. On completion the email button shows only if at least one email exists.
     */
    public class ContactLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // These fields are shared with the main thread, which reads them only in onPostExecute
            // and in later clicks.
            contactMatches = contactDataStore.getContactMatches(contactId);
            emailContacts = contactDataStore.getEmailContacts(contactId);
            otherContacts = contactDataStore.getOtherContacts(contactId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            emailButtonLayout.setVisibility
                    (emailContacts == null || emailContacts.size() == 0 ?
                            View.GONE : View.VISIBLE);
        }
    }

    /**
     * Removes spaces in place, then merges equal strings through a HashSet, so the surviving order
     * is the set's, not the original. Example: ["12 34", "1234", "555"] becomes two entries,
     * "1234" and "555". Other separators stay, so "12-34" remains distinct.
     */
    private void removeDuplicateNumbers(ArrayList<String> duplicates) {
        try {
            for (int x = 0; x < duplicates.size(); x++) {
                duplicates.set(x, duplicates.get(x).replaceAll(" ", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashSet<String> hashSet = new HashSet<>();
        hashSet.addAll(duplicates);
        duplicates.clear();
        duplicates.addAll(hashSet);
    }

    /**
     * Draws the header tile from the name's words. A first character that is a digit or '+' gives
     * a tile from the position text alone. Otherwise initials are used: "Ada Lovelace" gives "AL",
     * and "Ada" gives "A". The position text is passed along with the initials.
     */
    private void setLetterTileImage(String[] nameKeys, int position, ImageView imgProfileTile) {
        if (nameKeys.length > 0) {
            try {
                if (nameKeys[0].length() > 0) {
                    char c = nameKeys[0].charAt(0);
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            imgProfileTile.setImageBitmap
                                    (letterTileProvider.createTile(position + "", tileSize, tileSize));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        // A second provider instance is used for initials. Both instances take the
                        // same sizes.
                        LetterTileProvider tileProvider = new LetterTileProvider(this);
                        String twoLetterText;
                        // split(" ") keeps empty words, so "Ada  Lovelace" with two spaces yields
                        // ["Ada", "", "Lovelace"]. The second word is then empty, and the single
                        // initial "A" is used.
                        if (nameKeys.length >= 2 && nameKeys[0].length() > 0 && nameKeys[1].length() > 0) {
                            twoLetterText = String.valueOf(nameKeys[0].charAt(0)) + String.valueOf(nameKeys[1].charAt(0));
                            imgProfileTile.setImageBitmap(
                                    tileProvider.createTile(twoLetterText,
                                            position + "", tileSize, tileSize));
                        } else if (nameKeys[0] != null && nameKeys[0].length() > 0) {
                            twoLetterText = String.valueOf(nameKeys[0].charAt(0));
                            imgProfileTile.setImageBitmap(
                                    tileProvider.createTile(twoLetterText,
                                            position + "", tileSize, tileSize));
                        } else if (nameKeys[1] != null && nameKeys[1].length() > 0) {
                            nameKeys[1].replaceAll(" ", "");
                            twoLetterText = String.valueOf(nameKeys[1].charAt(0));
                            imgProfileTile.setImageBitmap(
                                    tileProvider.createTile(twoLetterText,
                                            position + "", tileSize, tileSize));
                        } else {
                            twoLetterText = "##";
                            imgProfileTile.setImageBitmap(
                                    tileProvider.createTile(twoLetterText,
                                            position + "", tileSize, tileSize));
                        }
                    }
                    // Reached whenever the first word is not empty and nothing threw, so the
                    // default icon below is only used for an empty array or first word, or an
                    // exception.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
    }

    /**
     * Opens a SENDTO smsto: URI for the number, restricted to the com.whatsapp package, with an
     * empty message body.
     */
    private void openWhatsAppChat(String number) {
        Intent sendIntent =
                new Intent("android.intent.action.SENDTO",
                        Uri.parse("smsto:" + number));
        sendIntent.putExtra("sms_body", "");
        sendIntent.setPackage("com.whatsapp");
        startActivity(sendIntent);
    }

    private void openWhatsAppContact(String mime, String number) {
        String id = lookupContactIdByNumber(number);
        String dataId = findWhatsAppDataId(id, mime);
        if (dataId != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + dataId), mime);
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } else {
            Toast.makeText(this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds or removes this number in the blocked list kept as JSON by PreferenceManager. An empty
     * string or unparsable JSON starts from an empty list. Membership uses BlockedContact's
     * equals, and the whole list is written back on each call.
     */
    private void setContactBlocked(String number, boolean blocked) {
        Gson gson = new Gson();
        Type blockedListType = new TypeToken<List<BlockedContact>>() {
        }.getType();
        ArrayList<BlockedContact> blockedContacts;
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockedContacts = gson.fromJson(PreferenceManager.getBlockedContacts(), blockedListType);
            } else {
                blockedContacts = new ArrayList<>();
            }
        } catch (Exception ex) {
            blockedContacts = new ArrayList<>();
        }
        // Keeps only the digits, so "+1 (555) 010-2000" is stored as "15550102000" beside the raw
        // number.
        String digits = number.replaceAll("[^0-9]", "");
        BlockedContact blockedContact = new BlockedContact();
        blockedContact.setDigits(digits);
        blockedContact.setNumber(number);
        blockedContact.setContactId(contactId);
        blockedContact.setPhotoUri(contactDataStore.photoUri);
        blockedContact.setName(contactDataStore.displayName);
        String alertText;
        // The contact is added only when it is absent and blocking was asked for, and removed only
        // when it is present and unblocking was asked for. Any other combination leaves the list
        // as it was.
        if (!blockedContacts.contains(blockedContact) && blocked) {
            blockedContacts.add(blockedContact);
            alertText = "Contact blocked.";
        } else if (blockedContacts.contains(blockedContact) && !blocked) {
            blockedContacts.remove(blockedContact);
            alertText = "Contact unblocked.";
        }else {
            alertText = "Contact already blocked.";
        }

        Toast.makeText(this, alertText, Toast.LENGTH_SHORT).show();
        for (BlockedContact blocked1 : blockedContacts) {
            Log.d("", "blockContact: " + blocked1);
        }
        // Serialized and saved in every case, including when the list did not change.
        PreferenceManager.setBlockedContacts(gson.toJson(blockedContacts));
    }

    // Returns the id of the contact's WhatsApp data row with the given mime type, or null.
    private String findWhatsAppDataId(String id, String mime) {
        String whatsAppDataId = null;
        try {
            // The three conditions are joined with "and": the mime type, the com.whatsapp account
            // type, and the contact id.
            String selectMimeType = ContactsContract.Data.MIMETYPE + "=?";
            String[] projection = new String[]{
                    ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data._ID,
                    ContactsContract.RawContacts.ACCOUNT_TYPE,
                    ContactsContract.Data.DATA3};

            String selectAccountType = ContactsContract.RawContacts.ACCOUNT_TYPE + "=?";
            String selectContactId = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";
            Cursor c = getContentResolver().query
                    (ContactsContract.Data.CONTENT_URI, projection, selectMimeType + " and " + selectAccountType + " and " + selectContactId,
                            new String[]{mime, "com.whatsapp", id + ""}, null);

            // When several rows match, the loop leaves the last row's _ID as the result.
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    String contactId = c.getString(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    whatsAppDataId = c.getString(c.getColumnIndex(ContactsContract.Data._ID));
                    c.getString(c.getColumnIndex(ContactsContract.Data.DATA3));
                    Cursor name2 = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts._ID + " =?", new String[]{contactId}, null);
                    while (name2.moveToNext()) {
                    }
                    name2.close();
                }
            }
            c.close();

        } catch (Exception ex) {

        }
        // Any exception, including one from a null cursor, skips the rest and returns whatever id
        // was found so far, usually null.
        return whatsAppDataId;
    }

    /**
     * Shares the contact as a vCard. The lookup key for the id is read, turned into a
     * CONTENT_VCARD_URI stream and sent with ACTION_SEND, with the display name as the subject.
     * With no matching row, nothing is sent.
     */
    private void shareContactVcard(String id) {
        System.out.println(">>> sharing contact:::" + id);
        Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.LOOKUP_KEY},
                ContactsContract.Contacts._ID + " = " + id,
                null, null);
        System.out.println(">>> sharing contact 11:::" + cur.getCount());
        // Only the first row's lookup key is used.
        if (cur.moveToFirst()) {
            String lookupKey = cur.getString(0);
            Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(ContactsContract.Contacts.CONTENT_VCARD_TYPE);
            intent.putExtra(Intent.EXTRA_STREAM, contactUri);
            intent.putExtra(Intent.EXTRA_SUBJECT, contactDataStore.displayName);
            startActivity(intent);
        }
        cur.close();
    }

    /**
     * Maps a phone type constant to a label. Every type other than Home, Work, Custom or Other,
     * including TYPE_MOBILE and TYPE_FAX_WORK, is labelled "Mobile".
     */
    private String phoneTypeLabel(int type) {
        System.out.println(">>>> number type is::::" + type);
        String label;
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                label = "Home";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                label = "Work";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                label = "Custom";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                label = "Other";
                break;
            default:
                label = "Mobile";
                break;
        }
        return label;
    }

    /**
     * Opens the system contact editor for this id. Its result comes back to this activity under
     * request code 1001.
     */
    private void editContact(String contactId) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        intent.setData(contactUri);
        startActivityForResult(intent, 1001);
    }

    /**
     * Asks for confirmation, then deletes every raw contact whose CONTACT_ID matches, in one
     * batch, which removes the aggregated contact from the provider. Only after the batch succeeds
     * is the contact also removed from the stored list. The dialog is dismissed on both success
     * and failure.
     */
    private void confirmDeleteContact(final String contactID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Contact");
        builder.setMessage("Delete this contact ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    ArrayList<ContentProviderOperation> ops =
                            new ArrayList<ContentProviderOperation>();
                    ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                            .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?",
                                    new String[]{contactID})
                            .build());
                    try {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        // Runs only after applyBatch returns, so a failed provider delete leaves
                        // the stored list untouched.
                        removeStoredContact(contactID);
                        Toast.makeText(UserProfileActivity.this, "Contact deleted successfully.", Toast.LENGTH_LONG).show();
                    } catch (RemoteException | OperationApplicationException e) {
                        Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Same TypeToken technique, for the stored Contact list read by loadStoredContacts.
     */
    Type contactListType = new TypeToken<List<Contact>>() {
    }.getType();

    /**
     * Reads the stored contact list from PreferenceManager. An empty string, a JSON syntax error
     * and any other exception all give a new empty list.
     */
    private ArrayList<Contact> loadStoredContacts() {
        ArrayList<Contact> storedContacts;
        try {
            if (PreferenceManager.getStoredContacts().equals("")) {
                storedContacts = new ArrayList<>();
            } else storedContacts = new Gson().fromJson(PreferenceManager.getStoredContacts(), contactListType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            storedContacts = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            storedContacts = new ArrayList<>();
        }
        return storedContacts;
    }

    /**
     * Removes only the first entry whose id matches, ignoring case, then saves the list back even
     * when nothing matched.
     */
    private void removeStoredContact(String contactId) {
        ArrayList<Contact> storedContacts = loadStoredContacts();
        for (int i = 0; i < storedContacts.size(); i++) {
            if (storedContacts.get(i).getContactId().equalsIgnoreCase(contactId)) {
                storedContacts.remove(i);
                break;
            }
        }
        Gson gson = new Gson();
        PreferenceManager.setStoredContacts(gson.toJson(storedContacts));
    }

    /**
     * Returns the _ID of the first PhoneLookup match for the number. It returns null for an empty
     * number, missing contacts permission (after a toast), no match, a null cursor or any
     * exception.
     */
    private String lookupContactIdByNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        try {
            if (!permissionChecker.hasContactsPermission()) {
                Toast.makeText(this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
                return null;
            }

            // Uri.encode escapes characters such as '+', '#' and spaces so that the number stays a
            // single path segment of the filter URI.
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            Cursor cursor = getContentResolver()
                    .query(lookupUri, new String[]{ContactsContract.PhoneLookup._ID},
                            null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String matches = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    cursor.close();
                    return matches;
                } else {
                    cursor.close();
                    return null;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // cancel(true) may interrupt the worker thread, and onPostExecute is then not called for
        // this task.
        if (contactLoadTask != null && !contactLoadTask.isCancelled())
            contactLoadTask.cancel(true);
        adManager.recordAction(1);
        super.onBackPressed();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // Float division, so a scroll range of 0 gives NaN or Infinity here instead of throwing.
        float percentage = (float) Math.abs(i) / (float) maxScroll;
    }

    /**
     * Builds the chooser dialog up front but shows it only when the chosen list has more than one
     * entry. With exactly one entry it acts on that entry directly, and with none it falls back to
     * contactNumber. Email has no fallback and shows a toast.
     */
    private void showContactDialog(String type) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.contact_detail_dialog);
        // A transparent window background lets the layout draw its own shape, and the style gives
        // the enter and exit animation.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        LinearLayout contactEntries = (LinearLayout) dialog.findViewById(R.id.linear_data);
        ImageView actionIcon = (ImageView) dialog.findViewById(R.id.imgAction);

        switch (type) {
            case "Call":
                if (contactMatches != null && contactMatches.size() > 1) {
                    dialog.show();
                    setActionIcon(actionIcon, "Call");
                    addContactsForAction(contactEntries, "Call");
                } else {
                    if (contactMatches != null && contactMatches.size() > 0) {
                        // The value passed on is the entry's getName(), the same field the chooser
                        // rows act on in addContactRow.
                        CallHelper.makeCall(this, contactMatches.get(0).getName());
                    } else if (contactNumber != null) {
                        CallHelper.makeCall(this, contactNumber);
                    } else {
                        Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "Msg":
                if (contactMatches != null && contactMatches.size() > 1) {
                    dialog.show();
                    setActionIcon(actionIcon, "Msg");
                    addContactsForAction(contactEntries, "Msg");
                } else {
                    if (contactMatches != null && contactMatches.size() > 0) {
                        CallHelper.sendMessage(this, contactMatches.get(0).getName());
                    } else if (contactNumber != null) {
                        CallHelper.sendMessage(this, contactNumber);
                    } else {
                        Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "Email":
                if (emailContacts != null && emailContacts.size() > 1) {
                    dialog.show();
                    setActionIcon(actionIcon, "Email");
                    addContactsForAction(contactEntries, "Email");
                } else {
                    if (emailContacts != null && emailContacts.size() > 0) {
                        CallHelper.sendEmail(this, emailContacts.get(0).getName());
                    } else {
                        Toast.makeText(this, "No email address found.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The block chooser reuses the call icon for its header, and each of its rows toggles
            // blocking for its entry.
            case "Block":
                if (contactMatches != null && contactMatches.size() > 1) {
                    dialog.show();
                    setActionIcon(actionIcon, "Call");
                    addContactsForAction(contactEntries, "Block");
                } else {
                    if (contactMatches != null && contactMatches.size() > 0) {
                        toggleBlockContact(contactMatches.get(0).getName());
                    } else if (contactNumber != null) {
                        toggleBlockContact(contactNumber);
                    } else {
                        Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Asks CallHelper whether the number is blocked, retitles the menu item to the opposite state,
     * and stores the new state. It is reached only from the Block menu path, so optionsMenu is
     * already set by onCreateOptionsMenu.
     */
    private void toggleBlockContact(String numberToBlock) {
        boolean block;
        if (CallHelper.isBlocked(numberToBlock)) {
            optionsMenu.findItem(R.id.menu_block).setTitle("Block");
            block = false;
        } else {
            optionsMenu.findItem(R.id.menu_block).setTitle("Unlock");
            block = true;
        }
        setContactBlocked(numberToBlock, block);
    }

    /**
     * Adds one row per entry for the chosen action, or one placeholder row with index -1 when the
     * list is empty. Callers check that the lists are not null before getting here.
     */
    private void addContactsForAction(LinearLayout holder, String title) {
        switch (title) {
            case "Call":
                if (contactMatches.size() > 0) {
                    for (int i = 0; i < contactMatches.size(); i++) {
                        addContactRow(holder, i, contactMatches.get(i).getName(), contactMatches.get(i).getNumber(), "Call", "Dialog");
                    }
                } else {
                    addContactRow(holder, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Msg":
                if (contactMatches.size() > 0) {
                    for (int i = 0; i < contactMatches.size(); i++) {
                        addContactRow(holder, i, contactMatches.get(i).getName(), contactMatches.get(i).getNumber(), "Msg", "Dialog");
                    }
                } else {
                    addContactRow(holder, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Email":
                if (emailContacts.size() > 0) {
                    for (int i = 0; i < emailContacts.size(); i++) {
                        addContactRow(holder, i, emailContacts.get(i).getName(), emailContacts.get(i).getNumber(), "Email", "Dialog");
                    }
                } else {
                    addContactRow(holder, -1, "No Email Found.", "", "", "Dialog");
                }
                break;

            case "Block":
                if (contactMatches.size() > 0) {
                    for (int i = 0; i < contactMatches.size(); i++) {
                        addContactRow(holder, i, contactMatches.get(i).getName(), contactMatches.get(i).getNumber(), "Block", "Dialog");
                    }
                } else {
                    addContactRow(holder, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
        }
    }

    /**
     * An index of -1 marks a placeholder row that has no phone line and no click handler, and
     * rows from index 1 on get a top margin.
     */
    private void addContactRow(
            LinearLayout holder,
            int index,
            String title,
            String phone,
            final String action,
            String from) {

        // Rows are built in code rather than inflated, so every margin and font is set here.
        LinearLayout contactRow = new LinearLayout(this);
        contactRow.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (index >= 1) {
            // setMargins takes pixels, so the gap between rows is 35 px whatever the screen
            // density.
            params.setMargins(0, 35, 0, 0);
        }
        contactRow.setLayoutParams(params);

        final CustomTextView nameView = new CustomTextView(this);
        nameView.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        nameView.setText(title);
        nameView.setTextSize(18);

        // A title with no phone line gets a small top margin instead.
        if (phone.equalsIgnoreCase("")) {
            LinearLayout.LayoutParams nameLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nameLayout.setMargins(0, 5, 0, 0);
            nameView.setLayoutParams(nameLayout);
        }
        contactRow.addView(nameView);
        // Placeholder rows stop after the title, with no phone line and no handler.
        if (index != -1) {
            final CustomTextView phoneView = new CustomTextView(this);
            phoneView.setFont(getResources().getString(R.string.font_montserrat_light));
            phoneView.setText(phone);
            if (phone.equalsIgnoreCase("")) {
                phoneView.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // A negative top margin pulls the phone line up under the name.
                phoneParams.setMargins(0, -5, 0, 0);
                phoneView.setLayoutParams(phoneParams);
            }


            contactRow.addView(phoneView);

            // The handler acts on the title text shown in nameView. The phone argument is only
            // displayed.
            contactRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (action) {
                        case "Call":
                            CallHelper.makeCall(UserProfileActivity.this, nameView.getText().toString());
                            break;
                        case "Msg":
                            CallHelper.sendMessage(UserProfileActivity.this, nameView.getText().toString());
                            break;
                        case "Email":
                            CallHelper.sendEmail(UserProfileActivity.this, nameView.getText().toString());
                            break;
                        case "Address":
                            CallHelper.openAddress(UserProfileActivity.this, nameView.getText().toString());
                            break;
                        case "Block":
                            String number = nameView.getText().toString();
                            toggleBlockContact(number);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        holder.addView(contactRow);

    }

    /**
     * Draws the chooser header. The action's drawable is decoded and placed on a tile coloured
     * from tileColors: index 2 for Email, 4 for Msg, 6 for Call and 0 for anything else. Any
     * failure shows the default user icon.
     */
    private void setActionIcon(ImageView imgAction, String title) {
        try {
            Resources resources = getResources();
            Bitmap actionBitmap = null;
            int colorIndex = 0;
            switch (title) {
                case "Email":
                    actionBitmap = BitmapFactory.decodeResource(resources, R.drawable.email);
                    colorIndex = 2;
                    break;
                case "Msg":
                    actionBitmap = BitmapFactory.decodeResource(resources, R.drawable.icn_msg);
                    colorIndex = 4;
                    break;
                case "Call":
                    actionBitmap = BitmapFactory.decodeResource(resources, R.drawable.icn_call);
                    colorIndex = 6;
                    break;
                default:
                    actionBitmap = BitmapFactory.decodeResource(resources, R.drawable.user_thumb);
                    break;

            }
            // getColor falls back to light gray when the indexed entry is not a colour.
            imgAction.setImageBitmap(letterTileProvider.createIconTile(tileSize, tileSize,
                    tileColors.getColor(colorIndex, getResources().getColor(R.color.light_gray)),
                    actionBitmap));
        } catch (Exception e) {
            e.printStackTrace();
            imgAction.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public void onClick(View view) {
        // Each button opens showContactDialog with its action. The dialog then reads whatever
        // ContactLoadTask has loaded so far.
        switch (view.getId()) {
            case R.id.lyt_call:
                showContactDialog("Call");
                break;
            case R.id.lyt_msg:
                showContactDialog("Msg");
                break;
            case R.id.lyt_email:
                showContactDialog("Email");
                break;
        }
    }
}
