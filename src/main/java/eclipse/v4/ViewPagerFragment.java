/*
 * Fragment holding a ViewPager whose pages and titles come from three parallel lists handed to
 * TabUtil.getTabData. MyAdapter reads them by index: Titles sets the page count, Fragments
 * supplies each page, and Icons, when it is not empty, adds an icon to each title.
 */
package eclipse.v4;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eclipse.R;
import eclipse.Util;
import eclipse.util.TabUtil;

import java.util.ArrayList;

public class ViewPagerFragment extends android.support.v4.app.Fragment {

    public ArrayList Titles = new ArrayList();
    public ArrayList Fragments = new ArrayList();
    public ArrayList Icons = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lists are handed over before the adapter is created, because the adapter reads them
        // for the page count, the pages and the titles.
        TabUtil.getTabData(Titles, Fragments, Icons, "v4");
        View rootView = inflater.inflate(R.layout.fragment_viewpager, container, false);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        pager.setAdapter(new MyAdapter(getChildFragmentManager()));

        return rootView;
    }

    public class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count comes from Titles, so Fragments needs at least as many entries for
            // getItem.
            return Titles.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) Fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int num) {
            // An empty Icons list gives plain text titles; otherwise Icons must line up with
            // Titles by position.
            if (Icons.size() == 0)
                return (String) Titles.get(num);

            return Util.getPageTitle((String) Titles.get(num), Util.getDrawable((String) Icons.get(num)));
        }
    }
}
