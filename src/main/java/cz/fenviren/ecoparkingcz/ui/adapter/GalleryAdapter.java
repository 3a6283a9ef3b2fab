/*
 * Shows a grid of pictures for PexesoActivity. Position 0 is a default drawable and positions 1..n
 * map to the images typed array, so the count is the array length plus one. Each picture is tinted
 * to suit the current theme. Tapping one sends a change-image action to the activity, with -1
 * standing for the default picture.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.utils.ViewHolder;

public class GalleryAdapter extends ArrayAdapter<Integer> {
	private LayoutInflater mInflater;
	private PexesoActivity mActivity;

	/**
	 * Loaded once through the application context and shared by all instances; a position p
	 * greater than 0 reads index p - 1.
	 */
	static final TypedArray mImages = App.getContext().getResources().obtainTypedArray(R.array.images);

	public GalleryAdapter(Context context, int resource) {
		super(context, resource);
		// The context must be a PexesoActivity; any other context makes this cast throw
		// ClassCastException.
		mActivity = (PexesoActivity) context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mImages.length() + 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Recycled views are reused, so the image and the click listener are set again on
			// every call.
			convertView = mInflater.inflate(R.layout.item_gallery, parent, false);
		}
		ImageView imageView = ViewHolder.get(convertView, R.id.image_picture);
		// First position is the default picture, the rest map to the images array
		int resId = position == 0 ? R.drawable.new_0035 : mImages.getResourceId(position - 1, R.drawable.new_0035);
		Drawable drawable = mActivity.getResources().getDrawable(resId);
		// The tint uses multiply mode: themes 0 and 3 get black, theme 5 gets the lady_park
		// colour, and any other theme gets white.
		switch (PrefUtils.getTheme()) {
			case 0:
			case 3:
				drawable.setColorFilter(App.getBlackColor(), PorterDuff.Mode.MULTIPLY);
				break;

			case 5:
				drawable.setColorFilter(App.getColors(R.color.lady_park), PorterDuff.Mode.MULTIPLY);
				break;

			default:
				drawable.setColorFilter(App.getWhiteColor(), PorterDuff.Mode.MULTIPLY);
				break;
		}


		imageView.setImageDrawable(drawable);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: position 3 sends the resource id at array index 2, while position 0
				// sends -1 rather than the default drawable's id. An array entry with no resource
				// falls back to new_0035.
				Action action = position == 0 ?
						ActionFactory.changeImage(-1) :
						ActionFactory.changeImage(mImages.getResourceId(position - 1, R.drawable.new_0035));
				mActivity.processAction(action);
			}
		});

		return convertView;
	}
}
