/*
 * Lists the items of one inventory with their counted amounts, in one of two modes chosen by
 * StorageInventoryItemActivity.isShowRealAmount(). Normally a row shows the counted amount, blank
 * while it is the -1 placeholder. In show-real mode it shows counted against previous amount and
 * is coloured by their difference. notifyDataSetChanged reloads the list from storage for the
 * activity's current inventory, so that inventory must be set before it is called.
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
import cz.fenviren.ecoparkingcz.core.database.entity.storage.InventuraItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.ui.activity.settings.storage.StorageInventoryItemActivity;

import java.math.BigDecimal;
import java.util.List;

/**
 * Adapter for listing items for inventory in storage.
 */
public class StorageInventoryItemAdapter extends BaseAdapter{

	private LayoutInflater inflater=null;
	private Activity Act;
	private List<InventuraItem> Data;

	public StorageInventoryItemAdapter(Activity a, List<InventuraItem> d) {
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
	public InventuraItem getItem(int position) {
		try {
			return Data.get(position);
		}catch (Exception e){
			return null;
		}
	}

	/**
	 * Matches on the storage item id, not the inventory row id, and returns the first match or -1.
	 */
	public int getItemPosition(int id) {
		for (int i = 0; i < Data.size(); i++){
			if (Data.get(i).getIdItem() == id){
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
			vi = inflater.inflate(R.layout.item_storage_inventory_itm, null);
		}

		TextView nameTV = vi.findViewById(R.id.reservation_stat_name);
		TextView amountTV = vi.findViewById(R.id.reservation_stat_table);
		TextView datetv = vi.findViewById(R.id.reservation_stat_date);
		LinearLayout linearLayout = vi.findViewById(R.id.lazout);
		InventuraItem inventuraItem = getItem(position);

		nameTV.setText(inventuraItem.getName());

		// "-1" marks an item whose real amount has not been counted yet
		if (!inventuraItem.getAmountReal().toString().equals("-1")){
			amountTV.setText(inventuraItem.getAmountReal().toString());
		} else {
			amountTV.setText("");
		}

		// Binding in this mode writes to storage: an uncounted item is set to zero and saved
		// before it is shown, so later binds and reloads see zero.
		if (StorageInventoryItemActivity.isShowRealAmount()) {
			if (inventuraItem.getAmountReal().toString().equals("-1")) {
				inventuraItem.setAmountReal(BigDecimal.ZERO);
				AppStorage.InventoryItemHandler.createOrUpdate(inventuraItem);
			}
			amountTV.setText(inventuraItem.getAmountReal().toString() + " - " + inventuraItem.getAmountOld().toString());

			// Counted minus previous: counted 7 and previous 5 give 2, shown as 7 - 5 on a green
			// row; counted 3 gives -2 and a red row, and counted 5 gives zero and blue.
			BigDecimal differenc = inventuraItem.getAmountReal().subtract(inventuraItem.getAmountOld());

			StorageItem storageItem = AppStorage.StorageItemsHandler.getById(inventuraItem.getIdItem());
			if (storageItem != null) {
				// The second line shows the counted amount with the storage item's unit when that
				// item exists, otherwise the bare amount.
				datetv.setText(inventuraItem.getAmountReal() + " " + storageItem.getUnit());
			} else {
				datetv.setText("" + inventuraItem.getAmountReal());
			}

			if (differenc.compareTo(BigDecimal.ZERO) == 0) {
				linearLayout.setBackgroundColor(App.getColors(R.color.blue_lic_dialog));
			}else if (differenc.compareTo(BigDecimal.ZERO) == 1) {
				linearLayout.setBackgroundColor(App.getColors(R.color.green));
			}else if (differenc.compareTo(BigDecimal.ZERO) == -1) {
				linearLayout.setBackgroundColor(App.getColors(R.color.red));
			} else {
				linearLayout.setBackgroundColor(App.getColors(R.color.white));
			}
		}else{
			// Normal mode: a negative amount, which is how the -1 placeholder appears, gets the
			// blue background, while zero or more stays white.
			if (inventuraItem.getAmountReal().compareTo(BigDecimal.ZERO) >= 0){
				linearLayout.setBackgroundColor(App.getColors(R.color.white));
			}else {
				linearLayout.setBackgroundColor(App.getColors(R.color.blue_lic_dialog));
			}
		}

		return vi;
	}

	@Override
	public void notifyDataSetChanged() {
		// Keeps the current list when storage returns null, then lets the base class notify
		// observers.
		List<InventuraItem> items = AppStorage.InventoryItemHandler.getByInventuraId(StorageInventoryItemActivity.getInventura().getId());
		if(items!=null){
			Data = items;
		}
		super.notifyDataSetChanged();
	}
}
