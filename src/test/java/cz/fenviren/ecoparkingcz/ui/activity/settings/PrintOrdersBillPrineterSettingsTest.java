package cz.fenviren.ecoparkingcz.ui.activity.settings;

import static cz.fenviren.ecoparkingcz.DeviceTests.openSettings;
import static cz.fenviren.ecoparkingcz.DeviceTests.shownScreen;
import static cz.fenviren.ecoparkingcz.DeviceTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.view.View;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.PrintPreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * From the printer screen the groups printed on the bill printer are picked; a tap on a
 * group's row stores the choice on the group, a second tap takes it back.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintOrdersBillPrineterSettingsTest {

    @Test
    public void tappedGroupIsRoutedToTheBillPrinter() throws Exception {
        Group drinks = new Group("Nápoje", -1, PrefUtils.getAppType());
        AppStorage.get().getGroupDao().create(drinks);
        SettingsOldActivity settings = openSettings(PrintPreferenceFragment.class);

        tap(shownScreen(settings, PrintPreferenceFragment.class), "pref_print_orders_groups_bill_printer");
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrintOrdersBillPrineterSettings.class.getName(), started.getComponent().getClassName());
        PrintOrdersBillPrineterSettings groups = Robolectric.buildActivity(PrintOrdersBillPrineterSettings.class, started).setup().get();

        ListView list = groups.findViewById(R.id.menuList);
        View row = list.getAdapter().getView(0, null, list);
        assertFalse(((CheckBox) row.findViewById(R.id.groupPrintCheckbox)).isChecked());
        row.performClick();
        assertTrue(((CheckBox) row.findViewById(R.id.groupPrintCheckbox)).isChecked());
        assertTrue(AppStorage.GroupHandler.getGroup(drinks.getGroupID()).ismPrintOnBillPrinter());

        row.performClick();
        assertFalse(AppStorage.GroupHandler.getGroup(drinks.getGroupID()).ismPrintOnBillPrinter());
    }
}
