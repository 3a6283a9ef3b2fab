/*
 * Builds and runs the print settings screen. It loads the preference XML, appends the printer
 * kinds this device supports to the two printer-type lists, and wires click and change listeners
 * that open chooser dialogs, store choices through PrefUtils and start test prints. Which
 * preferences are enabled follows the stored ESC mode and printer type for bills and for orders,
 * and resolveSettings recomputes this after loading and after each relevant change. Static fields
 * hold the open charset dialog, the two Bluetooth lists, the names shown by the search dialog and
 * a flag that tells that dialog whether a pick belongs to bills or orders. PrinterLicenseTask
 * checks network printers by looking up a MAC address off the UI thread and reporting the outcome
 * as a toast.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.print.PrinterType;
import cz.fenviren.ecoparkingcz.core.print.PrinterUtils;
import cz.fenviren.ecoparkingcz.core.print.service.BluetoothPrinterService;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterLicenseAPI;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterService;
import cz.fenviren.ecoparkingcz.core.print.service.Stars.PrintStarServices;
import cz.fenviren.ecoparkingcz.core.print.service.USBPrinterService;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.TypePrint;
import cz.fenviren.ecoparkingcz.ui.activity.settings.PrintOrdersBillPrineterSettings;
import cz.fenviren.ecoparkingcz.ui.activity.settings.PrintOrdersSettings;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.CharsetAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.USBAdapter;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.PrintLogoChooserDialog;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the shared-preference listener and as the charset and USB chooser callback. Those
 * callbacks act on static fields that onCreate sets, so they assume onCreate has already run.
 */
public class PrintPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, CharsetAdapter.CharsetAdapterListener, USBAdapter.USBChooserListener {

    /**
     * Read only by onUSBChoosed, which parses index 1 and index 0 as integers. It must hold at
     * least two numeric strings before a granted permission arrives, otherwise that call throws.
     */
    public static String[] aa;
    /**
     * Static so that onTouchItem can refresh the summary after a charset is picked.
     */
    static Preference charsets;
    /**
     * The charset chooser that is currently open; onTouchItem dismisses it and then clears the
     * field.
     */
    static MaterialDialog charsetDialog;
    /**
     * Tells the search dialog where to store the picked address: true for bills, false for orders.
     * It starts as true, so the search started from onCreate stores a bill address.
     */
    private static boolean billPrinter = true;
    /**
     * Entries shown by the search dialog; each is cut at its parentheses to get the address that
     * is stored.
     */
    static String[] array;
    /**
     * Bluetooth printer lists for orders and bills, kept static so the shared-preference callback
     * can enable or disable them.
     */
    private static ListPreference btOrder, btBillr;
    /**
     * Its summary shows the stored code page and is refreshed after each accepted input.
     */
    Preference codePage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       PrefUtils.setSizeOrder(PrefUtils.getSizeOrder());

        // getActionBar() returns null when the activity has no action bar. The catch then skips
        // the rest of the styling, including setTheme, and the screen still loads.
        try{
            getActivity().getActionBar().setIcon(R.drawable.new_0022);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

            getActivity().getActionBar().setTitle(Html.fromHtml("<font color=\"white\">"+ getString(R.string.preferences_print) + "</font>"));

            getActivity().setTheme(R.style.PreferencesThemeOld);
        }catch (Exception e){

        }

        // Must run before every findPreference call below, since those look up keys defined in
        // this XML.
        addPreferencesFromResource(R.xml.prefs_print);

        Preference usbUltras = findPreference("usb_ultra");
        // Lists the devices from USBPrinterService in a dialog that has only a cancel button.
        // Returning false reports the click as not consumed.
        usbUltras.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                USBAdapter adapter = new USBAdapter(SettingsOldActivity.getContext(), new USBPrinterService().getDeviceList());
                new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.preferences_choose_charset)
                        .adapter(adapter, new LinearLayoutManager(SettingsOldActivity.getContext()))
                        .negativeText(R.string.cancel)
                        .negativeColorRes(R.color.parking_accent)
                        .positiveColorRes(R.color.black)
                        .neutralColorRes(R.color.black)
                        .show();
                return false;

            }
        });

        charsets = findPreference("charsets");
        charsets.setSummary(PrefUtils.getCharset());
        // The chooser is built from the R.array.charsets resource. The dialog is kept in
        // charsetDialog so that onTouchItem can close it after a pick.
        charsets.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Charset.availableCharsets().keySet();

                String[] list = SettingsOldActivity.getContext().getResources().getStringArray(R.array.charsets);

                CharsetAdapter adapter = new CharsetAdapter(SettingsOldActivity.getContext(), Arrays.asList(list));
                charsetDialog = new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.preferences_choose_charset)
                        .negativeColorRes(R.color.parking_accent)
                        .positiveColorRes(R.color.black)
                        .neutralColorRes(R.color.black)
                        .widgetColorRes(R.color.parking_accent)
                        .adapter(adapter, new LinearLayoutManager(SettingsOldActivity.getContext()))
                        .negativeText(R.string.cancel)
                        .build();
                charsetDialog.show();
                return false;
            }
        });


        codePage = findPreference("codepage");
        codePage.setSummary("" + PrefUtils.getCodePage());
        // Opens a numeric input prefilled with the stored code page; the false third argument to
        // input() disallows empty input.
        codePage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.preferences_code_page)
                        .negativeColorRes(R.color.parking_accent)
                        .positiveColorRes(R.color.parking_accent)
                        .neutralColorRes(R.color.black)
                        .widgetColorRes(R.color.parking_accent)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .input("", "" + PrefUtils.getCodePage(), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                                int value;
                                try {
                                    // Whitespace is trimmed before parsing, so " 37 " stores 37.
                                    // Text that still isn't a number returns without storing,
                                    // which leaves the old value and summary in place.
                                    value = Integer.parseInt(charSequence.toString().trim());
                                    // Values above 124 are capped, so 200 is stored as 124.
                                    // Smaller values, including signed ones the parser accepts,
                                    // are stored as typed.
                                    if (value > 124) {
                                        value = 124;
                                    }
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                PrefUtils.setCodePage(value);
                                // The summary is read back from PrefUtils, so it shows what was
                                // stored, for example 124 after typing 200.
                                codePage.setSummary("" + PrefUtils.getCodePage());
                            }
                        }).show();
                return true;
            }
        });


        // Entries and values both come from getSSIDList2, so the stored value equals the name
        // shown.
        btOrder = (ListPreference) findPreference("pref_bt_order");
        btOrder.setEntries(BluetoothPrinterService.getSSIDList2());
        btOrder.setEntryValues(BluetoothPrinterService.getSSIDList2());

        // Only enables the list here. It is disabled further down when isOrderEscEpson() is false,
        // and resolveSettings adjusts it again.
        if (PrefUtils.getPrinterTypeOrders() == PrinterType.BLUETOOTH) {
            btOrder.setEnabled(true);
        }

        btBillr = (ListPreference) findPreference("pref_bt_print");
        // When isBillEscEpson() is true, the bill list is filled with device names at once.
        // Otherwise a SearchTask with the "BT:" prefix shows its own chooser, and billPrinter's
        // default of true routes the pick to the bill address.
        if (PrefUtils.isBillEscEpson()) {
            btBillr.setEntries(BluetoothPrinterService.getSSIDList2());
            btBillr.setEntryValues(BluetoothPrinterService.getSSIDList2());
        } else {
            new SearchTask().execute("BT:");
        }


        if (PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH) {
            btBillr.setEnabled(true);
        }

        btBillr.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // With isBillEscEpson() true, the picked name is stored as is. Otherwise the value
                // must contain "(", because the split below needs a second element and throws
                // without one.
                if (PrefUtils.isBillEscEpson()) {
                    PrefUtils.setBtNameBill(newValue.toString());
                } else {
                    // keep only the part between the parentheses
                    String address = newValue.toString().replace("(", "dfjstngjsugns");
                    // Replacing "(" with a marker and splitting on it yields the text after the
                    // first "("; then ")" is removed. For example, "Printer (BT:00:11:22)" becomes
                    // "BT:00:11:22".
                    address = address.split("dfjstngjsugns")[1].replace(")", "");
                    PrefUtils.setBtNameBill(address);
                    // Once the address is stored, a test print runs at once through
                    // PrintStarServices, with the settings activity as its context.
                    new PrintStarServices().printCheck((SettingsOldActivity) SettingsOldActivity.getContext());
                }
                // Returning true also lets the ListPreference persist the raw selected value
                // alongside setBtNameBill.
                return true;
            }
        });

        btOrder.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Same parsing as for bills, but orders start no test print.
                if (PrefUtils.isOrderEscEpson()) {
                    PrefUtils.setBtNameOrder(newValue.toString());
                } else {
                    String address = newValue.toString().replace("(", "dfjstngjsugns");
                    address = address.split("dfjstngjsugns")[1].replace(")", "");
                    PrefUtils.setBtNameOrder(address);
                }
                return true;
            }
        });

        // Computed once. The USB entry is appended to both type lists only when
        // checkIfUSBIsConnected() returns false.
        boolean noUSB = !(new USBPrinterService().checkIfUSBIsConnected());

        // Appended entries follow the XML entries in the order of these checks. The
        // brand-and-model match and App.isT1() both map to CITAQV1, each with a different label.
        ListPreference billPrinterType = (ListPreference) findPreference(PrefUtils.PRINT_TYPE_BILLS);
        if (Build.BRAND.equals("SUNMI") && Build.MODEL.contains("V1")) {
            addPrinter(billPrinterType, R.string.citaqv1, PrinterType.CITAQV1);
        }
        if (App.isT1()) {
            addPrinter(billPrinterType, R.string.print_on_pos, PrinterType.CITAQV1);
        }
        if (PrinterUtils.isPoynt()) {
            addPrinter(billPrinterType, R.string.print_on_pos, PrinterType.POYNT);
        }
        if (PrinterUtils.isWintec()) {
            addPrinter(billPrinterType, R.string.print_on_pos, PrinterType.WINTEC);
        }
        if (PrinterUtils.hasBlueTooth()) {
            addPrinter(billPrinterType, R.string.print_bluetooth, PrinterType.BLUETOOTH);
        }
        if (noUSB) {
            addPrinter(billPrinterType, R.string.USB_printer, PrinterType.USB);
        }

        // The order list gets the same options as the bill list, minus the T1 and Poynt entries.
        ListPreference kitchenPrinterType = (ListPreference) findPreference(PrefUtils.PRINT_TYPE_ORDERS);
        if (Build.BRAND.equals("SUNMI") && Build.MODEL.contains("V1")) {
            addPrinter(kitchenPrinterType, R.string.citaqv1, PrinterType.CITAQV1);
        }
        if (PrinterUtils.isWintec()) {
            addPrinter(kitchenPrinterType, R.string.print_on_pos, PrinterType.WINTEC);
        }
        if (PrinterUtils.hasBlueTooth()) {
            addPrinter(kitchenPrinterType, R.string.print_bluetooth, PrinterType.BLUETOOTH);
        }
        if (noUSB) {
            addPrinter(kitchenPrinterType, R.string.USB_printer, PrinterType.USB);
        }

        Preference print_groups_pick = findPreference(PrefUtils.PRINT_GROUPS_PICK);
        // Opens the per-group order printing settings in a separate activity.
        print_groups_pick.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), PrintOrdersSettings.class);
                startActivity(intent);
                return true;
            }
        });
        Preference test_print_orders_bill = findPreference("pref_print_orders_groups_bill_printer");
        // Opens the activity for printing order groups on the bill printer.
        test_print_orders_bill.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), PrintOrdersBillPrineterSettings.class);
                startActivity(intent);
                return true;
            }
        });

        // Runs once the type lists and Bluetooth lists exist, so the enable states match the
        // stored settings before the ESC checks further down adjust them again.
        resolveSettings();

        Preference test_print_bill = findPreference(PrefUtils.PRINT_TEST_BILLS);
        // The print type is set to BILL first. This is the same flag PrinterLicenseTask reads to
        // choose its fallback printer.
        test_print_bill.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PrefUtils.setPrintType(TypePrint.BILL);
                PrinterService bpu = PrinterFactory.forBills();
                // A null service means no bill printer is chosen, so only a toast is shown.
                if (bpu == null) {
                    Toast.makeText(getActivity(), R.string.error_no_printer_chosen, Toast.LENGTH_SHORT).show();
                } else {
                    // With fiscal printing on, only the single fiscal type compared here prints,
                    // through a static example print. Other fiscal types print nothing from this
                    // button.
                    if (PrefUtils.isFiskal()) {
                        if ("BOWA".equals(PrefUtils.getFiskalType())) {
                            new BluetoothPrinterService();
                            BluetoothPrinterService.printExample();
                        }
                    } else {
                        bpu.printCheck(getActivity());
                    }
                }
                return true;
            }
        });

        Preference pref_print_bills_ip = findPreference(PrefUtils.PRINT_BILLS_IP);
        pref_print_bills_ip.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String ip = (String) newValue;
                if (ip != null && ip.length() >= 7) {
                    PrefUtils.setPrintBillsIP(ip);
                    PrefUtils.setPrintType(TypePrint.BILL);
                    new PrinterLicenseTask(ip, PrefUtils.getPrinterTypeBills()).execute();
                }
                // Returning false stops the preference from persisting newValue itself. The
                // address is kept only through setPrintBillsIP, so rejected input changes nothing.
                return false;
            }
        });

        Preference pref_print_orders_ip = findPreference(PrefUtils.PRINT_ORDERS_IP);
        // Same length check and storage as for the bill address, but the print type is set to
        // ORDERS before validation.
        pref_print_orders_ip.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String ip = (String) newValue;
                if (ip != null && ip.length() >= 7) {
                    PrefUtils.setPrintOrdersIP(ip);
                    PrefUtils.setPrintType(TypePrint.ORDERS);
                    new PrinterLicenseTask(ip, PrefUtils.getPrinterTypeBills()).execute();
                }
                return false;
            }
        });

        Preference test_print_orders = findPreference(PrefUtils.PRINT_TEST_ORDERS);
        // Sets the print type to ORDERS, then test-prints on the factory's order printer, or shows
        // a toast when none is chosen.
        test_print_orders.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                PrefUtils.setPrintType(TypePrint.ORDERS);
                PrinterService bpu = PrinterFactory.forOrders();
                if (bpu == null) {
                    Toast.makeText(getActivity(), R.string.error_no_printer_chosen, Toast.LENGTH_SHORT).show();
                } else {
                    bpu.printCheck(getActivity());
                }
                return true;
            }
        });

        Preference test_print_logo_path = findPreference(PrefUtils.PRINT_LOGO_PATH);
        // Logo selection happens in a dialog fragment tagged "LOGO_CHOOSER".
        test_print_logo_path.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new PrintLogoChooserDialog(getActivity()).show(getFragmentManager(), "LOGO_CHOOSER");
                return true;
            }
        });

        // The order-printer preferences are taken off the screen one by one. findPreference
        // returns null for a key not on the screen, and each removal sits in its own try so one
        // failure doesn't stop the rest; only the last catch logs.
        try {
            getPreferenceScreen().removePreference(findPreference("velikost_order"));
        } catch (Exception e) {
        }
        try {
            getPreferenceScreen().removePreference(findPreference("pref_print_orders"));
        } catch (Exception e) {
        }
        try {
            getPreferenceScreen().removePreference(findPreference("cut_order"));
        } catch (Exception e) {
        }
        try {
            getPreferenceScreen().removePreference(findPreference("odsazeni_order"));
        } catch (Exception e) {
        }
        try {
            getPreferenceScreen().removePreference(findPreference("sirka_order"));
        } catch (Exception e) {
        }
        try {
            getPreferenceScreen().removePreference(findPreference("pref_print_orders_category"));
        } catch (Exception e) {
        }
        try {
            getPreferenceScreen().removePreference(findPreference("pref_order_esc"));
        } catch (Exception e) {
        }
        try {
            getPreferenceScreen().removePreference(findPreference("pref_print_printer_type_orders"));
        } catch (Exception e) {
        }
        try {
            getPreferenceScreen().removePreference(findPreference("pref_bt_order"));
        } catch (Exception e) {
        }
        try {
            getPreferenceScreen().removePreference(findPreference("pref_print_orders_ip"));
        } catch (Exception e) {
        }
        try {
            getPreferenceScreen().removePreference(findPreference("pref_print_orders_validate"));
        } catch (Exception e) {
        }
        try {
            getPreferenceScreen().removePreference(findPreference("pref_print_orders_groups"));
        } catch (Exception e) {
        }
        try {
            getPreferenceScreen().removePreference(findPreference("pref_print_orders_groups_bill_printer"));
        } catch (Exception e) {
        }
        try {
            getPreferenceScreen().removePreference(findPreference("pref_print_orders_print_twice"));
        } catch (Exception e) {
        }
        try {
            getPreferenceScreen().removePreference(findPreference("pref_print_orders_test"));
        } catch (Exception e) {
        }
        try {
            getPreferenceScreen().removePreference(findPreference("pref_print_orders"));
        } catch (Exception e) {
            App.logE(e);
        }

        ((CheckBoxPreference) findPreference("pref_bill_esc21")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Stores the flag, then rechecks enable states only when the flag ends up off.
                // Returning true lets the checkbox keep its own value as well.
                PrefUtils.setBillEsc((boolean) newValue);
                if (!PrefUtils.getBillEsc()) {
                    resolveSettings();
                }
                return true;
            }
        });

        // This key was removed from the screen above, so findPreference can return null here. The
        // try absorbs the resulting exception, and no listener is set in that case.
        try {
            ((ListPreference) findPreference("pref_order_esc")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning false leaves persistence to setOrderEsc. When isOrderEscEpson() is
                    // true, enable states are recomputed; otherwise the order Bluetooth, IP and
                    // validation entries are turned off.
                    PrefUtils.setOrderEsc((String) newValue);
                    if (PrefUtils.isOrderEscEpson()) {
                        resolveSettings();
                    } else {
                        btOrder.setEnabled(false);
                        findPreference(PrefUtils.PRINT_ORDERS_IP).setEnabled(false);
                        findPreference(PrefUtils.PRINT_VALIDATE_ORDERS).setEnabled(false);
                    }
                    return false;
                }
            });
        } catch (Exception e) {
        }

        // One try covers both blocks, so an exception in the order part also skips the bill part.
        try {

            if (PrefUtils.isOrderEscEpson()) {
                resolveSettings();
            } else {
                btOrder.setEnabled(false);
                findPreference(PrefUtils.PRINT_ORDERS_IP).setEnabled(false);
                findPreference(PrefUtils.PRINT_VALIDATE_ORDERS).setEnabled(false);

            }

            // When isBillEscEpson() is false, bills use the search dialog instead, so the bill
            // Bluetooth list, IP and validation entries are disabled.
            if (PrefUtils.isBillEscEpson()) {
                resolveSettings();
            } else {
                btBillr.setEnabled(false);
                findPreference(PrefUtils.PRINT_BILLS_IP).setEnabled(false);
                findPreference(PrefUtils.PRINT_VALIDATE_BILLS).setEnabled(false);

            }
        } catch (Exception e) {
        }

        // On V1 devices the bill cut option is disabled.
        if (App.isV1()) {
            findPreference("cut_bill").setEnabled(false);
        }
    }

    @Override
    public void onTouchItem(int pos, String item) {
        // Called when a charset row is picked. It stores the charset, shows it as the summary,
        // then closes the dialog; the try absorbs a failure such as a null dialog, and the field
        // is cleared either way.
        PrefUtils.setCharset(item);
        charsets.setSummary(PrefUtils.getCharset());
        try {
            charsetDialog.dismiss();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        charsetDialog = null;
    }

    @Override
    public void onUSBChoosed(int pos, UsbDevice usbDeviceItem) {
        USBPrinterService usbPrinterService = new USBPrinterService();
        // The permission result decides the outcome: 0 shows "refused", and 1 shows "granted" and
        // stores vendor and product ids from aa[1] and aa[0]. Any other value does nothing.
        int permImage = usbPrinterService.hasConnectionPermition(SettingsOldActivity.getContext(),usbDeviceItem);
        switch (permImage) {
            case 0:
                Toast.makeText(App.getContext(), R.string.refused, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(App.getContext(), R.string.permission_garanted, Toast.LENGTH_SHORT).show();
                PrefUtils.setVendorId(Integer.parseInt(aa[1]));
                PrefUtils.setProductID(Integer.parseInt(aa[0]));
                break;
        }
    }

    @Override
    public void onResume() {
        // Registered before super.onResume and unregistered in onPause, so preference changes are
        // handled only while the screen is in front.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        super.onResume();
        // Clears the parent view's padding so the preference list fills its container.
        if (getView() != null) {
            View parent;
            if ((parent = (View) getView().getParent()) != null) {
                parent.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Sets enable states for bill and order preferences from the stored ESC mode and printer type.
     * A kind whose isBillEscEpson() or isOrderEscEpson() is false is left untouched, and the
     * Bluetooth list is only ever enabled here, never disabled. Each lookup has its own try
     * because findPreference returns null for keys removed from the screen.
     */
    private void resolveSettings() {
        if (PrefUtils.isBillEscEpson()) {
            if (PrinterType.BLUETOOTH.equals(PrefUtils.getPrinterTypeBills())) {
                try {
                    findPreference("pref_bt_print").setEnabled(true);
                } catch (Exception e) {
                }
            }
            // ETHERNET enables the IP field and validation, and any other type disables both. For
            // example, switching from ETHERNET to BLUETOOTH greys out the IP field.
            if (PrinterType.ETHERNET.equals(PrefUtils.getPrinterTypeBills())) {
                try {
                    findPreference(PrefUtils.PRINT_BILLS_IP).setEnabled(true);
                } catch (Exception e) {
                }
                try {
                    findPreference(PrefUtils.PRINT_VALIDATE_BILLS).setEnabled(true);
                } catch (Exception e) {
                }
            } else {
                try {
                    findPreference(PrefUtils.PRINT_BILLS_IP).setEnabled(false);
                } catch (Exception e) {
                }
                try {
                    findPreference(PrefUtils.PRINT_VALIDATE_BILLS).setEnabled(false);
                } catch (Exception e) {
                }
            }
            // A MAIN_CASH_MACHINE bill printer disables logo, header, footer and test print.
            // Print-twice stays enabled in both branches.
            if (PrinterType.MAIN_CASH_MACHINE.equals(PrefUtils.getPrinterTypeBills())) {
                try {
                    findPreference(PrefUtils.PRINT_LOGO_BILL).setEnabled(false);
                } catch (Exception e) {
                }
                try {
                    findPreference(PrefUtils.PRINT_HEADER).setEnabled(false);
                } catch (Exception e) {
                }
                try {
                    findPreference(PrefUtils.PRINT_FOOTER).setEnabled(false);
                } catch (Exception e) {
                }
                try {
                    findPreference(PrefUtils.PRINT_TWICE_BILL).setEnabled(true);
                } catch (Exception e) {
                }
                try {
                    findPreference(PrefUtils.PRINT_TEST_BILLS).setEnabled(false);
                } catch (Exception e) {
                }
            } else {
                try {
                    findPreference(PrefUtils.PRINT_LOGO_BILL).setEnabled(true);
                } catch (Exception e) {
                }
                try {
                    findPreference(PrefUtils.PRINT_HEADER).setEnabled(true);
                } catch (Exception e) {
                }
                try {
                    findPreference(PrefUtils.PRINT_FOOTER).setEnabled(true);
                } catch (Exception e) {
                }
                try {
                    findPreference(PrefUtils.PRINT_TWICE_BILL).setEnabled(true);
                } catch (Exception e) {
                }
                try {
                    findPreference(PrefUtils.PRINT_TEST_BILLS).setEnabled(true);
                } catch (Exception e) {
                }

            }

        }

        if (PrefUtils.isOrderEscEpson()) {
            if (PrinterType.BLUETOOTH.equals(PrefUtils.getPrinterTypeOrders())) {
                try {
                    findPreference("pref_bt_order").setEnabled(true);
                } catch (Exception e) {
                }
            }
            if (PrinterType.ETHERNET.equals(PrefUtils.getPrinterTypeOrders())) {
                try {
                    findPreference(PrefUtils.PRINT_ORDERS_IP).setEnabled(true);
                } catch (Exception e) {
                }
                try {
                    findPreference(PrefUtils.PRINT_VALIDATE_ORDERS).setEnabled(true);
                } catch (Exception e) {
                }
            } else {
                try {
                    findPreference(PrefUtils.PRINT_ORDERS_IP).setEnabled(false);
                } catch (Exception e) {
                }
                try {
                    findPreference(PrefUtils.PRINT_VALIDATE_ORDERS).setEnabled(false);
                } catch (Exception e) {
                }
            }
            // For orders, MAIN_CASH_MACHINE disables test print and group picking, and any other
            // type enables both.
            if (PrinterType.MAIN_CASH_MACHINE.equals(PrefUtils.getPrinterTypeOrders())) {
                try {
                    findPreference(PrefUtils.PRINT_TEST_ORDERS).setEnabled(false);
                } catch (Exception e) {
                }

                try {
                    findPreference(PrefUtils.PRINT_GROUPS_PICK).setEnabled(false);
                } catch (Exception e) {
                }
            } else {
                try {
                    findPreference(PrefUtils.PRINT_GROUPS_PICK).setEnabled(true);
                } catch (Exception e) {
                }
                try {
                    findPreference(PrefUtils.PRINT_TEST_ORDERS).setEnabled(true);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Appends one option: the label goes to the entries and value.name() to the entry values at
     * the same index, so onSharedPreferenceChanged can map the choice back with
     * PrinterType.valueOf. For example, entries [A] with values [X], plus BLUETOOTH, become [A,
     * label] and [X, "BLUETOOTH"].
     */
    private void addPrinter(ListPreference pref, int stringName, PrinterType value) {
        List<CharSequence> names = new ArrayList<CharSequence>();
        // getEntries() must not be null here, because Collections.addAll throws on a null array.
        Collections.addAll(names, pref.getEntries());
        names.add(getString(stringName));
        pref.setEntries(names.toArray(new CharSequence[names.size()]));

        List<CharSequence> values = new ArrayList<CharSequence>();
        Collections.addAll(values, pref.getEntryValues());
        values.add(value.name());
        pref.setEntryValues(values.toArray(new CharSequence[values.size()]));
    }

    /**
     * Works like addPrinter but takes the value as a string and accepts a list with no entries
     * yet. A null array is caught, and the new item then becomes the only entry.
     */
    private void addUSBDevice(ListPreference pref, String stringName, String value) {
        List<CharSequence> names = new ArrayList<CharSequence>();
        try {
            Collections.addAll(names, pref.getEntries());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        names.add(stringName);
        pref.setEntries(names.toArray(new CharSequence[names.size()]));

        List<CharSequence> values = new ArrayList<CharSequence>();
        try {
            Collections.addAll(values, pref.getEntryValues());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        values.add(value);
        pref.setEntryValues(values.toArray(new CharSequence[values.size()]));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Acts only on the two printer-type keys, then runs the fiscal check at the end whatever
        // the key was.
        if (PrefUtils.PRINT_TYPE_BILLS.equals(key) || PrefUtils.PRINT_TYPE_ORDERS.equals(key)) {
            Preference pref = findPreference(key);
            if (pref instanceof ListPreference) {
                // Entry values are enum names, as addPrinter writes them. Upper-casing lets
                // "bluetooth" map to BLUETOOTH, while an unknown name makes valueOf throw.
                PrinterType value = PrinterType.valueOf(((ListPreference) pref).getValue().toUpperCase());
                if (PrefUtils.PRINT_TYPE_BILLS.equals(key)) {
                    // When isBillEscEpson() is true, the new type is stored and the Bluetooth list
                    // follows it. Otherwise a search starts whose prefix comes from the stored
                    // bill type: BLUETOOTH gives "BT:", ETHERNET gives "TCP:", USB gives "USB:",
                    // and other types give null.
                    if (PrefUtils.isBillEscEpson()) {
                        PrefUtils.setPrinterTypeBills(value);
                        if (PrinterType.BLUETOOTH.equals(value)) {
                            btBillr.setEnabled(true);
                        } else {
                            btBillr.setEnabled(false);
                        }
                    } else {
                        // Set before the task starts so its chooser stores the pick as the bill
                        // address.
                        billPrinter = true;
                        String BT = null;
                        switch (PrefUtils.getPrinterTypeBills()) {
                            case BLUETOOTH:
                                BT = "BT:";
                                break;
                            case ETHERNET:
                                BT = "TCP:";
                                break;
                            case USB:
                                BT = "USB:";
                                break;
                        }
                        new SearchTask().execute(BT);
                    }
                }

                if (PrefUtils.PRINT_TYPE_ORDERS.equals(key)) {
                    if (PrefUtils.isOrderEscEpson()) {
                        PrefUtils.setPrinterTypeOrders(value);
                        if (PrinterType.BLUETOOTH.equals(value)) {
                            btOrder.setEnabled(true);
                        } else {
                            btOrder.setEnabled(false);
                        }
                    } else {
                        // False routes the search dialog's pick to the order address; the prefix
                        // comes from the stored order type, as in the bill branch.
                        billPrinter = false;
                        String BT = null;
                        switch (PrefUtils.getPrinterTypeOrders()) {
                            case BLUETOOTH:
                                BT = "BT:";
                                break;
                            case ETHERNET:
                                BT = "TCP:";
                                break;
                            case USB:
                                BT = "USB:";
                                break;
                        }
                        new SearchTask().execute(BT);
                    }
                }
            }
            // Recomputed after either branch so the dependent entries match the new type.
            resolveSettings();
        }

        // With fiscal mode on and the fiscal type compared here, bills are forced to Bluetooth and
        // the type, IP, validation and print-twice entries are disabled.
        if(PrefUtils.isFiskal()) {
          if ("Bowa".equals(PrefUtils.getFiskalType())) {
                PrefUtils.setPrinterTypeBills(PrinterType.BLUETOOTH);
                findPreference(PrefUtils.PRINT_BILLS_IP).setEnabled(false);
                findPreference(PrefUtils.PRINT_VALIDATE_BILLS).setEnabled(false);
                findPreference(PrefUtils.PRINT_TYPE_BILLS).setEnabled(false);
                findPreference(PrefUtils.PRINT_TWICE_BILL).setEnabled(false);
            }
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();

    }

    /**
     * A non-static inner class because it needs getActivity() for test prints and toast strings.
     */
    class PrinterLicenseTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Result codes returned by doInBackground and compared with equals in onPostExecute.
         */
        private final Integer BAD_IP = 0;
        private final Integer NOT_VALID = 1;
        private final Integer ERROR_CONNECT = 2;
        private final Integer OKAY = 3;
        private final Integer ALREADY_LOCAL = 4;
        private final Integer CHECK_PRINTER = 5;

        private String mIp;
        private PrinterType mType;

        /**
         * The address just entered and the printer type the caller passes in.
         */
        public PrinterLicenseTask(String ip, PrinterType type) {
            mIp = ip;
            mType = type;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // An empty address for an ETHERNET printer fails early, before any network lookup.
            if (mIp.isEmpty() && PrinterType.ETHERNET == mType) return BAD_IP;

            String mac;
            // If the MAC lookup throws, the printer is test-printed instead. The printer is chosen
            // by the stored print type, which the listener set before execute; with no configured
            // printer the result is BAD_IP.
            try {
                mac = PrinterLicenseAPI.getMac(mIp);
            } catch (Exception e) {
                if (PrefUtils.getPrintType() == TypePrint.ORDERS) {
                    PrinterService bpu = PrinterFactory.forOrders();
                    if (bpu != null) {
                        bpu.printCheck(getActivity());
                        return CHECK_PRINTER;
                    }
                } else {
                    PrinterService bpu = PrinterFactory.forBills();
                    if (bpu != null) {
                        bpu.printCheck(getActivity());
                        return CHECK_PRINTER;
                    }
                }

                return BAD_IP;
            }

            // For non-ETHERNET types the MAC is stored for the current print type without any
            // comparison.
            if (PrinterType.ETHERNET != mType) {
                if (PrefUtils.getPrintType() == TypePrint.ORDERS)
                    PrefUtils.setLocalPrinterOrder(mac);
                else
                    PrefUtils.setLocalPrinterPay(mac);

                return OKAY;
            }

            // For ETHERNET, a MAC equal to the stored one returns ALREADY_LOCAL without a write.
            // For example, if "A" is stored, a lookup of "A" returns 4, while a lookup of "B"
            // stores "B" and returns 3.
            if (PrefUtils.getPrintType() == TypePrint.ORDERS) {
                if (PrefUtils.getLocalPrinterOrder().equals(mac)) return ALREADY_LOCAL;
            } else {
                if (PrefUtils.getLocalPrinterPay().equals(mac)) return ALREADY_LOCAL;
            }

            if (PrefUtils.getPrintType() == TypePrint.ORDERS)
                PrefUtils.setLocalPrinterOrder(mac);
            else
                PrefUtils.setLocalPrinterPay(mac);

            return OKAY;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Each code maps to one toast. Any exception, such as getActivity() returning null
            // after the fragment is detached, ends the method without a message.
            try {
                if (result.equals(BAD_IP)) {
                    Toast.makeText(SettingsOldActivity.getContext(), getActivity().getString(R.string.printer_validation_bad_ip), Toast.LENGTH_LONG).show();
                } else if (result.equals(NOT_VALID)) {
                    Toast.makeText(App.getContext(), getActivity().getString(R.string.printer_validation_not_valid), Toast.LENGTH_LONG).show();
                } else if (result.equals(ERROR_CONNECT)) {
                    Toast.makeText(App.getContext(), getActivity().getString(R.string.printer_validation_error_connect), Toast.LENGTH_LONG).show();
                } else if (result.equals(OKAY)) {
                    // If the toast through the application context fails, the OK message is
                    // retried with the settings activity context.
                    try {
                        Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.printer_validation_okay), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Toast.makeText(SettingsOldActivity.getContext(), App.getContext().getResources().getString(R.string.printer_validation_okay), Toast.LENGTH_LONG).show();
                    }

                } else if (result.equals(ALREADY_LOCAL)) {
                    Toast.makeText(App.getContext(), getActivity().getString(R.string.printer_validation_already_local), Toast.LENGTH_LONG).show();
                } else if (result.equals(CHECK_PRINTER)) {
                    Toast.makeText(App.getContext(), getActivity().getString(R.string.check_the_printer), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(App.getContext(), getActivity().getString(R.string.printer_validation_error_connect), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Static, so it reaches the screen only through SettingsOldActivity.getContext() and the
     * static array and billPrinter fields.
     */
    private static class SearchTask extends AsyncTask<String, Void, Void> {

        private MaterialDialog progressDialog;

        /**
         * The progress dialog is built and shown in the constructor. It therefore appears before
         * execute is called, and the task must be created on the UI thread.
         */
        public SearchTask() {
            progressDialog =
                    new MaterialDialog.Builder(SettingsOldActivity.getContext())
                            .progress(true, 100)
                            .progressIndeterminateStyle(false)
                            .negativeColorRes(R.color.parking_accent)
                            .positiveColorRes(R.color.black)
                            .neutralColorRes(R.color.black)
                            .widgetColorRes(R.color.parking_accent)
                            .canceledOnTouchOutside(false)
                            .title(R.string.search)
                            .build();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void avoid) {
            // Dismisses the progress dialog, then offers the static array as a single-choice list
            // with the first item preselected.
            progressDialog.dismiss();
            try {
                new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.choose_star_printer)
                        .items(array)
                        .negativeColorRes(R.color.parking_accent)
                        .positiveColorRes(R.color.black)
                        .neutralColorRes(R.color.black)
                        .widgetColorRes(R.color.parking_accent)
                        .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // Takes the text inside the parentheses, as the Bluetooth list
                                // listeners do, and stores it for bills or orders according to
                                // billPrinter.
                                String s = array[which].replace("(", "dfjstngjsugns");
                                String address = s.split("dfjstngjsugns")[1].replace(")", "");
                                if (billPrinter)
                                    PrefUtils.setBtNameBill(address);
                                else
                                    PrefUtils.setBtNameOrder(address);
                                return false;
                            }
                        })
                        .show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(String... params) {
            return null;
        }
    }
}
