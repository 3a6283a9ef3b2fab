/*
 * Answers licence-tier questions from the stored licence data and loads the limits for the current
 * app type from a JSON asset into a shared LicenceRestrictions. The asset is parsed lazily, in the
 * private constructor, the first time getInstance creates the instance. Afterwards sRestrictions
 * holds the parsed limits. reload drops the instance and builds a new one at once, so the asset is
 * read again for whatever app type is current. The tier checks read the licence data on every call
 * and return false when none is stored. LicenceRestrictions calls isFullVersion() back to lift its
 * limits to UNLIMITED.
 */
package cz.fenviren.ecoparkingcz.core.configuration;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.install.LicenceResponse;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.ReentrantLock;

public class PexesoLicenceRestrictionsUtils {
    public static final String TAG = PexesoLicenceRestrictionsUtils.class.getSimpleName();

    /**
     * Guards only the creation of sInstance. Reads of sRestrictions are not locked.
     */
    private static final ReentrantLock sLock = new ReentrantLock();
    private static Gson sGson = new Gson();
    private static LicenceRestrictions sRestrictions;
    private static PexesoLicenceRestrictionsUtils sInstance;

    /**
     * Double-checked creation. The outer null test skips the lock once an instance exists. The
     * inner test stops a thread that waited on the lock from building a second instance. The
     * instance carries no fields of its own; building it is what fills sRestrictions.
     */
    private static PexesoLicenceRestrictionsUtils getInstance() {
        if (sInstance == null) {
            try {
                sLock.lock();
                if (sInstance == null) {
                    sInstance = new PexesoLicenceRestrictionsUtils();
                }
            } finally {
                sLock.unlock();
            }
        }
        return sInstance;
    }

    public static void reload() {
        sInstance = null;
        getInstance();
    }

    private PexesoLicenceRestrictionsUtils() {
        try {
            // The asset name is the enum constant name of the current app type followed by
            // ".json", so each app type needs its own file in assets.
            InputStream inputStream = App.getContext().getResources().getAssets().open(PrefUtils.getAppType().name() + ".json");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String json = new String(buffer, StandardCharsets.UTF_8);
            App.log(TAG, json);
            // Gson matches JSON keys to the declared field names by default, so the file's keys
            // must be mMaxUsers and mMaxPriceListItems. Keys that are absent leave the int at 0.
            sRestrictions = sGson.fromJson(json, LicenceRestrictions.class);
        } catch (IOException | NullPointerException e) {
            // On an IO failure or a null along the chain the error is only logged, and
            // sRestrictions keeps whatever value it had before.
            App.logE(TAG, e);
        }
    }

    public static boolean isFullVersion(AppType mApp) {
        LicenceResponse licenceData = PrefUtils.getLicenceData();
        return licenceData != null && licenceData.isFullVersion(mApp);
    }

    public static boolean isTrialVersion(AppType mApp) {
        LicenceResponse licenceData = PrefUtils.getLicenceData();
        return licenceData != null && licenceData.isTrialVersion(mApp);
    }

    /**
     * True when licence data exists and the app is either in trial or fully licensed for the given
     * app type.
     */
    public static boolean isAtLeastTrialVersion(AppType mApp) {
        LicenceResponse licenceData = PrefUtils.getLicenceData();
        return licenceData != null && (licenceData.isTrialVersion(mApp) || licenceData.isFullVersion(mApp));
    }

    public static boolean isActive(AppType app) {
        LicenceResponse licenceData = PrefUtils.getLicenceData();
        return licenceData != null && licenceData.isTrialVersion(app);
    }

    /**
     * Same check as the overload, but for the app type stored in preferences; LicenceRestrictions
     * uses this one.
     */
    public static boolean isFullVersion() {
        LicenceResponse licenceData = PrefUtils.getLicenceData();
        return licenceData != null && licenceData.isFullVersion(PrefUtils.getAppType());
    }

    /**
     * getInstance ensures the asset has been parsed before the limit is read. In the full version
     * the limit returned is UNLIMITED.
     */
    public static int getMaxPriceListItems() {
        getInstance();
        return sRestrictions.getMaxPriceListItems();
    }

    public static boolean hasFullModule(LicenceResponse.AppModule module) {
        PrefUtils.getLicenceData();
        return PrefUtils.getBackupModule();
    }

    /**
     * True when the module is either fully available or in trial.
     */
    public static boolean isAtLeastTrialVersion(LicenceResponse.AppModule module) {
        return hasFullModule(module) || hasTrialModule(module);
    }

    /**
     * False when no licence data is stored; otherwise the licence decides for this module.
     */
    private static boolean hasTrialModule(LicenceResponse.AppModule module) {
        LicenceResponse licenceData = PrefUtils.getLicenceData();
        return licenceData != null && licenceData.isTrialVersion(module);
    }
}
