package cz.fenviren.ecoparkingcz.core.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;

/**
 * Text watcher for password fields. Users log in by their password alone, so two users must not
 * share one: while a password is typed, the field shows an error as soon as the text is the
 * password of an existing user.
 */
public class PasswordWatcher {

    /**
     * Watches editText; when its text matches an existing user's password the field gets an
     * error naming that user, otherwise the error is cleared.
     */
    public static TextWatcher getExistingPasswordTextWatcher(final EditText editText, final Activity activity) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                User existing = password.isEmpty() ? null : AppCache.UserHandler.verifyPassword(password);
                if (existing != null) {
                    String name = existing.getName() == null ? "" : existing.getName();
                    Context context = activity != null ? activity : App.getContext();
                    editText.setError(context.getString(R.string.core_password_already_used, name));
                } else {
                    editText.setError(null);
                }
            }
        };
    }
}
