/*
 * Prints over a local serial port. Each print call starts a PrintingTask that opens /dev/ttymxc2
 * at 115200, sends a reset, the lines, six line feeds and the cut command, and then closes the
 * port. printCheck reuses print with a single test line, and after each job the UI thread runs the
 * payment check on mPop. printTicket does nothing.
 */
package cz.fenviren.ecoparkingcz.core.print.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import android_serialport_api.SerialPort;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarType;
import cz.fenviren.ecoparkingcz.core.print.PaymentTerminal.mPop;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SerialPrinterService implements PrinterService {

    @Override
    public void print(Activity activity, List<String> lines) {
        Log.i("HELP", "print...");
        new PrintingTask().execute(lines.toArray(new String[lines.size()]));
    }

    @Override
    public void printCheck(Activity activity) {
        List<String> withReason = new ArrayList<>();
        String reason = activity.getString(R.string.printer_service_test);
        withReason.add(reason);
        print(activity, withReason);
    }

    @Override
    public void printTicket(Activity activity, String date, String plate, String price, String parkingName, Date start, CarType carType) {
        //TODO IMPLEMENT PRINTING TICKETS FOR THIS PRINTER

    }

    private class PrintingTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... lines) {
            SerialPort pool = null;
            OutputStream outputStream = null;
            try {
                // A new port is opened for each job and closed in finally, so no two jobs share a
                // handle.
                pool = new SerialPort(new File("/dev/ttymxc2"), 115200, 0);
                outputStream = pool.getOutputStream();

                // reset printer
                outputStream.write(new byte[]{0x1b, 0x40});

                for (String line : lines) {
                    if (!line.isEmpty()) {
                        if (!line.startsWith("\u001ba")) {
                            outputStream.write((line + "\n").getBytes(StandardCharsets.ISO_8859_1));
                        } else {
                            outputStream.write(line.getBytes(StandardCharsets.ISO_8859_1));
                        }
                    }
                }

                outputStream.write("\n\n\n\n\n\n".getBytes(StandardCharsets.ISO_8859_1));
                outputStream.write("\u001dV1".getBytes(StandardCharsets.ISO_8859_1));
                // Streams are closed whether or not the writes succeeded. Any exception is only
                // logged.
            } catch (Exception e) { App.logE(e); }
            finally {
                try {
                    if (outputStream != null) outputStream.close();
                } catch (Exception e) { App.logE(e); }
                if (pool != null) pool.close();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after every job, including failed ones, because doInBackground
            // catches all exceptions.
            mPop.checkIngenicoPayments();
        }
    }
}
