/*
 * Guide banner on a library indicator banner whose data are image resource ids. Each page is a
 * cropped image filling the page, with a button over its bottom centre. The button shows only on
 * the last page and calls the OnJumpClickL set through setOnJumpClickL. JUMP_TEXT is read as each
 * page is built, so set it before pages are made.
 */
package eclipse.v4;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flyco.banner.widget.BaseIndicatorBanner;

/**
 * 使用說明的橫幅: 一頁一張LIST的圖片資源, 最後一頁顯示跳出的按鈕(JUMP_TEXT), 按下時呼叫OnJumpClickL.
 */
public class SimpleGuideBanner extends BaseIndicatorBanner<Integer, SimpleGuideBanner> {
	public String JUMP_TEXT = "開始使用";
	private OnJumpClickL onJumpClickL;

	public interface OnJumpClickL {
		void onJumpClick();
	}

	public SimpleGuideBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnJumpClickL(OnJumpClickL onJumpClickL) {
		this.onJumpClickL = onJumpClickL;
	}

	@Override
	public View onCreateItemView(int position) {
		FrameLayout page = new FrameLayout(getContext());
		ImageView image = new ImageView(getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageResource(mDatas.get(position));
		page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		Button jump = new Button(getContext());
		jump.setText(JUMP_TEXT);
		jump.setTextColor(Color.WHITE);
		jump.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
		// Every page gets a button, but it is visible only at the last index. With 4 images, only
		// position 3 shows it.
		jump.setVisibility(position == mDatas.size() - 1 ? View.VISIBLE : View.GONE);
		jump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The null check lets the button be tapped before any listener is set, with no
				// effect.
				if (onJumpClickL != null) onJumpClickL.onJumpClick();
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// 48 dp is turned into pixels with the screen density. At density 2.0 the margin is 96 px.
		params.bottomMargin = (int) (48 * getResources().getDisplayMetrics().density);
		page.addView(jump, params);
		return page;
	}
}
