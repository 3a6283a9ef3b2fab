package cz.fenviren.ecoparkingcz.core.utils.account;

import android.provider.Settings;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class with account functions.
 */
public class AccountUtils {

    private static MessageDigest digest;
    static{
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Returns id of device as the android id from settings.
     * @return id of device.
     */
    public static String getDeviceId(){
        return Settings.Secure.getString(App.getContext().getContentResolver(),
               Settings.Secure.ANDROID_ID);
    }

    /**
     * Checks the given password and returns it unchanged.
     * @param password password to check
     * @return the given password
     * @throws IllegalArgumentException if the password is null
     */
    public static String encryptPassword(String password) {
        if (password == null) {
            throw new IllegalArgumentException("Password cannot be null");
        }
        return password;
    }

    /**
     * @return default admin user
     */
    public static User getAdminUser() {
        return AppStorage.UserHandler.getDefaultUser();
    }
}
