/*
 * Drives a USB customer display by writing one 40-character text frame in a bulk transfer. show
 * and showWelcome strip accents from two lines and hand them to a PrintingTask, which runs off the
 * main thread. The task calls createConn to find the device by vendor and product id. Only when
 * USB permission is already granted does it open the device, send a code-table command and then
 * the text, and close it. Device, manager and connection are static, so every instance and task
 * shares and overwrites them. Failures are caught and end the task without telling the caller.
 */
package cz.fenviren.ecoparkingcz.core.print.display;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.print.PrinterUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.util.HashMap;
import java.util.Iterator;

public class USBDisplay implements CustomDisplay {

    private static UsbDevice[] mDevices = new UsbDevice[3];
    /**
     * createConn sets this to the first matched device or null, and PrintingTask reads it right
     * after.
     */
    private static UsbDevice mDevice;
    private static PendingIntent mPermissionIntent;
    private static UsbManager mUsbManager;
    /**
     * PrintingTask reopens this for each endpoint, and the finally block closes whatever it holds
     * at the end. If this run opened nothing, that can be a connection left by an earlier task.
     */
    static UsbDeviceConnection connection;
    String PrintData;

    /**
     * Rescans attached devices on every call. It clears mDevice first so a display unplugged since
     * the last run is not reused, then keeps the first device whose ids match and stops. With no
     * match, mDevice stays null and PrintingTask sends nothing.
     */
    public void createConn() {
        mDevice = null;
        mUsbManager = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);


        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();

        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        // The numbered logToFile calls trace how far the scan and the task got.
        App.logToFile("25");

        while (deviceIterator.hasNext()) {
            App.logToFile("26");
            UsbDevice device = deviceIterator.next();
            App.logToFile("27");

            App.logToFile("28");
            {
                App.logToFile("vendorId:" + device.getVendorId() + " and  productID: " + device.getProductId());
                // only the customer display with this vendor/product id is used
                if (device.getVendorId() == 1003 && device.getProductId() == 4353) {
                    App.logToFile("29" + device);
                    {
                        App.logToFile("30");
                        mDevice = device;
                        App.logToFile("31");
                        break;
                    }
                }
            }
        }


    }

    @Override
    public void show(String text1, String text2) {
        // Accents are removed twice, first with removeAccents and then with removeAccentsOld,
        // before the task is queued. execute() runs the task on AsyncTask's background executor,
        // so show returns before anything reaches the display.
        new USBDisplay.PrintingTask(PrinterUtils.removeAccentsOld(PrinterUtils.removeAccents(text1)), PrinterUtils.removeAccentsOld(PrinterUtils.removeAccents(text2))).execute();
    }

    @Override
    public void showWelcome() {
        // Follows the same path as show, with both lines read from preferences.
        new USBDisplay.PrintingTask(PrinterUtils.removeAccentsOld(PrinterUtils.removeAccents(PrefUtils.getFistLine())), PrinterUtils.removeAccentsOld(PrinterUtils.removeAccents(PrefUtils.getSecondLine()))).execute();
    }

    @Override
    public void showSmart(String text1, Object text2) {

    }

    /**
     * Holds the two accent-stripped lines and does the USB work in doInBackground. As an inner
     * class, it calls the enclosing createConn and uses the shared static fields.
     */
    private class PrintingTask extends AsyncTask<StringBuilder, StringBuilder, Void> {

        String first, second;
        UsbInterface intf;
        Context context;

        public PrintingTask(String f, String s) {
            this.first = f;
            this.second = s;
        }

        @Override
        protected Void doInBackground(StringBuilder... params) {

            try {

                App.logToFile("1");
                context = App.getContext();
                App.logToFile("2");

                // Device lookup happens here on the background thread, so each send rescans USB.
                createConn();
                App.logToFile("3");


                App.logToFile("4");

                App.log("Before permition");
                App.logToFile("Before Permition");
                {

                    if (mDevice != null) {
                        App.logToFile("5");
                        // Only an already granted permission is checked. Without it the task ends
                        // and nothing is shown.
                        if (mUsbManager.hasPermission(mDevice)) {
                            App.logToFile("After Permition");

                            // Only interface 0 of the device is used.
                            intf = mDevice.getInterface(0);

                            // Each bulk OUT endpoint of interface 0 gets its own open, send,
                            // release and close, so with several such endpoints the text is
                            // written once per endpoint. Other endpoint types are skipped.
                            for (int i = 0; i < intf.getEndpointCount(); i++) {
                                App.logToFile(i + "");
                                App.logToFile("7");
                                UsbEndpoint endPoint = intf.getEndpoint(i);

                                App.logToFile("8");
                                App.logToFile(endPoint.getType() + "");
                                App.logToFile(endPoint.getDirection() + "");

                                int endpointType = endPoint.getType();
                                int endpointDirection = endPoint.getDirection();
                                if (endPoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                    App.logToFile("9");
                                    App.logToFile(String.valueOf(endPoint.getDirection()));
                                    if (endPoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                        App.logToFile("10");
                                        // If openDevice returns null, the claim below fails
                                        // silently and the first bulkTransfer throws. The outer
                                        // catch swallows that, which ends the task.
                                        connection = mUsbManager.openDevice(mDevice);

                                        App.logToFile("11");
                                        if (connection != null) {

                                            App.log("Connection:", " connected");

                                            App.logToFile("12");
                                        }


                                        App.logToFile("13");
                                        try {

                                            // With force set to true, Android may detach a kernel
                                            // driver bound to the interface. A failed claim is
                                            // ignored and sending still goes ahead.
                                            connection.claimInterface(intf, true);
                                        } catch (Exception ex) {
                                        }
                                        App.logToFile("14");
                                        App.log("Thread:", "in run thread");
                                        App.logToFile("15");


                                        // first line: cut to 20 characters and pad to 20
                                        if (first.length() > 20) {
                                            first = first.substring(0, 20);
                                        }
                                        String toPrints = first;

                                        for (int i2 = first.length(); i2 <= 19; i2++) {
                                            toPrints += " ";
                                        }
                                        // A long second line keeps its last 20 characters, so its
                                        // end stays visible, while the first line keeps its start.
                                        if (second.length() > 20) {
                                            try {
                                                second = second.substring(second.length() - 20, second.length());
                                            } catch (Exception e) {
                                            }
                                        }

                                        // pad so that the second line is right-aligned in 40 characters
                                        String space = "";
                                        // Example: a first line "Parking" (7 characters) is padded
                                        // to 20. A second line "Total 50" (8 characters) then
                                        // gives toNext 28 and 12 spaces, for a 40-character frame
                                        // with the second line in the last 8 positions. A
                                        // 20-character second line gives toNext 40 and no spaces.
                                        int toNext = (toPrints + second).length();
                                        for (int i2 = toNext; i2 <= 39; i2++) {
                                            space += " ";
                                        }

                                        App.logE("toPrints", toPrints.length() + " = " + toPrints);
                                        App.logE("space", space.length() + " = " + space);
                                        App.logE("second", second.length() + " = " + second);

                                        toPrints = toPrints + space + second;

                                        App.logE("toPrints", toPrints.length() + " = " + toPrints);

                                        // getBytes uses the platform default charset, which on
                                        // Android is UTF-8. Any non-ASCII character left after
                                        // accent removal becomes several bytes and makes the frame
                                        // longer than 40 bytes.
                                        byte[] bytes = toPrints.getBytes();
                                        byte[] bs = {};
                                        byte[] cmd4 = new byte[4];
                                        System.arraycopy(bs, 0, cmd4, 0, bs.length);

                                        cmd4[2] = 66;
                                        byte[] cmd5 = new byte[5];
                                        System.arraycopy(bs, 0, cmd5, 0, bs.length);
                                        byte[] cmd3 = new byte[3];
                                        System.arraycopy(bs, 0, cmd3, 0, bs.length);
                                        byte[] cmd1 = new byte[1];
                                        System.arraycopy(bs, 0, cmd1, 0, bs.length);


                                        // The code-table command is sent first, with a 1000 ms
                                        // timeout, so it takes effect before the text arrives.
                                        connection.bulkTransfer(endPoint, PrinterUtils.PrinterCommands.SELECT_CYRILLIC_CHARACTER_CODE_TABLE, PrinterUtils.PrinterCommands.SELECT_CYRILLIC_CHARACTER_CODE_TABLE.length, 1000);


                                        // The whole frame goes out in a single transfer with a
                                        // 3000 ms timeout.
                                        connection.bulkTransfer(endPoint, bytes, bytes.length, 3000);


                                        App.logToFile("19");
                                        // Release and close happen here and again in finally; any
                                        // exception from the repeat is caught and printed.
                                        connection.releaseInterface(intf);
                                        App.logToFile("20");

                                        connection.close();
                                        App.logToFile("21");


                                    }
                                }
                            }
                        }
                    }
                }

            } catch (Exception ex) {

            } finally {
                // This runs even when no device or permission was found. If connection is still
                // null, both calls throw NullPointerException, which is caught and printed.
                App.logToFile("19");
                try {
                    connection.releaseInterface(intf);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                App.logToFile("20");

                try {
                    connection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                App.logToFile("21");
            }

            return null;


        }
    }

}
