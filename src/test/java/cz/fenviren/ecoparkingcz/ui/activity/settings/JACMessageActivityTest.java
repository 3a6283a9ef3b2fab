package cz.fenviren.ecoparkingcz.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.MessageEntity;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACMessageEditDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.JACSettingPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The canned messages of JAC: opened from the JAC settings, a message typed in the edit dialog is
 * stored and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class JACMessageActivityTest {

    @Test
    public void aTypedMessageIsStoredAndListed() {
        SettingsOldActivity host = SettingsScreens.openHost();
        JACSettingPreferences jac = SettingsScreens.openHeader(host, JACSettingPreferences.class);
        SettingsScreens.click(jac, "jac_message");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(JACMessageActivity.class.getName(), started.getComponent().getClassName());
        JACMessageActivity messages = Robolectric.buildActivity(JACMessageActivity.class, started).setup().get();

        messages.findViewById(R.id.jac_message_add).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = JACMessageEditDialog.matdit;
        ((EditText) dialog.findViewById(R.id.from_table)).setText("  Your meal is on its way ");
        ((CheckBox) dialog.findViewById(R.id.user)).setChecked(true);
        dialog.findViewById(R.id.accept).performClick();
        ShadowLooper.idleMainLooper();

        List<MessageEntity> stored = AppStorage.JACMessageHandler.getMessage();
        assertEquals(1, stored.size());
        assertEquals("Your meal is on its way", stored.get(0).getMessage());
        assertTrue(stored.get(0).isActive());
        assertEquals(1, AppStorage.JACMessageHandler.getMessageActiveUser(true).size());
        assertFalse(dialog.isShowing());

        RecyclerView list = messages.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 800, 1200);
        assertEquals("Your meal is on its way", ((TextView) list.getChildAt(0).findViewById(R.id.jac_message_text)).getText().toString());
    }
}
