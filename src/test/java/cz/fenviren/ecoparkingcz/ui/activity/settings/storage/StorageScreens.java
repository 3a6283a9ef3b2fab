package cz.fenviren.ecoparkingcz.ui.activity.settings.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.StorageLocalFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;

/**
 * Test helper: the local storage screen of the settings host, the storage screens it starts, and
 * the dialogs of those screens worked as a user works them.
 */
final class StorageScreens {

    private StorageScreens() {
    }

    static StorageLocalFragment openStorageMenu() {
        return SettingsScreens.openHeader(SettingsScreens.openHost(), StorageLocalFragment.class);
    }

    /** Taps the entry of the local storage screen and starts the activity it asks for. */
    static <T extends Activity> T open(String key, Class<T> screen) {
        StorageLocalFragment menu = openStorageMenu();
        SettingsScreens.click(menu, key);
        return started(menu.getActivity(), screen);
    }

    /** Starts the activity that from asked for last, which must be of the class screen. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (MaterialDialog) dialog;
    }

    static void type(MaterialDialog dialog, int id, String text) {
        ((EditText) dialog.getCustomView().findViewById(id)).setText(text);
    }

    static String text(MaterialDialog dialog, int id) {
        return ((EditText) dialog.getCustomView().findViewById(id)).getText().toString();
    }

    static void press(MaterialDialog dialog, DialogAction action) {
        View button = dialog.getActionButton(action);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A storage group as the items screen stores it. */
    static StorageGroup group(String name) {
        StorageGroup group = new StorageGroup();
        group.setName(name);
        AppStorage.StorageGroupsHandler.createOrUpdate(group);
        return group;
    }

    /** A storage item as the items screen stores it, with its stock. */
    static StorageItem item(StorageGroup group, String name, String unit, String amount) {
        if (AppStorage.VATHandler.getAll().isEmpty()) {
            VAT vat = new VAT();
            vat.setName("21");
            vat.setVat(new BigDecimal("21"));
            AppStorage.VATHandler.createOrUpdate(vat);
        }
        StorageItem item = new StorageItem();
        item.setName(name);
        item.setPlu(String.valueOf(AppStorage.StorageItemsHandler.getAll().size() + 1));
        item.setUnit(unit);
        item.setAmount(new BigDecimal(amount));
        item.setIdStorageGroup(group.getId());
        item.setIdVat(AppStorage.VATHandler.getAll().get(0).getId());
        AppStorage.StorageItemsHandler.createOrUpdate(item);
        return item;
    }

    static BigDecimal stock(StorageItem item) {
        return AppStorage.StorageItemsHandler.getById(item.getId()).getAmount();
    }
}
