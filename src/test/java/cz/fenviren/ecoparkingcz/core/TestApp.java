package cz.fenviren.ecoparkingcz.core;

import android.provider.Settings;

import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.utils.mPOS.mPOSValuest;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The app as Robolectric starts it for each test (Robolectric takes Test + the manifest's
 * application class by itself): App, with each test beginning as in a new process. Robolectric
 * gives every test fresh preferences and a fresh database, but the app's static handles to them
 * (the cached preferences, the database helper, the caches with the screens' buttons, the terminal's connection, the printer's screen, the till's count of payments and its flags of a logout and of a reservation) outlive the test that made them.
 * A device has an id; Robolectric's has none.
 */
public class TestApp extends App implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        try {
            for (String name : new String[]{"prefs", "sUser"}) {
                Field field = PrefUtils.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field billContext = Printer.class.getDeclaredField("billContext");
            billContext.setAccessible(true);
            billContext.set(null, null);
            Field startWithCheck = ParkingActivity.class.getDeclaredField("startWithCheck");
            startWithCheck.setAccessible(true);
            startWithCheck.set(null, true);
            Field rateCounter = PexesoActivity.class.getDeclaredField("dialogRateCounter");
            rateCounter.setAccessible(true);
            rateCounter.set(null, 0);
            Field reservation = PexesoActivity.class.getDeclaredField("reservation");
            reservation.setAccessible(true);
            reservation.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        PexesoActivity.setCancelButtonClicked();
        AppStorage.reset();
        AppCache.clearCache();
        MyCache.ScreenConfigHandler.dropAllScreens();
        mPOSValuest.setsMPOS(null);
        mPOSValuest.setActivity(null);
        mPOSValuest.setLastTrans(false);
        mPOSValuest.lastAuthcode = null;
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6a7b8");
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
