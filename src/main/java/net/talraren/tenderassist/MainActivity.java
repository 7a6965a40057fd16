package net.talraren.tenderassist;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import eclipse.Util;
import eclipse.activity.IntroduceActivity;

import java.util.ArrayList;

/**
 * Host activity. Drawer positions 0 to 4 choose the fragment shown in R.id.container.
 */
public class MainActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	  setTitleColor(Color.BLACK);
	  Util.init(this); // 一定要最先取得context
	  // Both calls come before any fragment is created, because fragments fetch pages inside
	  // onCreateView.
	  Util.setThreadPolicy();
    Util.initNavBar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		// 無法連線就顯示提示
		if (!Util.isConnect()) {
		  // This is only a warning; startup goes on without a connection.
		  Util.showAlert("目前無法連接到主機，請檢查網路設定");
		}

		// 設定google analytics帳號並顯示廣告
		if (!App.NO_AD) {
		  Util.setGoogleAnalytics("UA-XXXXXXX-X");
		  Util.addAdViewBannerOverlay(Util.getActivityLayout(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"); // 重疊顯示ad banner在主畫面
		}

		/* 設定Open Tutorial用的image/message - begin */
 		ArrayList imgs = new ArrayList();
		// IntroduceActivity reads these static fields, and they are reassigned on every onCreate.
		imgs.add(new Integer(R.drawable.background_material));
		imgs.add(new Integer(R.drawable.ic_launcher));
		imgs.add(new Integer(R.drawable.background_material));
		IntroduceActivity.IMAGES = imgs;
		IntroduceActivity.MESSAGE_SKIP = "確定要跳過App操作介紹?";
		IntroduceActivity.startOnFirstLaunch(this);
		/* 設定Open Tutorial用的image/message - end */

	 
	}

  @Override
	public void onNavigationDrawerItemSelected(int position) {
	  // update the main content by replacing fragments
	  Fragment f = new Fragment();
 	  // f starts as a plain Fragment, so a position outside 0 to 4 replaces the content with an
 	  // empty fragment.
 	  switch (position) {
	    case 0:
	      // An existing fragment found by tag is reused; a new one is created only when none is
	      // found.
	      f = Util.getFragment(this, "View1Fragment");
	      if (f ==null) f = new View1Fragment();
	      break;
	    case 1:
	      f = Util.getFragment(this, "View2Fragment");
	      if (f ==null) f = new View2Fragment();
	      break;
	    case 2:
	      f = Util.getFragment(this, "View3Fragment");
	      if (f ==null) {
	        f = new View3Fragment();
	      }
	      else {
	        // Only View3Fragment is refreshed when reused; the other pages keep what they already
	        // show.
	        ((View3Fragment)f).refreshData();
	      }
	      break;
			case 3:
        f = Util.getFragment(this, "SettingFragment");
        if (f == null) {
          f = new eclipse.fragment.SettingFragment();
          // PREFERENCES_XML is set only on a new instance; a reused instance keeps its earlier
          // value.
          ((eclipse.fragment.SettingFragment)f).PREFERENCES_XML = R.xml.preferences;
        }
				break;
			case 4:
        f = Util.getFragment(this, "WebViewFragment");
        if (f == null) {
          f = new eclipse.fragment.WebViewFragment();

          ((eclipse.fragment.WebViewFragment)f).URL = "http://app.example/about/index.html";
        }
				
				break;
    }

    if (f == Util.getCurrentFragment(this)) return; // 避免同一頁交疊顯示
    Util.replaceFragment(this, R.id.container, f);
	}

	/**
	 * number is 1-based (sections 1 to 5), unlike the 0-based drawer positions; any other value
	 * leaves mTitle unchanged.
	 */
	public void onSectionAttached(int number) {
	  switch (number) {
		  case 1:
 			  mTitle = getString(R.string.title_section1);
			  break;
		  case 2:
 			  mTitle = getString(R.string.title_section2);
			  break;
		  case 3:
 			  mTitle = getString(R.string.title_section3);
			  break;
		  case 4:
 			  mTitle = getString(R.string.title_section4);
			  break;
			case 5:
 			  mTitle = getString(R.string.title_section5);
 			  break;
		}
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
		// The bar ends up hidden, so the title set above is stored but not shown.
		actionBar.hide();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		item.getItemId();
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
	  Fragment f = Util.getCurrentFragment(this);
	  // 預設是所有主頁面都表示要結束App, 若不是的話再從back stack將fragment pop out.
    if (f instanceof View1Fragment || f instanceof View2Fragment || f instanceof View3Fragment || f instanceof eclipse.fragment.SettingFragment) {
      Util.confirmCloseApp();
    }
    else {
      Util.popBackStack();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // This runs again on every start, so Util refers to this activity whenever it returns to the
    // foreground.
    Util.init(this); // 一定要最先取得context
  }

}
