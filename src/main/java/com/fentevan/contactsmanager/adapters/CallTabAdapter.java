/*
 * Supplies the three pages of a tabbed call screen through FragmentPagerAdapter, creating a new
 * fragment for position 0, 1 or 2. Titles and icons come from two parallel arrays indexed by the
 * same position, and createTabView inflates a custom tab view from them.
 */
package com.fentevan.contactsmanager.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevan.contactsmanager.R;
import com.fentevan.contactsmanager.fragment.FavoriteFragment;
import com.fentevan.contactsmanager.fragment.FavoriteListFragment;
import com.fentevan.contactsmanager.fragment.RecentContactsFragment;

public class CallTabAdapter extends FragmentPagerAdapter {

    /**
     * Must not exceed the lengths of tabIconIds and tabTitles, since getPageTitle and
     * createTabView index both by position.
     */
    public final int tabCount = 3;
    private int[] tabIconIds = {R.drawable.callhistory_selector,
            R.drawable.contact_selector, R.drawable.most_contact_selector};
    private final String[] tabTitles = new String[]{"Calls","Favorites","Frequents"};
    private Activity activity;

    public CallTabAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager does not already hold the
        // page's fragment.
        switch (position) {
            case 0:
                return new RecentContactsFragment();
            case 1:
                return new FavoriteFragment();
            case 2:
                return new FavoriteListFragment();
            default:
                // Positions above 2 return null; getCount limits the pager to positions 0 to 2.
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    public View createTabView(int position) {
        // Inflated with a null parent, so the layout parameters of the tab layout's root are not
        // applied.
        View view = LayoutInflater.from(activity).inflate(R.layout.main_custom_tab, null);
        TextView txtTitle = (TextView) view.findViewById(R.id.title);
        txtTitle.setText(tabTitles[position]);

        ImageView imgTitle = (ImageView) view.findViewById(R.id.icon);
        imgTitle.setImageResource(tabIconIds[position]);

        return view;
    }
}
