package jp.garrivan.cryanalyzer.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores touch swipes: its pages change only through setCurrentItem. Touches
 * still reach the views of the page on screen.
 */
public class IgnoreSwipeViewPager extends ViewPager {

    public IgnoreSwipeViewPager(Context context) {
        super(context);
    }

    public IgnoreSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
