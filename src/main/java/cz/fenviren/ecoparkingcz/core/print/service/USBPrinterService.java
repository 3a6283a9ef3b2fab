/*
 * Finds a USB receipt printer among the attached devices and prints text on it. It matches devices
 * by vendor and product ID. The static fields `mDevice` and `connection` are shared by every
 * method and the background task. Most lookup methods overwrite `mDevice` as they scan, so only
 * the value set by `createConn` just before printing is used to print. `print` and `BowaTestPrint`
 * pass a newline-joined `StringBuilder` to `PrintingTask`. That task picks a device, claims its
 * interface and streams setup bytes and line text to the first bulk OUT endpoint. It then closes
 * the connection and always runs the follow-up billing and payment checks.
 */
package cz.fenviren.ecoparkingcz.core.print.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarType;
import cz.fenviren.ecoparkingcz.core.print.GPOS.EscCommand;
import cz.fenviren.ecoparkingcz.core.print.GPOS.TscCommand;
import cz.fenviren.ecoparkingcz.core.print.ImagePrinter;
import cz.fenviren.ecoparkingcz.core.print.PaymentTerminal.mPop;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.print.PrinterUtils;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.TypePrint;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class USBPrinterService implements PrinterService {
    private static UsbDevice[] mDevices = new UsbDevice[3];
    /**
     * Text that `serviceConnection` splits on newlines and lays out as label lines.
     */
    String PrintData;

    private static UsbManager mUsbManager;
    /**
     * The device last picked or scanned, shared by all instances. Every lookup method below resets
     * or overwrites it, so read it only right after the call that set it.
     */
    private static UsbDevice mDevice;
    private static PendingIntent mPermissionIntent;
    /**
     * The open device connection, shared between `PrintingTask` and the receiver built in
     * `closeConnection`. It is replaced on each print and closed at the end of each print, on
     * success and on failure.
     */
    static UsbDeviceConnection connection;


    /**
     * Returns true only when the USB manager reports no attached devices at all, and false as soon
     * as any device is present, whatever it is. As a side effect it sets `mDevice` to the map
     * entry under the literal key `deviceName`.
     */
    public boolean checkIfUSBIsConnected() {
        UsbManager usbManager;
        usbManager = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        mDevice = deviceList.get("deviceName");
        if (deviceList.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 1 if permission for the device is already held. Returns 2 after firing a permission
     * request, whose answer arrives later as a broadcast with the action string below, not through
     * this return value. Returns 0 if any call throws, for example on a null device.
     */
    public int hasConnectionPermition(Context context, UsbDevice usbDevice) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        try {
            if (!usbManager.hasPermission(usbDevice)) {


                // Request code 0 with this fixed action, so repeated requests reuse one broadcast
                // intent.
                PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION"), 0);

                usbManager.requestPermission(usbDevice, permissionIntent);
                return 2;
            } else return 1;

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Clears `mDevice`, then copies every attached device into a new list. The order follows the
     * manager's `HashMap` iteration, so callers must not rely on it. An empty list means nothing
     * is attached.
     */
    public List<UsbDevice> getDeviceList() {
        HashMap<String, UsbDevice> deviceList;
        Iterator<UsbDevice> deviceIterator;

        mDevice = null;
        UsbManager usbManager = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);
        deviceList = usbManager.getDeviceList();

        deviceIterator = deviceList.values().iterator();
        List<UsbDevice> devices = new ArrayList<>();
        while (deviceIterator.hasNext()) {
            devices.add(deviceIterator.next());
        }

        return devices;

    }

    /**
     * Returns the first attached device whose vendor and product IDs both match, or null when none
     * match. It also clears `mDevice` and does not set it to the result.
     */
    public UsbDevice getDevice(int vendorID, int productID) {
        mDevice = null;
        UsbManager usbManager;
        Iterator<UsbDevice> deviceIterator;
        usbManager = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList;
        deviceList = usbManager.getDeviceList();
        deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            if (device.getProductId() == productID && device.getVendorId() == vendorID) {
                return device;
            }
        }
        return null;
    }



    /**
     * Chooses the printer for `PrintingTask`: `mDevice` is cleared, then set to the first attached
     * device matching the configured preference pair or one of the listed vendor/product pairs. It
     * stays null when nothing matches. With two matching devices attached, which one wins depends
     * on map iteration order.
     */
    public void createConn() throws Exception, Error {
        UsbManager usbManager;
        Iterator<UsbDevice> deviceIterator;
        mDevice = null;
        usbManager = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList;
        deviceList = usbManager.getDeviceList();
        deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            // the configured device or one of the known vendor/product ID pairs
            if ((device.getVendorId() == PrefUtils.getVendorId() && device.getProductId() == PrefUtils.getProductID())||
                    (device.getVendorId() == 1155 && device.getProductId() == 22336)||
                    (device.getVendorId() == 26728 && device.getProductId() == 512)||
                    (device.getVendorId() == 3034 && device.getProductId() == 46880)||
                    (device.getVendorId() == 1155 && device.getProductId() == 30016)||
                    (device.getVendorId() == 1046 && device.getProductId() == 20497)||
                    (device.getVendorId() == 1208 && device.getProductId() == 3605)||
                    (device.getVendorId() == 4554 && device.getProductId() == 554)||
                    (device.getProductId() == 8196 && device.getVendorId() == 1003)||
                    (device.getVendorId() == 4292 && device.getProductId() == 60016)||
                    (device.getVendorId() == 1208 && device.getProductId() == 3616)||
                    (device.getVendorId() == 1561 && device.getProductId() == 295)||
                    (device.getVendorId() == 38672 && device.getProductId() == 30469)||
                    (device.getProductId() == 3034 && device.getVendorId() == 337) ||
                    (device.getProductId() == 85 && device.getVendorId() == 1137) ||
                    (device.getProductId() == 2 && device.getVendorId() == 7358) ||
                    (device.getProductId() == 26728 && device.getVendorId() == 1280) ||
                    (device.getProductId() == 1280 && device.getVendorId() == 26728) ){
                // Stop at the first match so a later matching device cannot replace it.
                mDevice = device;
                break;
            }
        }
    }

    /**
     * Walks every attached device, setting `mDevice` to each in turn. It stops at the first one
     * matching a listed pair, including the pair marked MPOP. Every unlisted device met before
     * that stop gets a permission request if permission is not yet held. `mDevice` is left on the
     * matched device, or on the last device when none matched.
     */
    public void haveIPermission() {
        HashMap<String, UsbDevice> deviceList;
        UsbManager usbManager = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);
        deviceList = usbManager.getDeviceList();

        mDevice = deviceList.get("deviceName");
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            mDevice = device;
            if (device.getVendorId() == 4292 && device.getProductId() == 60016){
                break;
            }else if(device.getVendorId() == 1305 && device.getProductId() == 23){ // MPOP
                break;
            }else if (device.getVendorId() == 38672 && device.getProductId() == 30469){
                break;
            }else if ((device.getProductId() == 3034 && device.getVendorId() == 337) ||
                       (device.getProductId() == 85 && device.getVendorId() == 1137) ||
                       (device.getProductId() == 2 && device.getVendorId() == 7358) ||
                       (device.getProductId() == 26728 && device.getVendorId() == 1280) ||
                       (device.getProductId() == 1280 && device.getVendorId() == 26728) ){
                break;
            } else {
                // The request uses the shared permission intent held by `PexesoActivity`, so the
                // answer goes to whatever receiver listens for that intent.
                if (!usbManager.hasPermission(mDevice)) {
                    PexesoActivity pexesoActivity = new PexesoActivity();
                    new cz.fenviren.ecoparkingcz.core.print.service.UsbReciever();
                    usbManager.requestPermission(mDevice, PexesoActivity.getmPermissionIntent());
                }
            }
        }
    }

    /**
     * Starts a test print for each attached device whose product ID is 24577 or whose vendor ID is
     * 1027; either ID alone is enough. Two such devices start two prints. `mDevice` ends on the
     * last device scanned.
     */
    public void createConnBowa() {
        HashMap<String, UsbDevice> deviceList;
        UsbManager usbManager = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);
        deviceList = usbManager.getDeviceList();

        mDevice = deviceList.get("deviceName");
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            mDevice = device;
            if (device.getProductId() == 24577 || device.getVendorId() == 1027) {
                BowaTestPrint();
            }
        }
    }

    /**
     * Sends the single test string through `PrintingTask`. That task chooses its device again
     * through `createConn`, so the output goes to whichever device `createConn` matches, not the
     * one found by the caller.
     */
    public void BowaTestPrint() {
        StringBuilder bilder = new StringBuilder();
        bilder.append("F31[1]");
        new PrintingTask().execute(bilder);
    }

    /**
     * Static check for the device pair marked MPOP: returns true on the first attached device with
     * that pair, else false. It also leaves `mDevice` on the last device examined.
     */
    public static boolean isMpop(){
        HashMap<String, UsbDevice> deviceList;
        UsbManager usbManager = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);
        deviceList = usbManager.getDeviceList();

        mDevice = deviceList.get("deviceName");
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            mDevice = device;
            if((device.getVendorId() == 1305 && device.getProductId() == 23)){ // MPOP
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the paper width from the first attached device that matches any listed pair. Unlisted
     * devices are skipped. For example, an attached device with vendor 1305 and product 23 gives
     * `SMALL32`, and one with vendor 4292 and product 60016 gives `BIG48`.
     */
    public PrinterUtils.USBtype checkSizeOfPaper() {
        UsbManager usbManager;
        HashMap<String, UsbDevice> deviceList;
        usbManager = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);
        deviceList = usbManager.getDeviceList();

        mDevice = deviceList.get("deviceName");
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            mDevice = device;
            if ((device.getVendorId() == 4292 && device.getProductId() == 60016) ||
                (device.getVendorId() == 38672 && device.getProductId() == 30469) ||
                (device.getProductId() == 85 && device.getVendorId() == 1137) ||
                (device.getProductId() == 2 && device.getVendorId() == 7358 )) {

                return PrinterUtils.USBtype.BIG48;

            } else if ((device.getVendorId() == 26728 && device.getProductId() == 512) ||
                       (device.getProductId() == 3034 && device.getVendorId() == 337) ||
                       (device.getProductId() == 26728 && device.getVendorId() == 1280) ||
                       (device.getProductId() == 5769  && device.getVendorId() == 2385) ||
                       (device.getProductId() == 1828  && device.getVendorId() == 3034) ||
                       (device.getProductId() == 1280 && device.getVendorId() == 26728)) {

                return PrinterUtils.USBtype.SMALL32;

            }else if(device.getVendorId() == 1305 && device.getProductId() == 23){ // MPOP

                return PrinterUtils.USBtype.SMALL32;

            }else if ((device.getVendorId() == 1003 && device.getProductId() == 8196) ||
                      (device.getVendorId() == 3823 && device.getProductId() == 45312) ||
                      (device.getVendorId() == 1266 && device.getProductId() == 1026) ||
                      (device.getVendorId() == 32903 && device.getProductId() == 2012) ||
                      (device.getVendorId() == 43981 && device.getProductId() == 4660)) {
                return PrinterUtils.USBtype.BIG48;
            }
        }
        // No device attached, or none recognised, falls back to the wide format.
        return PrinterUtils.USBtype.BIG48;
    }

    /**
     * Builds a receiver that, on a device-detached broadcast carrying a device, closes the shared
     * `connection`. It fires for any detached device, not only the printer.
     */
    public void closeConnection(final Context context) {
        BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        connection.close();
                    }
                }
            }
        };
    }


    /**
     * Runs the whole print job off the UI thread. The single argument holds the text, one printed
     * line per newline-separated segment. The catch blocks and the `finally` make sure a failed
     * transfer still closes the connection and that the billing and payment steps run whatever the
     * outcome.
     */
    private class PrintingTask extends AsyncTask<StringBuilder, Void, Void> {
        UsbInterface intf = null;
        Context context;

        @Override
        protected Void doInBackground(StringBuilder... voids) {

                try {
                    context = App.getContext();
                    // Recomputes `mDevice` on every run, so the device is never carried over from
                    // an earlier job or from other lookup methods.
                    createConn();
                    StringBuilder builder = voids[0];

                    // This one device pair takes a separate path: interface index 1, no charset
                    // conversion and an unconditional cut. All other matched devices go to the
                    // branch below.
                    if (mDevice != null && mDevice.getVendorId() == 4554 && mDevice.getProductId() == 554) {
                        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                        mUsbManager.hasPermission(mDevice);
                        // Throws for a device with fewer than two interfaces; the outer catch then
                        // shows the cable toast.
                        intf = mDevice.getInterface(1);
                        for (int i = 0; i < intf.getEndpointCount(); i++) {
                            UsbEndpoint ep = intf.getEndpoint(i);
                            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                                    connection = mUsbManager.openDevice(mDevice);
                                    try{
                                        // Forcing the claim lets the app take the interface from a
                                        // kernel driver bound to it. A failed claim is ignored and
                                        // the transfers are tried anyway.
                                        connection.claimInterface(intf, true);
                                    }catch(Exception e){

                                    }

                                    //RAW PRINTING === BEGIN
                                    byte[] cut = {0x1B, 0x69};
                                    byte[] init = {0x1B, 0x40};
                                    byte[] lineFeed = {0x0A};
                                    // The init bytes go first so the font and size selections that
                                    // follow start from a known state.
                                    connection.bulkTransfer(ep, init, init.length, 1000);

                                    // Java's `split` drops trailing empty strings, so blank lines
                                    // at the end of the builder produce no line feeds of their
                                    // own.
                                    String[] lines = builder.toString().split("\n");

                                    if(PrefUtils.printLogo()) {
                                        try {
                                            byte[] logo = new ImagePrinter().prepareImage(PrefUtils.getLogoPath());
                                            connection.bulkTransfer(ep, logo, logo.length, 2000);
                                            connection.bulkTransfer(ep, lineFeed, lineFeed.length, 1000);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    for (String line : lines) {

                                        // A leading 2 selects font B and is stripped, but a
                                        // leading 21 is kept as text with font A. Tracing the
                                        // checks: "2Total" prints "Total" in font B. "21:30"
                                        // prints unchanged in font A. "23abc" becomes "3abc" here
                                        // and then "abc" after the check below.
                                        if(line.startsWith("2") && !line.startsWith("21")){
                                            connection.bulkTransfer(ep, PrinterUtils.PrinterCommands.SELECT_FONT_B, PrinterUtils.PrinterCommands.SELECT_FONT_B.length, 1000);
                                            line = line.substring(1);
                                        }else {
                                            connection.bulkTransfer(ep, PrinterUtils.PrinterCommands.SELECT_FONT_A, PrinterUtils.PrinterCommands.SELECT_FONT_A.length, 1000);
                                        }
                                        // A leading 3 is stripped. It is checked after the font
                                        // prefix, so a 3 exposed by removing a 2 is stripped too.
                                        if (line.startsWith("3")) {
                                            line = line.substring(1);
                                        }
                                        // The seven-character marker prefix switches on the larger
                                        // size for this line only. Every other line resets the
                                        // default size, so the setting never leaks to the next
                                        // line.
                                        if(line.startsWith("siyeddj")){
                                            line = line.substring(7);
                                            connection.bulkTransfer(ep, PrinterUtils.PrinterCommands.SELECT_SIZE, PrinterUtils.PrinterCommands.SELECT_SIZE.length, 1000);
                                        }else{
                                            connection.bulkTransfer(ep, PrinterUtils.PrinterCommands.SELECT_SIZE_DEFAULT, PrinterUtils.PrinterCommands.SELECT_SIZE_DEFAULT.length, 1000);
                                        }

                                        // A line equal to this marker sends the fixed command
                                        // string instead of any text.
                                        if (line.equals("blablablabla")) {
                                            connection.bulkTransfer(ep, new String("\u001dV1").getBytes(), new String("\u001dV1").getBytes().length, 1000);
                                            connection.bulkTransfer(ep, lineFeed, lineFeed.length, 1000);
                                        } else {
                                            connection.bulkTransfer(ep, line.getBytes(), line.getBytes().length, 1000);
                                            connection.bulkTransfer(ep, lineFeed, lineFeed.length, 1000);
                                        }
                                    }
                                    // Four extra feeds move the last printed line clear of the
                                    // cutter before the cut bytes are sent.
                                    connection.bulkTransfer(ep, lineFeed, lineFeed.length, 1000);
                                    connection.bulkTransfer(ep, lineFeed, lineFeed.length, 1000);
                                    connection.bulkTransfer(ep, lineFeed, lineFeed.length, 1000);
                                    connection.bulkTransfer(ep, lineFeed, lineFeed.length, 1000);
                                    connection.bulkTransfer(ep, cut, cut.length, 1000);
                                    //RAW PRINTING === END

                                    connection.releaseInterface(intf);
                                    connection.close();
                                    // Only the first bulk OUT endpoint is used; the loop ends once
                                    // the job is written and the connection closed.
                                    break;
                                }
                            }
                        }
                    } else {
                        // Without permission for the chosen device, or with no device matched,
                        // this branch sends nothing. The job silently prints nothing, but the
                        // `finally` steps still run.
                        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                        if(mDevice != null) {
                            if (mUsbManager.hasPermission(mDevice)) {
                                try{
                                    // If reading interface 0 throws, `intf` stays null and the
                                    // endpoint loop below throws; the outer catch then shows the
                                    // cable toast.
                                    intf = mDevice.getInterface(0);
                                }catch (Exception e){

                                }


                                for (int i = 0; i < intf.getEndpointCount(); i++) {
                                    UsbEndpoint ep = intf.getEndpoint(i);
                                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                        if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                                            connection = mUsbManager.openDevice(mDevice);
                                            try{
                                                connection.claimInterface(intf, true);
                                            }catch(Exception e){

                                            }
                                            String[] lines = builder.toString().split("\n");
                                            // The cut command is the feed array copied with its
                                            // third byte replaced, so both share their first,
                                            // second and fourth bytes.
                                            byte[] feed = {0x1D, 0x56, 0x00, 0x00};
                                            byte[] cut = new byte[4];
                                            System.arraycopy(feed, 0, cut, 0, (feed.length));
                                            cut[2] = 0x42;

                                            // The command arrays are copied into fresh arrays of
                                            // the same length before use; the copies hold the same
                                            // bytes.
                                            byte[] openCashBox = {0x1B, 0x70, 0x00, 0x19, 100};
                                            byte[] openCB = new byte[5];
                                            System.arraycopy(openCashBox, 0, openCB, 0, (openCashBox.length));

                                            byte[] feedTickets = {0x1B, 0x64, 3};
                                            byte[] feedT = new byte[3];
                                            System.arraycopy(feedTickets, 0, feedT, 0, (feedTickets.length));

                                            byte[] beep = {7};
                                            byte[] beeapOne = new byte[1];
                                            System.arraycopy(beep, 0, beeapOne, 0, (beep.length));

                                            // Only this device pair receives the extra setup
                                            // command, before the code table is selected.
                                            if (mDevice.getVendorId() == 1561 && mDevice.getProductId() == 295) {
                                                byte[] setPrinter = {0x1B, 0x52, 0x07};
                                                connection.bulkTransfer(ep, setPrinter, setPrinter.length, 2000);

                                            }

                                            // select the character code table
                                            connection.bulkTransfer(ep, PrinterUtils.PrinterCommands.SELECT_CYRILLIC_CHARACTER_CODE_TABLE, PrinterUtils.PrinterCommands.SELECT_CYRILLIC_CHARACTER_CODE_TABLE.length, 1000);


                                            // A failure to build or send the logo is logged and
                                            // does not stop the text from printing.
                                            if (PrefUtils.printLogo()) {
                                                try {
                                                    byte[] logo = new ImagePrinter().prepareImage(PrefUtils.getLogoPath());
                                                    connection.bulkTransfer(ep, logo, logo.length, 2000);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // When `Printer.getPrinter()` is true, the beep and
                                            // cash-box bytes are sent before any text. The same
                                            // flag chooses which cut preference applies further
                                            // down.
                                            if (Printer.getPrinter()) {
                                                connection.bulkTransfer(ep, beeapOne, beeapOne.length, 1000);
                                                connection.bulkTransfer(ep, openCB, openCB.length, 1000);
                                            }

                                            byte[] lineFeed = {0x0A};
                                            for (String line : lines) {


                                                if(line.startsWith("2") && !line.startsWith("21")){
                                                    connection.bulkTransfer(ep, PrinterUtils.PrinterCommands.SELECT_FONT_B, PrinterUtils.PrinterCommands.SELECT_FONT_B.length, 1000);
                                                    line = line.substring(1);
                                                }else {
                                                    connection.bulkTransfer(ep, PrinterUtils.PrinterCommands.SELECT_FONT_A, PrinterUtils.PrinterCommands.SELECT_FONT_A.length, 1000);
                                                }
                                                if (line.startsWith("3")) {
                                                    line = line.substring(1);
                                                }
                                                if (line.equals("blablablabla")) {
                                                    connection.bulkTransfer(ep, new String("\u001dV1").getBytes(), new String("\u001dV1").getBytes().length, 1000);
                                                    connection.bulkTransfer(ep, lineFeed, lineFeed.length, 1000);
                                                } else {
                                                    // Text is encoded with the charset from preferences,
                                                    // unlike the branch above, which uses the platform
                                                    // default.
                                                    connection.bulkTransfer(ep, line.getBytes(PrefUtils.getCharsetCharset()), line.getBytes(PrefUtils.getCharsetCharset()).length, 1000);
                                                    connection.bulkTransfer(ep, lineFeed, lineFeed.length, 1000);
                                                }
                                            }

                                            // The cut and the extra feed happen only when the
                                            // preference for the current mode allows it. With
                                            // `Printer.getPrinter()` true, the bill-cut setting
                                            // decides; with it false, the order-cut setting
                                            // decides. Bill mode with bill-cut off therefore ends
                                            // without a cut.
                                            if ((Printer.getPrinter() && PrefUtils.getPrinterCutBill()) || (!Printer.getPrinter() && PrefUtils.getPrinterCutOrder())) {
                                                connection.bulkTransfer(ep, cut, cut.length, 1000);
                                                connection.bulkTransfer(ep, feedT, feedT.length, 1000);
                                            }

                                            connection.releaseInterface(intf);
                                            connection.close();
                                            // Stop after the first bulk OUT endpoint, matching the
                                            // branch above.
                                            break;
                                        }
                                    }

                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Cleanup is attempted step by step, each in its own try, because `connection`
                    // or `intf` may be null or already released. A failure in one step must not
                    // skip the others.
                    try {
                        connection.releaseInterface(intf);
                    } catch (Exception err) {
                    }
                    try {
                        connection.close();
                    } catch (Exception err2) {
                    }

                    try{
                        // The toast is posted to the UI thread because `doInBackground` runs on a
                        // worker thread.
                        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PexesoActivity.getRunningInstance(), R.string.usb_cable, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Resources.NotFoundException rnf){

                    }
                } catch (Error erro) {
                    // Errors thrown by `createConn` or the transfers get the same cleanup and
                    // toast as exceptions.
                    try {
                        connection.releaseInterface(intf);
                    } catch (Exception er1) {
                    }
                    try {
                        connection.close();
                    } catch (Exception er2) {
                    }
                    try {
                        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PexesoActivity.getRunningInstance(), R.string.usb_cable, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }catch (Resources.NotFoundException rnf){

                    }




                }finally {
                    // Runs after success and after either catch: in order-printing mode the second
                    // printer job starts, then the payment check always runs.
                    if(PrefUtils.getPrintType() == TypePrint.ORDERS){
                        BillingUtils.startSecondPrinterOrder();
                    }

                    mPop.checkIngenicoPayments();
                }


            return null;
        }
    }


    /**
     * When the service connects, `PrintData` is laid out as TSC label commands, one text line per
     * row.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Label setup: zero gap, 60 by 60 size, forward direction, origin reference, then
                // a clear. The same sequence is repeated below for each new label.
                TscCommand tsc = new TscCommand();
                tsc.addGap(0);
                tsc.addSize(60, 60);
                tsc.addDirection(TscCommand.DIRECTION.FORWARD, TscCommand.MIRROR.NORMAL);
                tsc.addReference(0, 0);
                tsc.addCls();


                int i = 0;
                // Row position, in the units `addText` takes, grows by 25 per line starting at 0.
                String[] lines = PrintData.split("\n");
                for (String line : lines) {
                    tsc.addText(20, i, TscCommand.FONTTYPE.SIMPLIFIED_CHINESE, TscCommand.ROTATION.ROTATION_0, TscCommand.FONTMUL.MUL_1, TscCommand.FONTMUL.MUL_1, line);
                    // Each line of `PrintData` goes at x 20 and the current row.
                    i = i + 25;
                    // label is full: finish it and start a new one
                    if (i >= 475) {
                        // Row 475 is reached after 19 lines (19 × 25 = 475), so each label holds
                        // 19 lines before the print command closes it.
                        tsc.addPrint(1, 1);
                        Vector<Byte> datas = tsc.getCommand();
                        Byte[] Bytes = datas.toArray(new Byte[datas.size()]);
                        // `getCommand` yields boxed bytes, so they are unboxed one by one into a
                        // primitive array of the same length.
                        byte[] bytes = new byte[Bytes.length];
                        int ix = 0;
                        for (Byte nByte : Bytes) {
                            bytes[ix++] = nByte;
                        }

                        // The row and the command object are reset so the next line starts at the
                        // top of a fresh label with the same setup.
                        i = 0;

                        tsc = new TscCommand();
                        tsc.addGap(0);
                        tsc.addSize(60, 60);
                        tsc.addDirection(TscCommand.DIRECTION.FORWARD, TscCommand.MIRROR.NORMAL);
                        tsc.addReference(0, 0);
                        tsc.addCls();
                    }

                }

                // The last, possibly partial, label also gets the cutter enabled before its print
                // command. Any exception in the layout is swallowed.
                tsc.addCutter(EscCommand.ENABLE.ON);
                tsc.addPrint(1, 1);
                Vector<Byte> datas = tsc.getCommand();
                Byte[] Bytes = datas.toArray(new Byte[datas.size()]);
                byte[] bytes = new byte[Bytes.length];
                int ix = 0;
                for (Byte nByte : Bytes) {
                    bytes[ix++] = nByte;
                }

            } catch (Exception e) {

            }
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    @Override
    public void print(Activity callingActivity, List<String> lines) {
        // Joins the lines with a newline after each one, so each list entry becomes one printed
        // line. For example, ["A","B"] gives "A\nB\n" before the two empty lines are added.
        StringBuilder stringBuilder = new StringBuilder();
        for (String line : lines) {
            stringBuilder.append(line);
            stringBuilder.append("\n");
        }
        // Two extra empty lines are appended. Because `PrintingTask` splits with `split`, trailing
        // empty segments like these are dropped there.
        stringBuilder.append("").append("\n");
        stringBuilder.append("").append("\n");
        // Returns at once; the printing and all error handling happen on the background task.
        new PrintingTask().execute(stringBuilder);
    }



    @Override
    public void printCheck(Activity callingActivity) {
        // Accent-folds the test string from resources and sends it as one list entry. Any newlines
        // inside it still split into separate printed lines in `PrintingTask`.
        String rawData = callingActivity.getString(R.string.printer_service_test);
        String foldedDataString = PrinterUtils.removeAccentsOld(rawData);
        List<String> lines = new ArrayList<>();
        lines.add(foldedDataString);
        print(callingActivity, lines);
    }

    @Override
    public void printTicket(Activity callingActivity, String licensePlate, String zone, String expirationTime, String arrivalTime, Date departureTime, CarType carType) {

    }
}
