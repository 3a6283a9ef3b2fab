package cz.fenviren.ecoparkingcz.ui.fragment.settings.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Note;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingFlow;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsExtendedActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsFlow;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The database screens listed behind the "users" header of the settings host: product groups,
 * VAT rates, predefined notes, sections and special prices, each opened by its entry.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseScreensTest {

    private static final int GROUPS = 1;
    private static final int VATS = 2;
    private static final int NOTES = 3;
    private static final int SECTIONS = 4;
    private static final int SPECIAL_PRICES = 5;

    @Before
    public void setUp() {
        ParkingFlow.freshDevice();
        ParkingFlow.login();
    }

    private static AlertDialog add(SettingsExtendedActivity screen, int button) {
        screen.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void groupIsAddedUnderItsSupergroup() {
        SettingsExtendedActivity screen = SettingsFlow.openDatabase(GROUPS);

        AlertDialog dialog = add(screen, R.id.button_add_item);
        ((EditText) dialog.findViewById(R.id.groupName)).setText("Auta");
        ok(dialog);
        Group cars = AppStorage.GroupHandler.getTopGroups().get(0);
        dialog = add(screen, R.id.button_add_item);
        ((EditText) dialog.findViewById(R.id.groupName)).setText("Osobni");
        ((Spinner) dialog.findViewById(R.id.groupSupergroup)).setSelection(1);
        ok(dialog);

        List<Group> sub = AppStorage.GroupHandler.getSubGroups2(cars.getGroupID());
        assertEquals("Osobni", sub.get(0).getName());
        ExpandableListView list = screen.findViewById(R.id.list_expandable);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Auta", ((Group) list.getExpandableListAdapter().getGroup(0)).getName());
    }

    @Test
    public void groupKeepsItsBudget() {
        SettingsExtendedActivity screen = SettingsFlow.openDatabase(GROUPS);

        AlertDialog dialog = add(screen, R.id.button_add_item);
        ((EditText) dialog.findViewById(R.id.groupName)).setText("Auta");
        ((EditText) dialog.findViewById(R.id.groupBudget)).setText("5000");
        ok(dialog);

        assertEquals(0, new BigDecimal(5000).compareTo(AppStorage.GroupHandler.getTopGroups().get(0).getMonthlyBudget()));
    }

    /**
     * A new rate takes the lowest free name; the next dialog offers only the names left.
     */
    @Test
    public void vatRateIsAddedUnderAFreeName() {
        SettingsExtendedActivity screen = SettingsFlow.openDatabase(VATS);

        AlertDialog dialog = add(screen, R.id.add);
        ((Spinner) dialog.findViewById(R.id.spinner_vat_value)).setSelection(21);
        ok(dialog);

        List<VAT> vats = AppStorage.VATHandler.getAll();
        assertEquals(1, vats.size());
        assertEquals("1", vats.get(0).getName());
        assertEquals(0, new BigDecimal(21).compareTo(vats.get(0).getVat()));
        assertEquals(1, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
        dialog = add(screen, R.id.add);
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.spinner_vat_name)).getSelectedItem());
    }

    @Test
    public void noteNeedsTextAndIsEditedInPlace() {
        SettingsExtendedActivity screen = SettingsFlow.openDatabase(NOTES);

        AlertDialog dialog = add(screen, R.id.add);
        ok(dialog);
        assertEquals(screen.getString(R.string.settings_note_error_name), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.noteContent)).setText("Bez cibule");
        ok(dialog);
        ListView list = screen.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(0);
        ShadowLooper.idleMainLooper();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.noteContent)).setText("Bez cesneku");
        ok(dialog);

        List<Note> notes = AppStorage.NoteHandler.getNotes();
        assertEquals(1, notes.size());
        assertEquals("Bez cesneku", notes.get(0).getNote());
    }

    @Test
    public void sectionsStopAtFour() {
        SettingsExtendedActivity screen = SettingsFlow.openDatabase(SECTIONS);
        int existing = AppStorage.SectionHandler.getAll().size();

        for (int i = existing; i < 4; i++) {
            AlertDialog dialog = add(screen, R.id.add);
            ((EditText) dialog.findViewById(R.id.sectionName)).setText("Sekce " + i);
            ok(dialog);
        }
        AlertDialog last = (AlertDialog) ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.add).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(4, AppStorage.SectionHandler.getAll().size());
        assertEquals(screen.getString(R.string.section_only_four), ShadowToast.getTextOfLatestToast());
        assertTrue(last == ShadowDialog.getLatestDialog());
    }

    /**
     * "Discount all" gives every item the typed percentage; the special-price group then lists
     * them, and an item's own dialog changes its percentage.
     */
    @Test
    public void specialPriceForAllItemsAndForOne() {
        AppStorage.PriceListItemHandler.create(new PriceListItem(0, 0, "Hodina", 40, false, 0, "", ""));
        AppStorage.PriceListItemHandler.create(new PriceListItem(0, 0, "Den", 200, false, 0, "", ""));
        SettingsExtendedActivity screen = SettingsFlow.openDatabase(SPECIAL_PRICES);

        screen.findViewById(R.id.itemDiscount).performClick();
        MaterialDialog percent = ParkingFlow.latestDialog();
        percent.getInputEditText().setText("10");
        ParkingFlow.positive(percent);
        for (PriceListItem item : AppStorage.PriceListItemHandler.getAll()) {
            assertTrue(item.isSpecialPriceOn());
            assertEquals(0, BigDecimal.TEN.compareTo(item.getSpecialPrice()));
        }

        screen = SettingsFlow.openDatabase(SPECIAL_PRICES);
        ExpandableListView list = screen.findViewById(R.id.list_expandable);
        int group = list.getExpandableListAdapter().getGroupCount() - 1;
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(group));
        list.expandGroup(group);
        ShadowLooper.idleMainLooper();
        PriceListItem first = (PriceListItem) list.getExpandableListAdapter().getChild(group, 0);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text_item_discount_price)).setText("25");
        ok(dialog);
        assertEquals(0, new BigDecimal(25).compareTo(AppStorage.PriceListItemHandler.getItem(first.getId()).getSpecialPrice()));
        assertFalse(dialog.isShowing());
    }
}
