/*
 * Horizontal scroll view that can block touch handling and turns completed swipes into page moves:
 * on release, the sign of the distance from the first move's X picks moveNext or movePrevious on
 * the set activity's right-pane fragment, when it is a SectionFragment.
 */
package cz.fenviren.ecoparkingcz.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.SectionFragment;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

@Deprecated
public class ExtendedHorizontalScrollView extends HorizontalScrollView {

	private boolean mScrolledToEnd;
	private boolean mScrolledToStart;

	/**
	 * One fifteenth of the screen width, e.g. 1080 px gives 72; computed once when the class
	 * loads.
	 */
	private static final int TOUCH_AREA = Coordinator.getSizeOfScreen2().x / 15;

	private float mStartPos;
	private PexesoActivity mActivity;

	
	public ExtendedHorizontalScrollView(Context context) {
		super(context);
	}

	public ExtendedHorizontalScrollView(Context context, AttributeSet att) {
		super(context, att);
	}

	public ExtendedHorizontalScrollView(Context context, AttributeSet att,
			int defStyle) {
		super(context, att, defStyle);
	}

	public PexesoActivity getActivity() {
		return mActivity;
	}

	public void setActivity(PexesoActivity activity) {
		mActivity = activity;
	}

	private boolean mScrollDisabled;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		App.log("onInterceptTouchEvent from scrollView: "+ev);
		// While disabled, returns false so child views keep the gesture and this view does not
		// scroll.
		return !mScrollDisabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		App.log("onTouchEvent from scrollView. Current x: "+getScrollX()+" event: "+ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mScrollDisabled)
				return false;
			else
				break;
		case MotionEvent.ACTION_MOVE:
			// Zero doubles as "not yet recorded", so a move at exactly x=0 is replaced by the next
			// move's X.
			if (mStartPos == 0) {
				mStartPos = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Example: start 300, release at 100 gives 200, a leftward swipe, marked as end. A tap
			// with no move leaves start at 0 and clears both flags.
			if (mStartPos - ev.getX() > 0){
				mScrolledToEnd = true;
				mScrolledToStart = false;
			}
			else if (mStartPos != 0 && mStartPos - ev.getX() <= 0){
				mScrolledToEnd = false;
				mScrolledToStart = true;
			} else {
				mScrolledToEnd = false;
				mScrolledToStart = false;
			}
			App.log("mScrolledToEnd: "+mScrolledToEnd);
			if (mScrolledToEnd || mScrolledToStart){
				mStartPos = 0;
				
				if (mActivity != null) {
					PexesoBaseFragment fragment =  mActivity.getRightPaneFragment();
					if(fragment instanceof SectionFragment){
						if(mScrolledToEnd) {
							((SectionFragment) fragment).moveNext();
						} else {
							((SectionFragment) fragment).movePrevious();
						}
					}
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public boolean allowScroll() {
		mScrollDisabled = false;
		// Returns false regardless of state.
		return false;
	}

	public void disallowScroll() {
		mScrollDisabled = true;
	}

	public void setScrollEnabled(boolean scroll) {
		if (scroll) {
			allowScroll();
		} else {
			disallowScroll();
		}
	}
}
