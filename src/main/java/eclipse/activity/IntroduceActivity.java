/*
 * Shows the images in IMAGES as ViewPager pages with a skip button below them. Skipping opens a
 * dialog with MESSAGE_SKIP, and only its positive button finishes the activity. startOnFirstLaunch
 * starts the activity from another one only while the SHOWN preference is unset. Both static
 * fields are read in onCreate, so they must be filled before the activity is created.
 */
package eclipse.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import eclipse.adapter.ImagePagerAdapter;

import java.util.ArrayList;

/**
 * App操作介紹: 逐頁顯示IMAGES的圖片, 跳過時先以MESSAGE_SKIP確認. 只在App第一次啟動時顯示.
 */
public class IntroduceActivity extends Activity {
	public static ArrayList IMAGES = new ArrayList();	//圖片resource id
	public static String MESSAGE_SKIP = "";				//跳過時的確認訊息
	static final String SHOWN = "introduce_shown";

	/** App第一次啟動時開啟操作介紹 */
	public static void startOnFirstLaunch(Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The flag defaults to false, so on a first launch nothing is stored yet and the
		// introduction opens.
		if (prefs.getBoolean(SHOWN, false)) return;
		// The flag is written before the activity starts. So the introduction is not shown again
		// even when it is left without skipping; commit writes it at once.
		prefs.edit().putBoolean(SHOWN, true).commit();
		activity.startActivity(new Intent(activity, IntroduceActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ViewPager pager = new ViewPager(this);
		pager.setId(View.generateViewId());
		pager.setAdapter(new ImagePagerAdapter(this, IMAGES));
		// A height of 0 with weight 1 gives the pager all the vertical space left after the
		// button.
		layout.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button skip = new Button(this);
		skip.setText("跳過");
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(IntroduceActivity.this).setMessage(MESSAGE_SKIP)
						.setPositiveButton("確定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		layout.addView(skip);
		setContentView(layout);
	}
}
