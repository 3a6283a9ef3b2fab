/*
 * Sends receipt text to a network printer by opening a raw TCP socket to the stored IP on port
 * 9100 and writing text mixed with printer command bytes. print hands the lines to PrintingTask on
 * an AsyncTask worker thread. That task resends the whole job once on a fresh socket if anything
 * fails, optionally cuts the paper, and then calls BillingUtils.startSecondPrinterOrder.
 * printCheck first requires a non-empty IP, keeps the activity in mActivity for later error
 * toasts, and sends a single test line through PrintingCheckTask. Both tasks read short prefixes
 * on each line to pick font and size before writing the rest of it.
 */
package cz.fenviren.ecoparkingcz.core.print.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarType;
import cz.fenviren.ecoparkingcz.core.print.ImagePrinter;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.print.PrinterUtils;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.List;

public class EthernetPrinterService implements PrinterService {

    /**
     * Printer address used by both tasks; PrinterFactory passes either the bills IP or the orders
     * IP preference. Only printCheck rejects an empty value; print tries to connect anyway.
     */
    private String mPrinterIp;
    /**
     * Assigned only in printCheck; PrintingTask shows its final error toast through it, so a print
     * job on an instance where printCheck never ran shows no toast on failure.
     */
    private Activity mActivity;

    public EthernetPrinterService(String mPrinterIp) {
        this.mPrinterIp = mPrinterIp;
    }

    @Override
    public void print(Activity activity, List<String> lines) {
        Log.i("HELP", "print...");
        // The activity argument is not used; the task gets the application context, and the list
        // is copied into an array that becomes the varargs of doInBackground.
        new PrintingTask(App.getContext()).execute(lines.toArray(new String[lines.size()])); // thread for socket stuff
    }

    @Override
    public void printCheck(Activity activity) {
        try {
            // An empty IP shows the dialog instead of connecting; a null IP throws here and ends
            // in the toast in the catch.
            if (mPrinterIp.isEmpty()) {
                new DebugDialog(activity, activity.getString(R.string.printer_service_enter_ip))
                        .show(activity.getFragmentManager(), "dialog");
            } else {
                mActivity = activity;
                // The test job is a single line, the localized test string, so only that line, the
                // optional logo and the cut are printed.
                new PrintingCheckTask(activity).execute(App.getStr(R.string.printer_service_test));
            }
        } catch (Exception e) {
            Toast.makeText(App.getContext(), R.string.printer_service_enter_ip, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void printTicket(Activity activity, String date, String plate, String price, String parkingName, Date start, CarType carType) {
        //TODO IMPLEMENT PRINTING TICKETS FOR THIS PRINTER
    }


    /**
     * Alert with one button whose text is the error prefix followed by the "problem" argument.
     * Because the problem is stored with setArguments, it is still there when the framework
     * recreates the fragment through the empty constructor.
     */
    public static class DebugDialog extends DialogFragment {
        public DebugDialog() {
        }

        /**
         * The context parameter is not read; only the problem text is kept.
         */
        public DebugDialog(Context context, String problem) {
            Bundle args = new Bundle(); args.putString("problem", problem); setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getString(R.string.printer_service_error) + getArguments().getString("problem"))
                    .setPositiveButton(getActivity().getString(R.string.printer_service_okay), new DialogInterface.OnClickListener() {
                        // The button only dismisses the dialog.
                        public void onClick(DialogInterface dialog, int id) {}
                    });
            return builder.create();
        }
    }


    /**
     * Test-print job: it connects, sends the character table, the optional logo, each line, six
     * line feeds and the cut command, and then closes the socket. An IOException is reported as
     * "cannot connect" and any other exception shows its message, first as a dialog and, if that
     * throws, as a toast.
     */
    private class PrintingCheckTask extends AsyncTask<String, Void, Void> {

        Activity context;


        public PrintingCheckTask(Activity context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(String... lines) {

            Socket socket = new Socket();
            try {
                socket.bind(null);
                // Waits at most 4000 ms for the connection; a refusal or timeout is an IOException
                // and ends in the cannot-connect report.
                socket.connect(new InetSocketAddress(mPrinterIp, 9100), 4000);
                OutputStream output = socket.getOutputStream();

                output.write(PrinterUtils.PrinterCommands.SELECT_CYRILLIC_CHARACTER_CODE_TABLE);

                if (PrefUtils.printLogo()) {

                    // A logo failure is only printed as a stack trace, so the test continues
                    // without the logo.
                    try {
                        output.write(new ImagePrinter().prepareImage(PrefUtils.getLogoPath()));
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }

                for (String line : lines) {

                    // Prefixes here differ from PrintingTask: a leading 2 (but not 21) selects
                    // font A and a leading 3 selects font B, and each is stripped. For example,
                    // "23Test" sends font A, then font B, then prints "Test".
                    if (line.startsWith("2") && !line.startsWith("21")) {
                        output.write(PrinterUtils.PrinterCommands.SELECT_FONT_A);
                        line = line.substring(1);
                    }

                    if (line.startsWith("3")) {
                        output.write(PrinterUtils.PrinterCommands.SELECT_FONT_B);
                        line = line.substring(1);
                    }

                    // The catch covers both an unsupported Cp852 charset and a failed write, so
                    // the line can be written a second time in the platform default charset.
                    try {
                        output.write(line.getBytes("Cp852"));
                        output.write("\n".getBytes("Cp852"));
                    } catch (IOException e) {
                        output.write(line.getBytes());
                        output.write("\n".getBytes());
                    }
                }

                // Six blank lines feed the paper past the last text before the cut command.
                output.write("\n\n\n\n\n\n".getBytes()); //line breaks

                output.write("\u001dV1".getBytes()); //cut receipt command

                socket.close();

            } catch (IOException e) {
                // Showing the dialog from the worker thread may throw; in that case a toast is
                // posted to the UI thread instead, and if that also fails the error is only
                // logged.
                try {
                    new DebugDialog(context, context.getString(R.string.printer_service_cannot_connect))
                            .show(context.getFragmentManager(), "dialog");
                } catch (Exception e2) {
                    //TOAST
                    try {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(App.getContext(), App.getStr(R.string.printer_service_cannot_connect),Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e3) {
                        App.logE(e3);
                    }
                }
            } catch (Exception e) {
                // Any non-IO failure follows the same dialog-then-toast fallback, using the
                // exception message as the text.
                try {
                    new DebugDialog(context, e.getMessage())
                            .show(context.getFragmentManager(), "dialog");
                } catch (Exception e2) {
                    //toast
                    try {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(App.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e3) {
                        App.logE(e3);
                    }
                }
            } finally {
                try {
                    // Closing again after the close in the try block has no effect, and it covers
                    // the paths that never reached that close.
                    socket.close();
                } catch (IOException e) {
                }
            }

            return null;
        }
    }


    /**
     * Real print job. It makes a first pass with a per-line delay and default-charset fallbacks;
     * any exception triggers exactly one full resend on a new socket. After either outcome it may
     * send the cut command, closes everything and starts the second printer order.
     */
    private class PrintingTask extends AsyncTask<String, Void, Void> {
        Context mContext;
        /**
         * Kept as fields so that the catch block and the cleanup after the try always reach the
         * current socket and stream, including the ones opened by the retry.
         */
        Socket sock;

        OutputStream output;

        public PrintingTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(String... lines) {

            try {

                // connect
                sock = new Socket();
                sock.bind(null);
                try {
                    // connect; a failure here surfaces when the stream is opened
                    sock.connect(new InetSocketAddress(mPrinterIp, 9100), 4000);
                } catch (IOException e) {
                }

                // open stream
                output = sock.getOutputStream();

                // cash drawer pulse
                byte[] buffer2 = new byte[]{0x1B, 0x70, 0x00, 0x19, 100};


                output.write(PrinterUtils.PrinterCommands.SELECT_CYRILLIC_CHARACTER_CODE_TABLE);
                // When Printer.getPrinter() is false, neither the opening drawer pulse nor the
                // logo is sent.
                if (Printer.getPrinter()) {
                    output.write(buffer2);
                }

                if (PrefUtils.printLogo() && Printer.getPrinter()) {
                    try {  output.write(new ImagePrinter().prepareImage(PrefUtils.getLogoPath()));
                    } catch (Exception e) { e.printStackTrace(); }
                }

                // do the stuff
                for (String line : lines) {

                    // Keep-alive is set again on every line; setting it once would have the same
                    // effect on the socket.
                    sock.setKeepAlive(true);


                    if (!line.equals("\u001ba1")) {

                        try {
                            // Waits the configured delay in milliseconds before each line; an
                            // interrupt is ignored and the line is still sent.
                            Thread.sleep(PrefUtils.getPrintDelay());
                        } catch (InterruptedException e) {
                        }

                        // The marker line "blablablabla" is never printed; the cut command is sent
                        // in its place, so a job can cut partway through.
                        if(line.equals("blablablabla")){
                            // cut receipt command
                            try {
                                output.write("\u001dV1".getBytes(PrefUtils.getCharsetCharset()));
                            } catch (Exception e) {
                                output.write("\u001dV1".getBytes());
                            }
                        } else {


                            // Empty lines are skipped, so they produce no blank line on paper.
                            if (!line.isEmpty()) {

                                if (!line.startsWith("\u001ba")) {

                                    // A leading 2 (but not 21) selects font B and is stripped, and
                                    // anything else selects font A. A leading 3 is then stripped
                                    // without a font change, and "siyeddj" (seven characters)
                                    // selects the large size instead of the default size. For
                                    // example, "2siyeddjTotal" prints "Total" in font B at the
                                    // large size.
                                    if (line.startsWith("2") && !line.startsWith("21")) {
                                        output.write(PrinterUtils.PrinterCommands.SELECT_FONT_B);
                                        line = line.substring(1);
                                    } else {
                                        output.write(PrinterUtils.PrinterCommands.SELECT_FONT_A);
                                    }

                                    if (line.startsWith("3")) {
                                        line = line.substring(1);
                                    }

                                    if (line.startsWith("siyeddj")) {
                                        line = line.substring(7);
                                        output.write(PrinterUtils.PrinterCommands.SELECT_SIZE);
                                    } else {
                                        output.write(PrinterUtils.PrinterCommands.SELECT_SIZE_DEFAULT);
                                    }

                                    //total
                                    if (line.startsWith(App.getStr(R.string.print_total))) {
                                        // A line starting with the localized total label gets the
                                        // large size even when the default size was chosen just
                                        // above.
                                        output.write(PrinterUtils.PrinterCommands.SELECT_SIZE);
                                    }

                                    try {
                                        // Text lines end with a newline. A charset problem or a
                                        // failed write causes a second attempt in the platform
                                        // default charset.
                                        output.write((line + "\n").getBytes(PrefUtils.getCharsetCharset()));
                                    } catch (Exception e) {
                                        output.write((line + "\n").getBytes());
                                    }

                                } else {
                                    //if command

                                    if (line.startsWith("2") && !line.startsWith("21")) {
                                        output.write(PrinterUtils.PrinterCommands.SELECT_FONT_B);
                                        line = line.substring(1);
                                    } else {
                                        output.write(PrinterUtils.PrinterCommands.SELECT_FONT_A);
                                    }

                                    if (line.startsWith("3")) {
                                        line = line.substring(1);
                                    }

                                    if (line.startsWith("siyeddj")) {
                                        line = line.substring(7);
                                        output.write(PrinterUtils.PrinterCommands.SELECT_SIZE);
                                    } else {
                                        output.write(PrinterUtils.PrinterCommands.SELECT_SIZE_DEFAULT);
                                    }

                                    //total
                                    if (line.startsWith(App.getStr(R.string.print_total))) {
                                        output.write(PrinterUtils.PrinterCommands.SELECT_SIZE);
                                    }

                                    try {
                                        // Command lines get the same font and size handling as
                                        // text, but no newline is appended.
                                        output.write(line.getBytes(PrefUtils.getCharsetCharset()));
                                    } catch (Exception e) {
                                        output.write((line).getBytes());
                                    }

                                }

                            }
                        }

                    }
                }

                if (Printer.getPrinter())
                    output.write(buffer2); // cash drawer pulse

                try {
                    output.write("\n\n\n\n\n\n".getBytes(PrefUtils.getCharsetCharset()));
                } catch (Exception e) {
                    output.write("\n\n\n\n\n\n".getBytes());
                }

            } catch (Exception e) {

                // Any exception in the first pass lands here. The old stream and socket are
                // released with errors ignored; output is still null if the stream never opened.
                // Then the job is resent.
                try {
                    output.flush();
                } catch (Exception e2) {
                }

                try {
                    output.close();
                } catch (Exception e2) {
                }

                try {
                    sock.close();
                } catch (Exception e2) {
                }

                // retry once on a fresh connection
                try {
                    // connect
                    sock = new Socket();
                    sock.bind(null);
                    // Unlike the first pass, a connect failure here goes straight to the final
                    // catch.
                    sock.connect(new InetSocketAddress(mPrinterIp, 9100), 4000);


                    // open stream
                    output = sock.getOutputStream();

                    // cash drawer pulse
                    byte[] buffer2 = new byte[]{0x1B, 0x70, 0x00, 0x19, 100};

                    // The retry sends no opening drawer pulse, has no delay between lines, and its
                    // writes have no default-charset fallback.
                    output.write(PrinterUtils.PrinterCommands.SELECT_CYRILLIC_CHARACTER_CODE_TABLE);

                    if (PrefUtils.printLogo() && Printer.getPrinter()) {
                        try {  output.write(new ImagePrinter().prepareImage(PrefUtils.getLogoPath()));
                        } catch (Exception e2) { e2.printStackTrace();}
                    }

                    // do the stuff
                    for (String line : lines) {

                        sock.setKeepAlive(true);

                        if (!line.equals("\u001ba1")) {

                            if (line.equals("blablablabla")) {
                                // cut receipt command
                                output.write("\u001dV1".getBytes(PrefUtils.getCharsetCharset()));
                            } else if (!line.isEmpty()) {

                                // The command flag is taken before any prefix is stripped, so it
                                // reflects the line as given; this one flag replaces the two
                                // branches of the first pass.
                                boolean command = line.startsWith("\u001ba");

                                if (line.startsWith("2") && !line.startsWith("21")) {
                                    output.write(PrinterUtils.PrinterCommands.SELECT_FONT_B);
                                    line = line.substring(1);
                                } else {
                                    output.write(PrinterUtils.PrinterCommands.SELECT_FONT_A);
                                }

                                if (line.startsWith("3")) {
                                    line = line.substring(1);
                                }

                                if (line.startsWith("siyeddj")) {
                                    line = line.substring(7);
                                    output.write(PrinterUtils.PrinterCommands.SELECT_SIZE);
                                } else {
                                    output.write(PrinterUtils.PrinterCommands.SELECT_SIZE_DEFAULT);
                                }

                                //total
                                if (line.startsWith(App.getStr(R.string.print_total))) {
                                    output.write(PrinterUtils.PrinterCommands.SELECT_SIZE);
                                }

                                if (!command) {
                                    output.write((line + "\n").getBytes(PrefUtils.getCharsetCharset()));
                                } else {
                                    output.write(line.getBytes(PrefUtils.getCharsetCharset()));
                                }
                            }
                        }
                    }

                    if (Printer.getPrinter())
                        output.write(buffer2); // cash drawer pulse

                    output.write("\n\n\n\n\n\n".getBytes(PrefUtils.getCharsetCharset()));


                } catch (Exception e2) {

                    try {
                        // The toast needs mActivity from an earlier printCheck and an activity
                        // that is not finishing. It shows the first-pass exception e, not the
                        // retry's e2.
                        if (mActivity != null && !mActivity.isFinishing()) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mActivity, App.getStr(R.string.error_test_print) + " " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (Exception e3) {
                    }
                }
            }

            {
                // Runs whether or not printing succeeded. The cut is sent if Printer.getPrinter()
                // is true and bill cutting is enabled, or if it is false and order cutting is
                // enabled. If output is null, both write attempts fail and only a stack trace is
                // printed.
                if ((Printer.getPrinter() && PrefUtils.getPrinterCutBill()) || (!Printer.getPrinter() && PrefUtils.getPrinterCutOrder())) {
                    // cut receipt command
                    try {
                        output.write("\u001dV1".getBytes(PrefUtils.getCharsetCharset()));
                    } catch (Exception e) {
                        try {
                            output.write("\u001dV1".getBytes());
                        } catch (Exception e3) {
                            e3.printStackTrace(); }
                    }
                }
            }

            try {
                // Cleanup errors are ignored so that the socket close below is always attempted.
                output.flush();
            } catch (Exception e2) {

            }

            try {
                output.close();
            } catch (Exception e2) {

            }

            try {
                sock.close();
            } catch (Exception e2) {

            }

            // Called after every job on the worker thread, whatever the outcome of printing.
            BillingUtils.startSecondPrinterOrder();

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Treats the string's platform-default-charset bytes as encoded image data. It returns null
     * when an exception occurs, and BitmapFactory also returns null for bytes it cannot decode.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = encodedString.getBytes();
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

}
