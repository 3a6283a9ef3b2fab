package cz.fenviren.ecoparkingcz.core.backup;

import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's preferences as they go into a backup: every stored key with its value, except the
 * licence key and the device id, which never leave the device (PrefUtils.getAll). Restored by
 * PrefUtils.loadFromBackup. Serializable, so it can also be handed to another app in an intent.
 */
public class ExportedPreferences implements Serializable {

    private Map<String, Object> mPreferences = new HashMap<>();

    /**
     * Replaces the held values with the preferences stored now.
     */
    public void load() {
        mPreferences = new HashMap<String, Object>(PrefUtils.getAll());
    }

    /**
     * Never null; empty until load() or a backup file filled it.
     */
    public Map<String, Object> getPreferences() {
        if (mPreferences == null) {
            mPreferences = new HashMap<>();
        }
        return mPreferences;
    }
}
