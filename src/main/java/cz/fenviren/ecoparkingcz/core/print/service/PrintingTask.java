/*
 * Runs one print job off the UI thread: each argument is one line of a bill or order, and some
 * lines carry prefixes or marker values that pick the font, the size, a QR code or paper handling.
 * doInBackground holds the shared print lock, picks a paired printer through prepareBluetooth,
 * opens an RFCOMM connection with up to ten retry rounds, and streams printer commands and text in
 * the configured charset. It can then open cash drawers through PrinterManager. If the stream
 * fails partway through, it reconnects once and resumes from the first line not yet done. On
 * failure the task returns its input lines, and onPostExecute offers a dialog that reruns those
 * same lines in a new task.
 */
package cz.fenviren.ecoparkingcz.core.print.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.seikoinstruments.sdk.thermalprinter.PrinterException;
import com.seikoinstruments.sdk.thermalprinter.PrinterManager;
import com.seikoinstruments.sdk.thermalprinter.printerenum.DrawerNum;
import com.seikoinstruments.sdk.thermalprinter.printerenum.PulseWidth;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.print.ImagePrinter;
import cz.fenviren.ecoparkingcz.core.print.PaymentTerminal.mPop;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.print.PrinterUtils.PrinterCommands;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.TypePrint;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

/**
 * Does the printing on separate thread.
 */
class PrintingTask extends AsyncTask<String, Void, String[]> {
    /**
     * Connection state belongs to one task instance, and a retry builds a new PrintingTask, so
     * nothing here carries over between attempts.
     */
    private BluetoothAdapter mBtAdapter;
    private BluetoothSocket mBtSocket;
    private BluetoothDevice mBtDevice;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private UUID mUUID;
    private boolean mTpgPrinter;
    /**
     * Result code of prepareBluetooth, kept in a field so the UI-thread Runnable below can read it
     * when it picks the toast message.
     */
    private int mBtState;

    @Override
    protected void onPostExecute(final String[] result) {
        super.onPostExecute(result);
        // returned lines, not the empty one-element array, mean the print failed and can be retried
        if (result != null && result.length > 0 && result[0] != null) {
            // The retry dialog is built on whatever ParkingActivity.getContext() returns, cast to
            // ParkingActivity.
            final ParkingActivity activity = (ParkingActivity) ParkingActivity.getContext();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    new MaterialDialog.Builder(activity)
                            .title(R.string.print_fail)
                            .content(R.string.try_again_print)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.no)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // A new task is needed because one AsyncTask instance can
                                    // execute only once. It gets the same array object, including
                                    // any prefixes the recovery path already stripped from it in
                                    // place.
                                    final PrintingTask printingTask = new PrintingTask();
                                    printingTask.execute(result);
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Renders code with ZXing at width by height and copies it pixel by pixel: black where the
     * matrix bit is set, white otherwise. The loops index the matrix with the same x and y as the
     * bitmap, so both sizes must match the requested width and height.
     */
    public Bitmap encodeToQrCode(String code, int width, int height) {
        QRCodeWriter writer = new QRCodeWriter();
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = writer.encode(code, BarcodeFormat.QR_CODE, width, height);
        } catch (final WriterException e) {

        }

        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                mBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }

        return mBitmap;

    }


    /**
     * Builds four command blocks back to back. Each starts with byte 0x1D and the characters "(k",
     * then a count byte and a zero byte, then its parameters. The first block carries newCode, the
     * second errorCorrectionLevel, the third sizeOfQRCode, and the fourth takes no caller value.
     */
    public static byte[] printQR(String newCode, int errorCorrectionLevel, int sizeOfQRCode) {
        //this method draw QR code. Return ASCII code for print to printer
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(0x1D);
        try {
            os.write("(k".getBytes());
        } catch (final Exception ex) {
            throw new UnsupportedOperationException();
        }
        // The count is newCode.length() plus 3, written as one byte, so only its low eight bits
        // are kept: "ABC" gives 6, and a 300-character code gives 303, which is written as 47.
        os.write(newCode.length() + 3);
        os.write(0);
        os.write(49);
        os.write(80);
        os.write(48);
        try {
            // The code text is encoded with the platform default charset, while text lines in
            // doInBackground use PrefUtils.getCharsetCharset().
            os.write(newCode.getBytes());
        } catch (final Exception ex) {
            throw new UnsupportedOperationException();
        }
        os.write(0x1D);
        try {
            os.write("(k".getBytes());
        } catch (final Exception ex) {
            throw new UnsupportedOperationException();
        }
        os.write(3);
        os.write(0);
        os.write(49);
        os.write(69);
        // This value and sizeOfQRCode also go out as single bytes; doInBackground passes 49 and 8.
        os.write(errorCorrectionLevel);
        os.write(0x1D);
        try {
            os.write("(k".getBytes());
        } catch (Exception ex) {

        }
        os.write(3);
        os.write(0);
        os.write(49);
        os.write(67);
        os.write(sizeOfQRCode);
        os.write(0x1D);
        try {
            os.write("(k".getBytes());
        } catch (final Exception ex) {
            throw new UnsupportedOperationException();
        }
        os.write(3);
        os.write(0);
        os.write(49);
        os.write(81);
        os.write(48);

        return os.toByteArray();
    }

    /**
     * Result protocol for onPostExecute: any exception ends in the outer catch and returns params,
     * which triggers the retry dialog. A completed first pass returns a one-element array holding
     * null, and a completed recovery pass returns null; neither opens the dialog.
     */
    @Override
    protected String[] doInBackground(final String... params) {
        try {
            // only one print job may talk to the printer at a time
            BluetoothPrinterService.mPrintLock.lock();
            for (String print : params) {
                Log.d("toPrintBill", print);
            }
            // prepareBluetooth also fills mBtDevice and mUUID, which the connect loop below needs.
            // It sets them only when it returns 0 or 5.
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            mBtState = prepareBluetooth();
            // Any nonzero code aborts the job. Code 5 (the TPG9000147 printer) has no case of its
            // own and shows the default error_test_print message.
            if (mBtState != 0) {
                if (BluetoothPrinterService.mActivity != null && !BluetoothPrinterService.mActivity.isFinishing()) {
                    BluetoothPrinterService.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int msgId;
                            switch (mBtState) {
                                case 1:
                                    msgId = R.string.no_bluetooth_detected;
                                    break;
                                case 2:
                                    msgId = R.string.error_no_paired_devices;
                                    break;
                                case 3:
                                    msgId = R.string.error_no_printer_chosen;
                                    break;
                                case 4:
                                    msgId = R.string.error_bluetooth_not_enabled;
                                    break;
                                default:
                                    msgId = R.string.error_test_print;
                                    break;
                            }
                            Toast.makeText(BluetoothPrinterService.mActivity, msgId, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // This lands in the outer catch, which returns params, so the retry dialog is
                // offered even when no toast could be shown.
                throw new Exception();
            }
            // Each of the ten rounds first tries a standard RFCOMM socket after a 1 s pause. If
            // that fails, it tries an insecure socket after 2 s, and if that also fails it waits 4
            // s before the next round. The loop breaks on the first successful connect, so a
            // printer that never answers costs about 70 s of sleeps plus the connect timeouts.
            for (int i = 0; i < 10; i++) {
                try {
                    mBtSocket = mBtDevice.createRfcommSocketToServiceRecord(mUUID);
                    mBtAdapter.cancelDiscovery();
                    Thread.sleep(1000);
                    mBtSocket.connect();
                    App.log("successful bluetooth connection on " + (i + 1) + ". time");
                    break;
                } catch (final Exception e1) {
                    App.log(e1);
                    if (mBtSocket != null) {
                        try {
                            mBtSocket.close();
                        } catch (final IOException closeException) {
                            App.log(closeException);
                        }
                    }
                    try {
                        mBtSocket = mBtDevice.createRfcommSocketToServiceRecord(mUUID);
                        Method m;
                        // createInsecureRfcommSocket(int) is looked up by reflection and called
                        // with channel 1. The socket from createRfcommSocketToServiceRecord just
                        // above is closed at once and replaced by the reflective one.
                        m = mBtDevice.getClass().getMethod("createInsecureRfcommSocket", int.class);
                        mBtSocket.close();
                        mBtSocket = (BluetoothSocket) m.invoke(mBtDevice, 1);
                        mBtAdapter.cancelDiscovery();
                        Thread.sleep(2000);
                        mBtSocket.connect();
                        App.log("successful bluetooth connection on " + (i + 1) + ". time");
                        break;
                    } catch (final Exception e2) {
                        App.log(e2.toString() + " kolo pokusu: " + i);

                        try {
                            Thread.sleep(4000);
                            mBtSocket.close();
                        } catch (final Exception e3) {
                            App.log(e3);
                        }

                        // Nulling the socket marks a failed round. After the tenth failed round,
                        // the null check below sees null and aborts.
                        mBtSocket = null;
                    }

                }
            }
            // Reached only when all ten rounds failed. The toast reuses the no-paired-devices
            // message, and any failure to show it is swallowed so the abort still happens.
            if (mBtSocket == null) {
                try {
                    ((ParkingActivity) ParkingActivity.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ParkingActivity.getContext(),
                                    R.string.error_no_paired_devices, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception ignoreBecauseForward) {
                }
                throw new Exception();
            }

            // index of the next line in params that is not yet done
            int i = 0;
            try {
                /**
                 * Initialize
                 */
                mOutputStream = mBtSocket.getOutputStream();
                mInputStream = mBtSocket.getInputStream();

                // The joined text is only logged; the lines themselves are sent one at a time
                // below.
                StringBuilder builder = new StringBuilder();
                for (String print : params) {
                    builder.append(print);
                    builder.append("\n");
                }

                // Sent only when Printer.getPrinter() is true, followed by byte 0x07, after all
                // lines.
                final byte[] FEED_PAPER_AND_CUT_TEC = {0x1B, 0x70, 0x00, 0x19, 0x64};
                App.log(builder.toString());

                // Only the bill printer name is checked here, so a STAR bill printer also
                // suppresses this table command for order prints.
                if (!PrefUtils.getBtNameBill().contains("STAR")) {
                    mOutputStream.write(PrinterCommands.SELECT_CYRILLIC_CHARACTER_CODE_TABLE);
                }
                // nasteveniTiskatka2 is a copy of nasteveniTiskatka with its third byte set to
                // 0x42, giving {29, 86, 0x42, 0}. It goes out for the marker line and, when the
                // preferences call for it, after the last line.
                byte[] nasteveniTiskatka = {29, 86, 0, 0};
                byte[] nasteveniTiskatka2 = new byte[4];
                System.arraycopy(nasteveniTiskatka, 0, nasteveniTiskatka2, 0, 4);
                nasteveniTiskatka2[2] = 0x42;


                // The logo bytes from ImagePrinter go out before any text line. An IOException
                // rethrown here starts the recovery pass, which prints no logo; any other
                // exception returns params for a retry.
                if (PrefUtils.printLogo()) {
                    try {
                        final ImagePrinter imagePrinter = new ImagePrinter();
                        mOutputStream.write(imagePrinter.prepareImage(PrefUtils.getLogoPath()));
                    } catch (final Exception e) {
                        throw e;
                    }
                }
                /*
                 * Write all the text itself
                 */
                for (String print : params) {
                    try {
                        // A line containing xQR is sent as a QR command built from the line with
                        // every xQR removed, followed by a newline. The text write further down
                        // skips such lines, but the font and size commands below are still sent
                        // for them.
                        if (print.contains("xQR")) {
                            byte[] code = printQR(print.replace("xQR", ""), 49, 8);
                            mOutputStream.write(code, 0, code.length);
                            Log.d("QRBYTES", code.toString());
                            mOutputStream.write("\n".getBytes(PrefUtils.getCharsetCharset()), 0, "\n".getBytes(PrefUtils.getCharsetCharset()).length);
                        }
                    } catch (Exception ex) {
                        throw ex;
                    }

                    // These marker lines, and blank lines on a STAR bill printer, print nothing
                    // and are counted as done.
                    if (print.equals("a1") || print.equals("a0") || print.equals("VB") || PrefUtils.getBtNameBill().contains("STAR") && print.equals("")) {
                        i++;
                        continue;
                    }
                    // Prefixes are peeled in a fixed order: 2 (but not 21), then 3, then siyeddj.
                    // For example, "23siyeddjABC" selects font B, loses the 2 and then the 3,
                    // selects SELECT_SIZE and prints "ABC". "21:30" keeps font A and prints
                    // unchanged.
                    if (print.startsWith("2") && !print.startsWith("21")) {
                        mOutputStream.write(PrinterCommands.SELECT_FONT_B, 0, PrinterCommands.SELECT_FONT_B.length);
                        print = print.substring(1);
                    } else {
                        mOutputStream.write(PrinterCommands.SELECT_FONT_A, 0, PrinterCommands.SELECT_FONT_A.length);

                    }

                    if (print.startsWith("3")) {
                        print = print.substring(1);
                    }

                    if (print.startsWith("siyeddj")) {
                        print = print.substring(7);
                        mOutputStream.write(PrinterCommands.SELECT_SIZE, 0, PrinterCommands.SELECT_SIZE.length);
                    } else {
                        mOutputStream.write(PrinterCommands.SELECT_SIZE_DEFAULT, 0, PrinterCommands.SELECT_SIZE_DEFAULT.length);
                    }

                    // The marker line only sends the STAR feed bytes or the cut array, and it
                    // advances the counter.
                    if (print.equals("blablablabla")) {
                        if ((PrefUtils.getPrintType() == TypePrint.BILL && PrefUtils.getBtNameBill().contains("STAR")) || (PrefUtils.getPrintType() == TypePrint.ORDERS && PrefUtils.getBtNameOrder().contains("STAR"))) {
                            mOutputStream.write(0x1B);
                            mOutputStream.write(0x64);
                            mOutputStream.write(3);
                        } else {
                            mOutputStream.write(nasteveniTiskatka2, 0, 4);
                        }
                        i++;
                        continue;
                    }

                    // Short jobs of fewer than five lines pause 1 s before and 1 s after each
                    // line, so three lines spend about 6 s asleep. Longer jobs pause 10 ms before
                    // and 0 ms after each line.
                    try {
                        if (params.length < 5) {
                            Thread.sleep(1000);
                        } else
                            Thread.sleep(10);
                    } catch (final InterruptedException e) {
                        // Ignored
                    }


                    // QR lines were already written above, so their raw text is not printed again.
                    if (!print.contains("xQR")) {
                        mOutputStream.write(print.getBytes(PrefUtils.getCharsetCharset()), 0, print.getBytes(PrefUtils.getCharsetCharset()).length);
                        mOutputStream.write("\n".getBytes(PrefUtils.getCharsetCharset()), 0, "\n".getBytes(PrefUtils.getCharsetCharset()).length);
                    }
                    // Every line is counted once handled, and the reconnect path resumes at this
                    // index.
                    i++;
                    try {
                        if (params.length < 5) {
                            Thread.sleep(1000);
                        } else
                            Thread.sleep(0);
                    } catch (final InterruptedException e) {
                        // Ignored
                    } catch (Exception ex) {
                        throw ex;
                    }
                }

                // Trailing commands run in this order: the Printer.getPrinter() bytes, the STAR
                // feed bytes, then nasteveniTiskatka2.
                if (Printer.getPrinter()) {
                    mOutputStream.write(FEED_PAPER_AND_CUT_TEC);
                    mOutputStream.write(0x07);
                }

                if ((PrefUtils.getPrintType() == TypePrint.BILL && PrefUtils.getBtNameBill().contains("STAR")) || (PrefUtils.getPrintType() == TypePrint.ORDERS && PrefUtils.getBtNameOrder().contains("STAR"))) {
                    mOutputStream.write(0x1B);
                    mOutputStream.write(0x64);
                    mOutputStream.write(3);
                }
                // nasteveniTiskatka2 is skipped whenever the bill printer name contains STAR.
                // Otherwise it depends on the bill cut preference when Printer.getPrinter() is
                // true, and on the order cut preference when it is false.
                if (!PrefUtils.getBtNameBill().contains("STAR") && ((Printer.getPrinter() && PrefUtils.getPrinterCutBill()) || (!Printer.getPrinter() && PrefUtils.getPrinterCutOrder()))) {
                    mOutputStream.write(nasteveniTiskatka2, 0, 4);
                }


                // Drawers are opened through a separate PrinterManager connection to the same
                // device address, only for bill prints on an RP-D10. Each call has its own try, so
                // a failed connect or drawer 1 still lets drawer 2 and disconnect run.
                if (PrefUtils.getPrintType() == TypePrint.BILL && PrefUtils.getBtNameBill().contains("RP-D10")) {
                    final PrinterManager printerManager = new PrinterManager();
                    try {
                        printerManager.connect(295, mBtDevice.getAddress(), true);
                    } catch (PrinterException printerException) {
                    }
                    try {
                        printerManager.openDrawer(DrawerNum.DRAWER_1, PulseWidth.ON_OFF_TIME_400);
                    } catch (PrinterException printerException) {
                    }
                    try {
                        printerManager.openDrawer(DrawerNum.DRAWER_2, PulseWidth.ON_OFF_TIME_400);
                    } catch (PrinterException printerException) {
                    }
                    try {
                        printerManager.disconnect();
                    } catch (PrinterException printerException) {
                    }
                }

                // The array element is null, which onPostExecute treats as success.
                return new String[1];
            } catch (final IOException ioException) {
                // connection lost while printing, reconnect once and print the remaining lines
                try {
                    // Only one reconnect is tried. Any exception raised in this recovery block
                    // goes to the outer catch, which returns params.
                    mBtSocket.close();
                } catch (final IOException closeException) {
                    // Ignored
                }
                // A failed connect here is swallowed, and the writes below still go ahead on this
                // socket.
                try {
                    mBtSocket = mBtDevice.createRfcommSocketToServiceRecord(mUUID);
                    mBtAdapter.cancelDiscovery();
                    Thread.sleep(1000);
                    mBtSocket.connect();
                } catch (final Exception socketException) {
                    // try to print anyway
                }

                /**
                 * Initialize
                 */
                mOutputStream = mBtSocket.getOutputStream();
                mInputStream = mBtSocket.getInputStream();

                StringBuilder builder = new StringBuilder();
                for (String print : params) {
                    builder.append(print);
                    builder.append("\n");
                }

                final byte[] FEED_PAPER_AND_CUT_TEC = {0x1B, 0x70, 0x00, 0x19, 0x64};
                App.log(builder.toString());

                // Like the first pass, this checks the bill printer name even for order prints.
                if (PrefUtils.getBtNameBill().contains("STAR") == false)
                    mOutputStream.write(PrinterCommands.SELECT_CYRILLIC_CHARACTER_CODE_TABLE);
                byte[] nasteveniTiskatka = {29, 86, 0, 0};
                byte[] nasteveniTiskatka2 = new byte[4];
                System.arraycopy(nasteveniTiskatka, 0, nasteveniTiskatka2, 0, 4);
                nasteveniTiskatka2[2] = 0x42;

                // Resumes from the counted index without logo or QR handling. The 2, 3 and size
                // prefixes are stripped in params itself, and the marker line cuts as above.
                for (; i < params.length; i++) {
                    // i still points at the line whose write failed, so that line is sent again.
                    // Unlike the first pass, blank lines on a STAR printer are not skipped here.
                    if (params[i].equals("a1") || params[i].equals("a0") || params[i].equals("VB")) {
                        continue;
                    }
                    if (params[i].startsWith("2") && !params[i].startsWith("21")) {
                        mOutputStream.write(PrinterCommands.SELECT_FONT_B, 0, PrinterCommands.SELECT_FONT_B.length);
                        params[i] = params[i].substring(1);
                    } else {
                        mOutputStream.write(PrinterCommands.SELECT_FONT_A, 0, PrinterCommands.SELECT_FONT_A.length);

                    }

                    if (params[i].startsWith("3")) {
                        params[i] = params[i].substring(1);
                    }

                    if (params[i].startsWith("siyeddj")) {
                        params[i] = params[i].substring(7);
                        mOutputStream.write(PrinterCommands.SELECT_SIZE, 0, PrinterCommands.SELECT_SIZE.length);
                    } else {
                        mOutputStream.write(PrinterCommands.SELECT_SIZE_DEFAULT, 0, PrinterCommands.SELECT_SIZE_DEFAULT.length);
                    }

                    if (params[i].equals("blablablabla")) {
                        if ((PrefUtils.getPrintType() == TypePrint.BILL && PrefUtils.getBtNameBill().contains("STAR")) || (PrefUtils.getPrintType() == TypePrint.ORDERS && PrefUtils.getBtNameOrder().contains("STAR"))) {
                            mOutputStream.write(0x1B);
                            mOutputStream.write(0x64);
                            mOutputStream.write(3);
                        } else {
                            mOutputStream.write(nasteveniTiskatka2, 0, 4);
                        }
                        continue;
                    }

                    // No sleeps are taken in this pass, whatever the job length.
                    mOutputStream.write(params[i].getBytes(PrefUtils.getCharsetCharset()), 0, params[i].getBytes(PrefUtils.getCharsetCharset()).length);
                    mOutputStream.write("\n".getBytes(PrefUtils.getCharsetCharset()), 0, "\n".getBytes(PrefUtils.getCharsetCharset()).length);
                }

                if (Printer.getPrinter()) {
                    mOutputStream.write(FEED_PAPER_AND_CUT_TEC);
                    mOutputStream.write(0x07);
                }

                if ((PrefUtils.getPrintType() == TypePrint.BILL && PrefUtils.getBtNameBill().contains("STAR")) || (PrefUtils.getPrintType() == TypePrint.ORDERS && PrefUtils.getBtNameOrder().contains("STAR"))) {
                    mOutputStream.write(0x1B);
                    mOutputStream.write(0x64);
                    mOutputStream.write(3);
                }

                // Here nasteveniTiskatka2 is sent unconditionally, without the STAR and
                // cut-preference check of the first pass.
                mOutputStream.write(nasteveniTiskatka2, 0, 4);

                // Connect and both drawers share one try, so a failure skips the remaining drawer
                // calls, but disconnect is still attempted.
                if (PrefUtils.getPrintType() == TypePrint.BILL && PrefUtils.getBtNameBill().contains("RP-D10")) {
                    final PrinterManager printerManager = new PrinterManager();
                    try {
                        printerManager.connect(295, mBtDevice.getAddress(), true);
                        printerManager.openDrawer(DrawerNum.DRAWER_1, PulseWidth.ON_OFF_TIME_400);
                        printerManager.openDrawer(DrawerNum.DRAWER_2, PulseWidth.ON_OFF_TIME_400);
                    } catch (PrinterException printerException) {
                    }
                    try {
                        printerManager.disconnect();
                    } catch (PrinterException printerException) {
                    }
                }

                // null also counts as success for onPostExecute.
                return null;
            }
        } catch (final Exception e) {
            // returning the lines lets the user retry the print
            return params;
        } finally {
            // Each cleanup step has its own try, so a null stream or socket left by an early
            // failure cannot stop the lock from being released.
            try {
                mOutputStream.flush();
            } catch (Exception flatExcept) {

            }
            try {
                mOutputStream.close();
            } catch (Exception flatExcept) {

            }
            try {
                mBtSocket.close();
            } catch (Exception flatExcept) {

            }
            // The lock is released on every path, success or failure, so the next queued job can
            // proceed.
            BluetoothPrinterService.mPrintLock.unlock();
            // Runs after each print attempt, once the lock is released.
            mPop.checkIngenicoPayments();
        }
    }

    /**
     * Picks the paired printer. Returns 0 on success, 1 without adapter, 2 without paired devices,
     * 3 when no printer was found, 4 when Bluetooth is off and 5 for the TPG printer.
     */
    private int prepareBluetooth() {
        // big is reset on every call and set again only when an RP-D10 name is seen during the
        // scan.
        BluetoothPrinterService.big = false;
        if (mBtAdapter == null) {
            return 1;
        } else if (mBtAdapter.isEnabled()) {
            final Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (final BluetoothDevice device : pairedDevices) {
                    String devName = "";
                    // For order prints with a configured order printer name, only an exact name
                    // match is accepted.
                    if (BluetoothPrinterService.sOrder) {
                        devName = PrefUtils.getBtNameOrder();
                        if (!devName.equals("")) {
                            // big is set for any RP-D10 device met before the match, even one that
                            // is not the configured printer.
                            if (device.getName().contains("RP-D10")) {
                                BluetoothPrinterService.big = true;
                            }
                            if (devName.equals(device.getName())) {
                                mBtDevice = device;
                                mUUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

                                mTpgPrinter = false;
                                return 0;
                            }
                            // A configured name makes every non-matching device be skipped, so the
                            // generic rules below apply only when no name is configured for the
                            // current print type.
                            continue;
                        }
                    } else {
                        // For bill prints with a configured bill printer name, only an exact name
                        // match is accepted. A STAR name also sets btPrinter to "STAR".
                        if (PrefUtils.getBtNameBill().equals("") == false) {
                            if (PrefUtils.getBtNameBill().equals(device.getName())) {
                                mBtDevice = device;
                                mUUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                                if (device.getName().contains("STAR")) {
                                    BluetoothPrinterService.btPrinter = "STAR";
                                    BluetoothPrinterService.big = false;
                                    mBtDevice = device;
                                    mUUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                                }

                                if (device.getName().contains("RP-D10")) {
                                    BluetoothPrinterService.big = true;
                                }

                                mTpgPrinter = false;
                                return 0;
                            }
                            continue;
                        }
                    }
                    // Generic rules are applied device by device in the set's iteration order, so
                    // the first paired device meeting any rule wins. For example, with "YOKO" met
                    // before "RPP02N", YOKO is chosen.
                    if ("RPP02N".equals(device.getName())) {
                        mBtDevice = device;
                        mUUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

                        mTpgPrinter = false;
                        return 0;
                    } else if ("Gprinter".equals(device.getName())) {
                        mBtDevice = device;
                        mUUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

                        mTpgPrinter = false;
                        return 0;
                    }

                    // Substrings are tested in the order MPT, Gprinter, SPP, so a name containing
                    // both MPT and SPP is typed MPT. STAR is tested on the raw name before any
                    // type.
                    String deviceType = "";

                    if (device.getName().contains("MPT")) {
                        deviceType = "MPT";
                    } else if (device.getName().contains("Gprinter")) {
                        deviceType = "Gprinter";
                    } else if (device.getName().contains("SPP")) {
                        deviceType = "SPP";
                    }

                    if (device.getName().contains("STAR")) {
                        mBtDevice = device;
                        BluetoothPrinterService.btPrinter = "STAR";
                        mUUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

                        mTpgPrinter = false;
                        return 0;
                    } else if ("Gprinter".equals(deviceType)) {
                        mBtDevice = device;
                        mUUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

                        mTpgPrinter = false;
                        return 0;
                    } else if ("SPP".equals(deviceType)) {
                        mBtDevice = device;
                        mUUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

                        mTpgPrinter = false;
                        return 0;
                    } else if ("MPT".equals(deviceType)) {
                        mBtDevice = device;
                        mUUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

                        mTpgPrinter = false;
                        return 0;
                    } else if ("YOKO".equals(device.getName())) {
                        mBtDevice = device;
                        mUUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

                        mTpgPrinter = false;
                        return 0;
                    } else if ("AB-320M".equals(device.getName())) {
                        mBtDevice = device;
                        // This model uses the first UUID the device reports rather than the fixed
                        // UUID used by the other branches.
                        mUUID = device.getUuids()[0].getUuid();
                        mTpgPrinter = false;
                        return 0;
                    } else if ("TPG9000147".equals(device.getName())) {
                        mBtDevice = device;
                        mUUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

                        // The TPG printer is still stored, but code 5 makes doInBackground abort
                        // the job.
                        mTpgPrinter = true;
                        return 5;
                    } else {
                        mTpgPrinter = false;
                    }
                }
                // 3 also covers a configured printer name that matches none of the paired devices.
                return 3;
            }
            return 2;
        }
        return 4;
    }

    private int sizePrint() {
        return 1;
    }
}
