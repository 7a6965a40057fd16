/*
 * Pads the Fragments list so it has one entry at each index of Titles.
 */
package eclipse.util;

import eclipse.v4.BaseFragment;

import java.util.ArrayList;

/**
 * 分頁資料: Titles, Fragments, Icons為同索引的平行清單.
 */
public class TabUtil {
	/** 分頁標籤的圖示在標題左邊(true)或上面(false) */
	public static boolean ICON_HORIZONTAL = false;

	/**
	 * 讓Fragments與Titles同索引: 少給的標題補上kind的空白Fragment("v4"為標題是該標題的BaseFragment, 其他為android.app.Fragment).
	 * Icons可以是空的, 否則每個標題一個.
	 */
	public static void getTabData(ArrayList Titles, ArrayList Fragments, ArrayList Icons, String kind) {
		// The loop starts at the current Fragments count, so existing fragments stay as they are.
		// With 3 titles and 1 fragment, it adds blanks for indexes 1 and 2; if Fragments is
		// already as long, nothing is added. kind must not be null.
		for (int i = Fragments.size(); i < Titles.size(); i++) {
			if (kind.equals("v4")) {
				BaseFragment blank = new BaseFragment();
				blank.TITLE = (String) Titles.get(i);
				Fragments.add(blank);
			} else {
				Fragments.add(new android.app.Fragment());
			}
		}
	}
}
