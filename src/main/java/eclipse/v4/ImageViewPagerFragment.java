/*
 * Pages through the images in IMAGES using a ViewPager and a circle page indicator, either as an
 * embedded fragment or as an AlertDialog with a close button. initControl builds the layout once
 * and sets PAGER. Its result tells onCreateView whether to return that layout or fall back to the
 * base view in dialog mode. IMAGES is handed to the adapter only once, so it must be set before
 * creation.
 */
package eclipse.v4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import eclipse.R;
import eclipse.Util;
import eclipse.adapter.ImagePagerAdapter;

import java.util.ArrayList;

public class ImageViewPagerFragment extends DialogFragment {
    public ArrayList IMAGES; // 影像
    public ViewPager PAGER; // 建立畫面後取得
    ViewGroup layout;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false means dialog mode, so the default view is returned.
        if (!initControl(inflater, container, savedInstanceState))
            return super.onCreateView(inflater, container, savedInstanceState);
        return layout;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        initControl(null, null, savedInstanceState);
        builder.setView(layout)
                .setNegativeButton(Util.DIALOG_CLOSE, null);
        return builder.create();
    }

    private boolean initControl(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Once built, the layout is reused. This returns true only for an embedded call that
        // passes an inflater, so a dialog rebuild keeps the existing layout.
        if (layout != null) return inflater != null && !getShowsDialog();
        // A null inflater means the call came from onCreateDialog. A real inflater while showing
        // as a dialog returns false without inflating, leaving the layout for onCreateDialog to
        // build.
        if (inflater == null)
            inflater = getActivity().getLayoutInflater();
        else if (getShowsDialog()) return false;
        if (container == null)
            layout = (ViewGroup) inflater.inflate(R.layout.fragment_imageviewpager2, null);
        else
            layout = (ViewGroup) inflater.inflate(R.layout.fragment_imageviewpager2, container, false);

        PAGER = (ViewPager) layout.findViewById(R.id.pager);

        ImagePagerAdapter adapter = new ImagePagerAdapter(getActivity(), IMAGES);
        PAGER.setAdapter(adapter);

        CirclePageIndicator indicator = (CirclePageIndicator) layout.findViewById(R.id.indicator);
        // Linked after the adapter is set, so the indicator follows the pager's pages.
        indicator.setViewPager(PAGER);

        return true;
    }

}
