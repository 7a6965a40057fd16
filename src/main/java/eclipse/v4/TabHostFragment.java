/*
 * Builds a tabbed screen on a FragmentTabHost from three parallel lists, Titles, Fragments and
 * Icons, which TabUtil.getTabData fills for the "v4" key. onCreateView sets the host up on the
 * child fragment manager and adds one tab per title. When any icons exist, each tab gets an
 * inflated icon-and-text indicator; otherwise it gets a plain text indicator. A tab's title is
 * also its tab id, which is how the change listener maps a selected tab back to a list index.
 */
package eclipse.v4;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import eclipse.R;
import eclipse.Util;
import eclipse.util.TabUtil;

import java.util.ArrayList;

public class TabHostFragment extends Fragment {
	/**
	 * Parallel lists indexed alike, so entry i of each describes tab i. When Icons is not empty it
	 * needs an entry for every title.
	 */
	public ArrayList Titles = new ArrayList(), Fragments = new ArrayList(), Icons = new ArrayList();
	private FragmentTabHost tabHost;

	@Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabhost, container, false);
		tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

		TabUtil.getTabData(Titles, Fragments, Icons, "v4");
		for (int i = 0; i < Titles.size(); i++) {
			String tabTitle = (String) Titles.get(i);
			// Only the class goes to the tab host, which creates its own instance of that class
			// for the tab.
			Class fragmentClass = Fragments.get(i).getClass();

			if (Icons.size() > 0) {
				View indicator = getTabIndicator(tabTitle, (String) Icons.get(i));
				tabHost.addTab(tabHost.newTabSpec(tabTitle).setIndicator(indicator), fragmentClass, null);
			}
			else tabHost.addTab(tabHost.newTabSpec(tabTitle).setIndicator(tabTitle), fragmentClass, null);
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override public void onTabChanged(String tabId) {
				// The tab id is the title, so indexOf finds the first tab with that title; titles
				// need to be distinct for the lookup to reach the right fragment.
				int i = Titles.indexOf(tabId); Fragment fragment = (Fragment) Fragments.get(i);
				TabHostFragment.this.onAttachFragment(fragment);
			}
		});
		return view;
	}

	private View getTabIndicator(String title, String icon) {
		int resIndicator;
		// TabUtil.ICON_HORIZONTAL picks the horizontal or vertical indicator layout. Both layouts
		// must hold views with ids icon and title.
		if (TabUtil.ICON_HORIZONTAL) resIndicator = R.layout.tab_indicator_h;
		else resIndicator = R.layout.tab_indicator_v;

		View view = LayoutInflater.from(getActivity()).inflate(resIndicator, null);
		ImageView iv = (ImageView) view.findViewById(R.id.icon);
		iv.setImageDrawable(Util.getDrawable(icon));
		TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setText(title);
		return view;
	}

	@Override public void onAttachFragment(Fragment childFragment) {
		childFragment.getClass();
	}
}
