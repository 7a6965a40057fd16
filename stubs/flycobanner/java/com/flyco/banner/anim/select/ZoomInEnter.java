/*
 * Stand-in for FlycoBanner (no registry serves it): the selected indicator dot grows in.
 */
package com.flyco.banner.anim.select;

import android.view.View;

import com.flyco.banner.anim.BaseAnimator;

public class ZoomInEnter extends BaseAnimator {
    @Override
    public void playOn(View view) {
        view.setScaleX(0.5f);
        view.setScaleY(0.5f);
        view.animate().scaleX(1.5f).scaleY(1.5f).setDuration(200).start();
    }
}
