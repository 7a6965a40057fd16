/*
 * Shows a SimpleGuideBanner from the fragment_user_guide layout inside an AlertDialog, which by
 * default is full screen with a white background. onCreateDialog inflates the layout before
 * setupBanner looks the banner up in it. The banner then scrolls through LIST using a
 * DepthTransformer page transform and a ZoomInEnter indicator animation. Pressing the banner's
 * jump control dismisses the dialog. Each dismissal sends an empty message 0 to OnDismissHandler
 * when one is set.
 */
package eclipse.v4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.flyco.banner.anim.select.ZoomInEnter;
import com.flyco.banner.transform.DepthTransformer;

import eclipse.R;

import java.util.ArrayList;

public class UserGuideFragment extends BaseDialogFragment {
	ViewGroup layout;

	public String TITLE = "";
	public boolean FULLSCREEN = true;
	public ArrayList <Integer> LIST = new ArrayList<Integer>();
	public String JUMP_TEXT = "";
	public Handler OnDismissHandler = null;

	private Class <? extends ViewPager.PageTransformer> transformerClass;
	private View decorView;

	@Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		layout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_user_guide, null);
		builder.setView(layout);

		Dialog dialog = builder.create();
		// TITLE is only checked for emptiness here. An empty TITLE removes the window's title area
		// before the dialog is shown.
		if (TITLE.isEmpty()) dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (FULLSCREEN) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}

		transformerClass = DepthTransformer.class;
		decorView = getActivity().getWindow().getDecorView();
		setupBanner();
		return dialog;
	}

	private void setupBanner() {
		SimpleGuideBanner sgb = (SimpleGuideBanner) layout.findViewById(R.id.sgb);
		// An empty JUMP_TEXT leaves the banner's own jump text in place.
		if (JUMP_TEXT.isEmpty() == false) sgb.JUMP_TEXT = JUMP_TEXT;
		sgb.setIndicatorWidth(6)
			.setIndicatorHeight(6)
			.setIndicatorGap(12)
			.setIndicatorCornerRadius(3.5f)
			.setSelectAnimClass(ZoomInEnter.class)
			.setTransformerClass(transformerClass)
			.barPadding(0, 10, 0, 10)
			.setSource(LIST)
			.startScroll();

		sgb.setOnJumpClickL(new SimpleGuideBanner.OnJumpClickL() {
			@Override public void onJumpClick() {
				UserGuideFragment.this.dismiss();
			}
		});
	}

	@Override public void onDismiss(DialogInterface dialog) { super.onDismiss(dialog); if (OnDismissHandler != null) OnDismissHandler.sendEmptyMessage(0); }
}
