/*
 * Shows the fragments listed by TabUtil.getTabData for "v4" in a ViewPager with a TabLayout strip.
 * The inner PagerAdapter reads the outer Titles, Fragments and Icons lists, so those lists decide
 * the page count, content and titles. Selecting a tab moves the pager, and swiping a page moves
 * the selected tab. Binding the strip to the pager is posted to the strip's queue, so it runs
 * after onCreateView has returned the layout.
 */
package eclipse.v4;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eclipse.R;
import eclipse.Util;
import eclipse.util.TabUtil;

import java.util.ArrayList;

public class TabLayoutFragment extends Fragment {
	ViewPager viewPager;
	TabLayout tabLayout;
	ViewGroup layout;

	public ArrayList Titles = new ArrayList(), Fragments = new ArrayList(), Icons = new ArrayList();

	Handler mHandler = new Handler() { @Override public void handleMessage(Message msg) { super.handleMessage(msg); }};

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The lists are filled before the adapter is created, because getCount reads
		// Titles.size().
		TabUtil.getTabData(Titles, Fragments, Icons, "v4");

		layout = (ViewGroup) inflater.inflate(R.layout.fragment_tablayout, container, false);
		tabLayout = (TabLayout) layout.findViewById(R.id.tabLayout);
		viewPager = (ViewPager) layout.findViewById(R.id.viewpager);

		FragmentManager fm = getChildFragmentManager();
		viewPager.setAdapter(new PagerAdapter(fm));
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override public void onTabSelected(TabLayout.Tab tab) { viewPager.setCurrentItem(tab.getPosition()); }
			@Override public void onTabUnselected(TabLayout.Tab tab) { }
			@Override public void onTabReselected(TabLayout.Tab tab) { }
		});
		tabLayout.post(new Runnable() {
			@Override public void run() { tabLayout.setupWithViewPager(viewPager); }
		});
		return layout;
	}

	public class PagerAdapter extends FragmentStatePagerAdapter {
		public PagerAdapter(FragmentManager fm) { super(fm); }

		@Override public int getCount() { return Titles.size(); }

		/**
		 * Returns the stored fragment instance for the position rather than creating a new one.
		 */
		@Override public Fragment getItem(int position) { return (Fragment) Fragments.get(position); }

		@Override public CharSequence getPageTitle(int position) {
			// With no icons the plain title is used. Otherwise Util.getPageTitle builds the title
			// from the text and the drawable named at the same index.
			if (Icons.size() == 0) return (String) Titles.get(position);
			return Util.getPageTitle((String) Titles.get(position), Util.getDrawable((String) Icons.get(position)));
		}
	}
}
