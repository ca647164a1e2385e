/*
 * Holds two billty pages in a ViewPager, and setupWithViewPager builds the tabs from the adapter's
 * titles. The adapter makes the nearby billty box list at position 0 and the pending billty list
 * at position 1. The box list gets the logged-in driver's details, loaded from the database.
 */
package mellalia.maalgaadidriverapp.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mellalia.maalgaadidriverapp.R;
import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.utils.AppPreference;

/**
 * The billty screen of the drawer: one tab with the nearby billty boxes, one with the driver's
 * pending billties.
 */
public class NewTabLayoutFragment extends Fragment {

    public NewTabLayoutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_tab_layout, container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager_billty);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout_billty);

        // The pages live in this fragment's own manager, so they go with it when it is popped.
        viewPager.setAdapter(new BilltyPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    /**
     * Always exactly two pages; any position other than 0 gets the pending list.
     */
    private class BilltyPagerAdapter extends FragmentPagerAdapter {

        BilltyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The driver is looked up by the ID that AppPreference holds when the page is first
            // built. A page the child manager restores keeps the details in its saved arguments.
            if (position == 0) {
                Bundle args = new Bundle();
                args.putSerializable("driver_details", new DataBaseHelper(getActivity()).getDriverDetailsByDriverID(AppPreference.getDriverID(getActivity())));
                BilltyBoxListFragment fragment = new BilltyBoxListFragment();
                fragment.setArguments(args);
                return fragment;
            }
            return new PendingBilltyListFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same split as getItem: 0 is the box tab, and anything else is the
            // pending tab.
            return getString(position == 0 ? R.string.tab_billty_box : R.string.tab_pending_billty);
        }
    }
}
