/*
 * Sends a price to a payment terminal over USB or TCP, as PrefUtils.getConnectionTerminal chooses,
 * each in its own AsyncTask. Both paths build one ASCII frame: 1C 55, a type byte 31 for payment
 * or 32 for storno, a millisecond timestamp, a backslash and the price, then for storno a
 * backslash and the line number, ended by CR LF. The USB task finds the device through createConn
 * and writes ESC @ and then the frame. The Ethernet task connects, waits a second and writes the
 * frame; onPostExecute then sends a GS V sequence and closes the socket.
 */
package cz.fenviren.ecoparkingcz.core.print.PaymentTerminal;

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
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.TypePrint;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class Varifone implements PaymentTerminal {
    /**
     * Static USB state shared by all instances: createConn sets mDevice, and each USB send reopens
     * connection.
     */
    private static UsbManager mUsbManager;
    private static UsbDevice[] mDevices = new UsbDevice[3];
    private static UsbDevice mDevice;
    private static PendingIntent mPermissionIntent;
    static UsbDeviceConnection connection;
    /**
     * Set by sendPrice just before a task starts, and read on that task's background thread.
     */
    private boolean storno = false;

    /**
     * Only the exact string "Ethernet" picks the socket path; any other value uses USB.
     * BigDecimal.toString gives "120.50" for 120.50, but a scientific form such as "1E+3" for a
     * value with negative scale.
     */
    @Override
    public void sendPrice(BigDecimal price, boolean storno) {
        this.storno = storno;
        if (PrefUtils.getConnectionTerminal().equals("Ethernet")) {
            new PrintingEthernetTask(price.toString()).execute();
        } else {
            new PrintingTask(price.toString()).execute();
        }
    }

    @Override
    public void proveTerminal() {

    }

    public void createConn() {

        UsbManager manager = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        // The device map is keyed by device name, so this literal key finds a device only if one
        // has that exact name; otherwise mDevice starts as null.
        Varifone.mDevice = deviceList.get("deviceName");

        for (UsbDevice device : deviceList.values()) {
            // Without a vendor/product match, mDevice keeps the lookup result.
            // stop at the terminal with the known vendor and product id
            if (device.getVendorId() == 4554 && device.getProductId() == 554) {
                mDevice = device;
                break;
            }
        }
    }

    private class PrintingTask extends AsyncTask<StringBuilder, StringBuilder, Void> {
        UsbInterface intf;
        String price;
        Context context;

        public PrintingTask(String price) {
            this.price = price;
        }

        protected Void doInBackground(StringBuilder... sb) {
            // Applies to each bulk transfer.
            final int timeout = 1000; // ms
            UsbEndpoint usbEndpoint = null;

            context = App.getContext();
            Varifone.this.createConn();
            Varifone.mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

            // USB permission is checked but not requested here, so without it the send ends
            // silently.
            if (mDevice == null || !mUsbManager.hasPermission(mDevice))
                return null;

            // Assumes the device has at least two interfaces and uses the second one.
            intf = mDevice.getInterface(1);
            for (int i = 0; i < intf.getEndpointCount(); i++) {
                UsbEndpoint endpoint = intf.getEndpoint(i);
                endpoint.getType();
                endpoint.getDirection();
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK)
                    continue;
                App.logToFile("9");
                App.logToFile(String.valueOf(endpoint.getDirection()));
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    usbEndpoint = endpoint;
                    break;
                }
            }
            // nothing is sent without a bulk OUT endpoint
            if (usbEndpoint == null)
                return null;

            connection = mUsbManager.openDevice(mDevice);
            try {
                // With force set to true, Android may detach a kernel driver from the interface;
                // any failure to claim is ignored.
                connection.claimInterface(intf, true);
            } catch (Exception e) {
            }

            byte[] transacti = new byte[0];
            byte[] id = new byte[0];
            byte[] ack, pipe, priceByte, CR;
            if (storno) {
                ack = new byte[]{0x1C, 0x55, 0x32};
                // A storno uses the creation time of the bill selected in the running
                // PexesoActivity instead of the current time. That activity must therefore be
                // running and its bill must be stored.
                transacti = String.valueOf(AppStorage.BillHandler.getBill(PexesoActivity.getRunningInstance().billidPayment).getDateCreated().getTime()).getBytes(StandardCharsets.US_ASCII);
                pipe = new byte[]{0x5C};
                priceByte = price.getBytes(StandardCharsets.US_ASCII);
                id = String.valueOf(PrefUtils.getNumberLine()).getBytes(StandardCharsets.US_ASCII);
                CR = new byte[]{0x0d, 0x0a};
            } else {
                ack = new byte[]{0x1C, 0x55, 0x31};
                try {
                    transacti = String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.US_ASCII);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pipe = new byte[]{0x5C};
                priceByte = price.getBytes(StandardCharsets.US_ASCII);
                CR = new byte[]{0x0d, 0x0a};
            }

            // Frame for price "120.50" and time T: a payment is 1C 55 31, T in ASCII, a backslash,
            // "120.50", 0D 0A. A storno has 32 as its third byte and adds a backslash and the line
            // number before CR LF.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                outputStream.write(ack);
                outputStream.write(transacti);
                outputStream.write(pipe);
                outputStream.write(priceByte);
                if (storno) {
                    outputStream.write(pipe);
                    outputStream.write(id);
                }
                outputStream.write(CR);
            } catch (IOException e) {
            }
            byte[] buff = outputStream.toByteArray();


            // ESC @
            byte[] set = {0x1B, 0x40};
            // Transfer results are not checked; each call waits up to timeout ms.
            connection.bulkTransfer(usbEndpoint, set, 2, timeout);
            connection.bulkTransfer(usbEndpoint, buff, buff.length, timeout);
            App.logToFile("19");
            // Releases the interface and then closes the same static connection opened above.
            Varifone.connection.releaseInterface(intf);
            App.logToFile("20");
            connection.close();
            App.logToFile("21");
            return null;
        }
    }

    /**
     * Sends the 0x31 form with the current time, or the 0x32 storno form like the USB task.
     */
    private class PrintingEthernetTask extends AsyncTask<String, Void, Void> {
        String price;
        Socket sock;
        OutputStream output;

        public PrintingEthernetTask(String price) {
            this.price = price;
        }

        /**
         * Runs on the main thread after doInBackground, even when that failed. Each step has its
         * own try, so a null or already closed stream or socket is ignored. It writes GS 'V' '1'
         * in the configured charset before closing.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                output.write("\u001dV1".getBytes(PrefUtils.getCharsetCharset()));
            } catch (Exception e) {

            }
            try {
                output.flush();
            } catch (Exception e) {

            }
            try {
                output.close();
            } catch (Exception e) {

            }
            try {
                sock.close();
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(String... voids) {
            try {
                sock = new Socket();

                // bind(null) picks an ephemeral local port and address. connect gives up after
                // 4000 ms, and a non-numeric port throws NumberFormatException into the outer
                // catch.
                sock.bind(null);
                sock.connect(new InetSocketAddress(PrefUtils.getIpTerminal(),
                        Integer.parseInt(PrefUtils.getPortTerminal())), 4000);

                output = sock.getOutputStream();
                byte[] ack, transacti, pipe, priceByte, CR;

                ack = new byte[]{0x1C, 0x55, (byte) (storno ? 0x32 : 0x31)};
                transacti = new byte[0];
                try {
                    transacti = String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.US_ASCII);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (storno)
                    transacti = String.valueOf(AppStorage.BillHandler.getBill(PexesoActivity.getRunningInstance().billidPayment).getDateCreated().getTime()).getBytes(StandardCharsets.US_ASCII);
                pipe = new byte[]{0x5C};
                priceByte = price.getBytes(StandardCharsets.US_ASCII);
                CR = new byte[]{0x0d, 0x0a};
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                try {
                    outputStream.write(ack);
                    outputStream.write(transacti);
                    outputStream.write(pipe);
                    outputStream.write(priceByte);
                    if (storno) {
                        outputStream.write(pipe);
                        outputStream.write(String.valueOf(PrefUtils.getNumberLine()).getBytes(StandardCharsets.US_ASCII));
                    }
                    outputStream.write(CR);
                } catch (IOException e) {
                }
                try {
                    // One-second pause after connecting, before the frame is written.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                output.write(outputStream.toByteArray());
                output.flush();
            } catch (Exception e) {
                App.logE(e);
                try {
                    output.flush();
                } catch (Exception f) {
                    App.logE(e);
                }
                try {
                    output.close();
                } catch (Exception g) {
                    App.logE(e);
                }
                try {
                    sock.close();
                } catch (Exception h) {
                    App.logE(e);

                }
            }
            // Runs after success or failure, still on the background thread.
            if (PrefUtils.getPrintType() == TypePrint.ORDERS)
                BillingUtils.startSecondPrinterOrder();
            return null;
        }
    }
}
