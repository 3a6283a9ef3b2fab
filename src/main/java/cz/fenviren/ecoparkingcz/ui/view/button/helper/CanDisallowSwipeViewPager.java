package cz.fenviren.ecoparkingcz.ui.view.button.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import cz.fenviren.ecoparkingcz.core.App;

/**
 * A wrapper for ViewPager to handle swipping
 */
public class CanDisallowSwipeViewPager extends ViewPager {

    /**
     * While false the pager neither consumes touches nor intercepts them from its children, so
     * pages cannot be swiped.
     */
    private boolean isPagingEnabled = true;

    public CanDisallowSwipeViewPager(Context context) {
        super(context);
    }

    public CanDisallowSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        App.log("CanDisallowSwipeViewPager onTouchEvent: " + event);
        // With paging off the base class never sees the event, and it is reported as unhandled.
        return isPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        App.log("CanDisallowSwipeViewPager onInterceptTouchEvent: " + event);
        // An exception from the base interception is swallowed, and the event is left to the
        // children.
        try {
            return isPagingEnabled && super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            // a failure is treated as not intercepted
        }
        return false;
    }

    /**
     * Setter for handle swiping state.
     * @param enabled True for enable and otherwise.
     */
    public void setSwipingEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }
}
