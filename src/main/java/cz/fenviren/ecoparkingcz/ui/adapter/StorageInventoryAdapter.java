/*
 * Lists inventories with the creating user's name and creation date, painting the row and its card
 * purple with white text once the inventory has a close date in the past. Rows are recycled, so
 * each row keeps its default card and text colours as tags from its first inflation, and these are
 * restored for inventories that are not closed.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Inventura;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter for storage inventories.
 */
public class StorageInventoryAdapter extends BaseAdapter{

	private LayoutInflater inflater=null;
	private Activity Act;
	private List<Inventura> Data;

	public StorageInventoryAdapter(Activity a, List<Inventura> d) {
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
	public Inventura getItem(int position) {
		try {
			return Data.get(position);
		}catch (Exception e){
			return null;
		}
	}
	/**
	 * Linear scan for the first inventory with the given id; returns -1 when none matches.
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
			vi = inflater.inflate(R.layout.storage_item_pricelist, null);
			// The defaults must be read here, before any highlight is applied, because a recycled
			// row may already be purple; the view ids serve only as tag keys.
			vi.setTag(R.id.cardview, ((CardView) vi.findViewById(R.id.cardview)).getCardBackgroundColor());
			vi.setTag(R.id.reservation_stat_name, ((TextView) vi.findViewById(R.id.reservation_stat_name)).getTextColors());
		}
		CardView cardView = vi.findViewById(R.id.cardview);
		TextView nameTV = vi.findViewById(R.id.reservation_stat_name);
		TextView datetv = vi.findViewById(R.id.reservation_stat_date);
		LinearLayout linearLayout = vi.findViewById(R.id.reservation_item);
		Inventura inventura = getItem(position);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");


		// A missing user falls back to a fixed placeholder name.
		User user = AppStorage.UserHandler.getUser(inventura.getIdUser());
		if(user!=null) {
			nameTV.setText(user.getName() + " (" + simpleDateFormat.format(inventura.getCreated()) + ")");
		}else{
			nameTV.setText("John Doe" + " (" + simpleDateFormat.format(inventura.getCreated()) + ")");
		}
		// Highlight inventories that are already closed
		if (inventura.getClosed()!=null&&inventura.getClosed().before(new Date()) &&inventura.getClosed().after(new Date(0))){

			// Reached only when the close date is non-null and lies strictly after the epoch and
			// before now; a close date at zero or in the future takes the else branch.
			vi.setBackgroundColor(App.getColors(R.color.purpel_note));
			cardView.setCardBackgroundColor(App.getColors(R.color.purpel_note));
			nameTV.setTextColor(App.getColors(android.R.color.white));
		}else{
			// Clearing the row background and restoring the saved tag colours undoes a highlight
			// left by a closed inventory previously bound to this view.
			vi.setBackground(null);
			cardView.setCardBackgroundColor((ColorStateList) vi.getTag(R.id.cardview));
			nameTV.setTextColor((ColorStateList) vi.getTag(R.id.reservation_stat_name));
		}
		return vi;
	}
}
