/*
 * Lists the cache states and entity update events that CacheCallbacks records, each with display
 * text taken either from the app's strings or from a fixed English phrase. Each constant also has
 * one mutable data slot, which every user of that constant shares because enum values are
 * singletons.
 */
package cz.fenviren.ecoparkingcz.core.cache;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;

import java.lang.reflect.Field;

/**
 * Udalost produkovana v cache
 */
public enum CacheEvent {

	UPDATE_STARTED(App.getStr(R.string.notification_update_started)),
	NOT_UPDATED(App.getStr(R.string.notification_not_updated_yet)),
	ABORTED(App.getStr(R.string.error_cache_update_aborted)),
	DONE(App.getStr(R.string.notification_data_mode_updated)),
	BILL_PAID("bill paid"),
	SCREEN_CHANGED("screen changed"),
	BILL_CREATED("bill created"),
	BILL_CHANGED("bill items updated"),
	USERS_UPDATED_(App.getStr(R.string.notification_users_updated)),
	SECTIONS_UPDATED_(App.getStr(R.string.notification_sections_updated)),
	GROUPS_UPDATED_(App.getStr(R.string.notification_groups_updated)),
	VATS_UPDATED_(App.getStr(R.string.notification_vats_updated)),
	PRICE_LIST_ITEMS_UPDATED_(App.getStr(R.string.notification_price_list_items_updated)),
	BILLS_UPDATED_(App.getStr(R.string.notification_bills_updated));


	public static final String ENTITY_UPDATED_SUFFIX = "_UPDATED_";

	public static final int UPDATED_COUNT;

	static {

		int updatedCount = 0;
		// getFields returns the public fields, meaning every constant plus ENTITY_UPDATED_SUFFIX
		// and UPDATED_COUNT, and neither of those two ends in the suffix. So the six ..._UPDATED_
		// constants give UPDATED_COUNT = 6.
		Field[] fields = CacheEvent.class.getFields();
		for (Field f : fields) {

			String fieldName = f.getName();

			if (fieldName.endsWith(ENTITY_UPDATED_SUFFIX)) {

				updatedCount++;
			}
		}

		UPDATED_COUNT = updatedCount;
	}

	private final String mName;

	private Object mData;

	CacheEvent(final String name) {
		mName = name;
	}

	public void setData(final Object data) {
		mData = data;
	}

	public Object getData() {
		return mData;
	}

	/**
	 * Once CacheCallbacks reports a finished update, every constant counts as an end state; before
	 * that, only DONE, ABORTED and NOT_UPDATED do.
	 */
	public boolean isEndState() {
		return CacheCallbacks.isUpdated() || this == CacheEvent.DONE
				|| this == CacheEvent.ABORTED || this == CacheEvent.NOT_UPDATED;
	}

	@Override
	public String toString() {
		return mName;
	}
}
