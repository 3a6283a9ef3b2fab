package cz.fenviren.ecoparkingcz.ui.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches child views in the parent's tag to avoid repeated findViewById calls.
 */
@SuppressWarnings("unchecked")
public class ViewHolder {
	/**
	 * The view's tag is used as the cache. The tag must hold nothing else, or the cast fails.
	 */
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}

		View childView = viewHolder.get(id);
		// A null from findViewById is not remembered, so a missing id is searched again on every
		// call.
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}

		// Unchecked cast: a wrong T fails at the caller, not here.
		return (T) childView;
	}
}
