/*
 * Lists group turnover statistics in TurnoverGroupsActivity and shows the name of each entry in
 * its row. The count and items come from the list given to the constructor rather than from
 * ArrayAdapter's own storage, which the constructor leaves empty.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.GroupTurnover;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.TurnoverGroupsActivity;

import java.util.List;

/**
 * Adapter for turnover groups activity
 */
public class GroupTurnoverAdapter extends ArrayAdapter<GroupTurnover> {
	private LayoutInflater mInflater;
	private TurnoverGroupsActivity mActivity;
	private List<GroupTurnover> groupTurnovers;

	static final TypedArray mImages = App.getContext().getResources().obtainTypedArray(R.array.images);

	public GroupTurnoverAdapter(Context context, int resource, List<GroupTurnover> objects) {
		super(context, resource);
		// The context must be a TurnoverGroupsActivity; any other context makes this cast throw
		// ClassCastException.
		mActivity = (TurnoverGroupsActivity) context;
		// The list is kept as given, and getCount and getItem read it directly, so it must not be
		// null.
		groupTurnovers = objects;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return groupTurnovers.size();
	}

	@Override
	public GroupTurnover getItem(int position) {
		return groupTurnovers.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// A recycled row is reused, and only its name text is reset, so each position shows
			// its own entry.
			convertView = mInflater.inflate(R.layout.groupturnover_item, parent, false);
		}

		((TextView)convertView.findViewById(R.id.table)).setText(getItem(position).getName());

		return convertView;
	}
}
