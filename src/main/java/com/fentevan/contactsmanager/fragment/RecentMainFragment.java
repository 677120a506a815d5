/*
 * Hosts a ViewPager of call tabs with a tab bar inside a CardView, and exposes a static Handler
 * through which the pager's child fragments hide or show that bar. onCreateView finds tabCard
 * before initHandler, so any message that arrives later has a view to act on, and then it builds
 * the pager and tabs. Selecting a page always brings the bar back.
 */
package com.fentevan.contactsmanager.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentevan.contactsmanager.R;
import com.fentevan.contactsmanager.adapters.CallTabAdapter;

public class RecentMainFragment extends Fragment {
    private ViewPager pager;
    private TabLayout tabLayout;
    private CallTabAdapter pagerAdapter;
    private CardView tabCard;
    /**
     * Static and replaced on each onCreateView, so senders use whichever handler was created last.
     */
    public static Handler handler;

    private void initHandler() {
        // message.what carries the visibility to apply to the tab bar
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                tabCard.setVisibility(message.what);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recent_main_fragment, container, false);
        tabCard = (CardView) rootView.findViewById(R.id.tabCard);
        initHandler();
        setupViews(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setupViews(View rv) {

        pager = (ViewPager) rv.findViewById(R.id.recentPager);
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not destroy and recreate their views.
        pager.setOffscreenPageLimit(3);

        pagerAdapter = new CallTabAdapter(getActivity(), getActivity().getSupportFragmentManager());
        if (pager != null) {
            pager.setAdapter(pagerAdapter);
        }


        tabLayout = (TabLayout) rv.findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(pager);

            // Each tab gets the custom view the adapter builds for its index.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(pagerAdapter.createTabView(i));
                }
            }


        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // Without this, a bar hidden by scrolling on one page would stay hidden on the
                // next.
                tabCard.setVisibility(View.VISIBLE);
            }
        });

    }


}
