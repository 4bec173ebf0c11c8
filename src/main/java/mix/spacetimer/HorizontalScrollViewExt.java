/*
 * Horizontal scroll view that turns on focus, drawing and smooth scrolling, reads the platform's
 * touch-slop and fling-velocity thresholds, and logs every touch event while passing it to the
 * standard scrolling behaviour. It never intercepts touches from its children, so gestures go to
 * child views first.
 */
package mix.spacetimer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import mix.spacetimer.pro.R;

public class HorizontalScrollViewExt extends HorizontalScrollView {
    private VelocityTracker mVelocityTracker;    

    private int mTouchEventX;

    private int mMinimumVelocity;
    private int mMaximumVelocity;

    private int mTouchSlop;
    
    private boolean isTouchUp;
    
    private int mAnchorMain;
    private int mAnchorList;

    public HorizontalScrollViewExt(Context context) {
        this(context, null);
    }

    public HorizontalScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setWillNotDraw(false);
        setSmoothScrollingEnabled(true);

        // These thresholds come already scaled for the device's screen density.
        final ViewConfiguration configuration = ViewConfiguration.get(context);

        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // Integer.MIN_VALUE and -1 mark these values as not yet set.
        mTouchEventX = Integer.MIN_VALUE;
        isTouchUp = true;
        mAnchorMain = -1;
        mAnchorList = -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The superclass still runs so its drag tracking stays current, but its verdict is only
        // logged; returning false lets every event continue to the children.
        boolean ret = super.onInterceptTouchEvent(e);
        Log.d("MIX", String.format("onInterceptTouchEvent action:%d return:%b", e.getAction(), ret));
        return false;
    }
    
    @Override  
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = super.onTouchEvent(ev);
        Log.d("MIX", String.format("onTouchEvent action:%d return:%b", ev.getAction(), ret));
        return ret;
    }  
    
    /**
     * Snaps x to the nearer of two anchors: the left edge of screen_main, looked up and cached on
     * first use, and the list anchor, which is 480 when unset. With anchors 0 and 480, x = 200
     * gives 0, x = 300 gives 480, and a tie at 240 goes to the list anchor.
     */
    private int getAdjustedScrollX(int x) {
        if (mAnchorMain < 0)
            mAnchorMain = findViewById(R.id.screen_main).getLeft();
        if (mAnchorList < 0)
            mAnchorList = 480;
        return Math.abs(x - mAnchorMain) < Math.abs(x - mAnchorList)  ? mAnchorMain : mAnchorList;
    }
}
