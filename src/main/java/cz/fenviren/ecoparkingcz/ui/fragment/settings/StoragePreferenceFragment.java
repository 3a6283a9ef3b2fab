package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.preference.PreferenceFragment;

import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

/**
 * Settings of the cloud storage (sklad) module. WebViewActivity asks it which page to show:
 * the storage part of the cloud administration while the cloud storage is bought (or in trial)
 * and switched on, otherwise none, and WebViewActivity then shows its support page.
 */
public class StoragePreferenceFragment extends PreferenceFragment {

    /**
     * Storage section of the cloud administration, the same admin page that
     * CustomersPreferenceFragment opens for the customers section.
     */
    private static final String STORAGE_ADMIN_URL =
            "https://www.pos-cloud.example/cloud/admin.php?category=centralni-modul&subcategory=sklad";

    /**
     * @return page for WebViewActivity, or null when the cloud storage is not in use
     */
    public static String getUrlForView() {
        if (PrefUtils.getStorage() && PrefUtils.isStorage()) {
            return STORAGE_ADMIN_URL;
        }
        return null;
    }
}
