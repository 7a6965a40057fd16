/*
 * Stand-in for FlycoBanner (no registry serves it): a ViewPager of one view per item of its source,
 * with a bar of indicator dots below that marks the page shown. Subclasses make each page's view.
 */
package com.flyco.banner.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.flyco.banner.anim.BaseAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a ViewPager with one page per source item, made by onCreateItemView, over a row of dots
 * that is recoloured on each page change; unlike FlycoBanner, whose startScroll also starts timed
 * automatic paging, startScroll here never moves the pages itself, so the page changes only when
 * swiped.
 */
public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends FrameLayout {
    protected List<E> mDatas = new ArrayList<E>();
    protected final ViewPager mViewPager;
    protected final LinearLayout mIndicatorBar;
    private float indicatorWidth = 6, indicatorHeight = 6, indicatorGap = 8, indicatorCornerRadius = 3;
    private Class<? extends BaseAnimator> selectAnimClass;
    private Class<? extends ViewPager.PageTransformer> transformerClass;

    public BaseIndicatorBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorBar = new LinearLayout(context);
        mIndicatorBar.setGravity(Gravity.CENTER);
        addView(mIndicatorBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** The view of the page at position. */
    public abstract View onCreateItemView(int position);

    public T setIndicatorWidth(float dp) {
        indicatorWidth = dp;
        return self();
    }

    public T setIndicatorHeight(float dp) {
        indicatorHeight = dp;
        return self();
    }

    public T setIndicatorGap(float dp) {
        indicatorGap = dp;
        return self();
    }

    public T setIndicatorCornerRadius(float dp) {
        indicatorCornerRadius = dp;
        return self();
    }

    public T setSelectAnimClass(Class<? extends BaseAnimator> animClass) {
        selectAnimClass = animClass;
        return self();
    }

    public T setTransformerClass(Class<? extends ViewPager.PageTransformer> transformerClass) {
        this.transformerClass = transformerClass;
        return self();
    }

    public T barPadding(float left, float top, float right, float bottom) {
        mIndicatorBar.setPadding(dp(left), dp(top), dp(right), dp(bottom));
        return self();
    }

    public T setSource(List<E> list) {
        mDatas = list;
        return self();
    }

    /** Builds the pages and the dots from the source, and shows the first page. */
    public void startScroll() {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = onCreateItemView(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        try {
            if (transformerClass != null) mViewPager.setPageTransformer(true, transformerClass.newInstance());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        mIndicatorBar.removeAllViews();
        for (int i = 0; i < mDatas.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(indicatorWidth), dp(indicatorHeight));
            params.setMargins(i == 0 ? 0 : dp(indicatorGap), 0, 0, 0);
            mIndicatorBar.addView(new View(getContext()), params);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(0);
    }

    private void select(int position) {
        for (int i = 0; i < mIndicatorBar.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setCornerRadius(dp(indicatorCornerRadius));
            dot.setColor(i == position ? Color.DKGRAY : Color.LTGRAY);
            View view = mIndicatorBar.getChildAt(i);
            view.setBackground(dot);
            view.setScaleX(1);
            view.setScaleY(1);
            try {
                if (i == position && selectAnimClass != null) selectAnimClass.newInstance().playOn(view);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
