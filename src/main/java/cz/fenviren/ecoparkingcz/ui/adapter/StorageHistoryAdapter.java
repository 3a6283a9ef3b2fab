/*
 * Lists storage history records and labels each row with the user's name, the kind of movement and
 * the creation date. getView reads records through getItem and looks up the user through
 * AppStorage, while getItemPosition maps a record id back to its list position.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.History;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Adapter for storage history items.
 */
public class StorageHistoryAdapter extends BaseAdapter{

	private LayoutInflater inflater=null;
	private Activity Act;
	private List<History> Data;

	public StorageHistoryAdapter(Activity a, List<History> d) {
		Act = a;
		Data = d;
		try {
			inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}catch (Exception e){

		}

	}

	@Override
	public int getCount() {
		return Data.size();
	}

	@Override
	public History getItem(int position) {
		// An out-of-range position gives null rather than an exception.
		try {
			return Data.get(position);
		}catch (Exception e){
			return null;
		}
	}

	/**
	 * Linear scan that returns the first record whose id matches, or -1 when none does or the list
	 * is empty.
	 */
	public int getItemPosition(int id) {
		for (int i = 0; i < Data.size(); i++){
			if (Data.get(i).getId() == id){
				return i;
			}
		}
		return -1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(int position, View vi, ViewGroup parent) {
		if(vi == null) {
			// Inflated without a parent, and only when no recycled row is passed in; the name text
			// set below is rewritten on every call.
			vi = inflater.inflate(R.layout.storage_item_pricelist, null);
		}
		TextView nameTV = vi.findViewById(R.id.reservation_stat_name);
		TextView datetv = vi.findViewById(R.id.reservation_stat_date);
		LinearLayout linearLayout = vi.findViewById(R.id.reservation_item);
		History history = getItem(position);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
		String typ;
		// The first id that is not -1 picks the label, checked in this order: a record with both a
		// composition id and a depreciation id counts as a sale or storno, and one with all three
		// at -1 counts as a receipt.
		if (history.getIdComposition()!=-1){
			if(history.isStorno()){
				typ = App.getStr(R.string.storno);
			}else {
				typ = App.getStr(R.string.sell);
			}
		}else if (history.getIdDepreciation()!=-1){
			typ = App.getStr(R.string.preferences_storage_depreciation);
		}else if (history.getIdInventura() != -1){
			typ = App.getStr(R.string.inventory);
		} else {
			typ = App.getStr(R.string.preferences_storage_receipt);

		}
		// Without a matching user a fixed placeholder name takes its place in the same name-label
		// (dd.MM.yyyy) text.
		User user = AppStorage.UserHandler.getUser(history.getIdUser());
		if(user!=null) {
			nameTV.setText(user.getName() + "-" + typ + " (" + simpleDateFormat.format(history.getCreated()) + ")");
		}else{
			nameTV.setText("John Doe" + "-" + typ + " (" + simpleDateFormat.format(history.getCreated()) + ")");
		}
		return vi;
	}
}
