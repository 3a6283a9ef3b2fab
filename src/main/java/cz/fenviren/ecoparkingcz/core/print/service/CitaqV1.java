/*
 * Prints on a V1Printer device, and prints tickets through the SunmiPrintHelper singleton. print
 * copies the caller's lines, builds a printer with a logging callback, and queues a
 * ThreadPoolManager2 task. That task prints the optional logo, then each line at a font size
 * chosen by its first character, inside one begin/commit transaction. If that setup throws, a
 * second, logo-free task is queued through getInstance(true). printTicket writes header, second
 * header, bill text, QR code, time, operator, VIP mark, gate name and footer in that fixed order,
 * then feeds paper. printCheck prints one test string followed by the printer's self-check. The
 * static accessors expose and replace the last printer and callback.
 */
package cz.fenviren.ecoparkingcz.core.print.service;

import android.app.Activity;
import android.util.Log;

import com.sunmi.controller.ICallback;
import com.sunmi.impl.V1Printer;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarType;
import cz.fenviren.ecoparkingcz.core.print.ImagePrinter;
import cz.fenviren.ecoparkingcz.core.print.PrinterUtils;
import cz.fenviren.ecoparkingcz.core.print.T1.utils.SunmiPrintHelper;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Prints through V1Printer on a ThreadPoolManager2 worker. printer and callback are static, so
 * each print or check replaces them; its task keeps its own printer and lines.
 */
public class CitaqV1 implements PrinterService {
    private static V1Printer printer;
    private static ICallback callback;

    private static String TAG = "SunmiPrinterTest";
    private List<String> sToPrint;

    @Override
    public void print(Activity activity, List<String> orderContent) {
        // The queued task works on this copy, so changes the caller makes to orderContent after
        // print returns do not alter what is printed.
        final List<String> toPrint = new ArrayList<>(orderContent);
        sToPrint = toPrint;

        try {
            /** 初始化打印机 */
            final V1Printer printer = new V1Printer(App.getContext());
            CitaqV1.printer = printer;
            /** 回调初始化 */
            callback = new ICallback() {
                @Override
                public void onRunResult(boolean isSuccess) {
                    Log.i(TAG, "onRunResult:" + isSuccess);
                }

                @Override
                public void onReturnString(String value) {
                    Log.i(TAG, "onReturnString:" + value);
                }

                @Override
                public void onRaiseException(int code, String msg) {
                    Log.i(TAG, "onRaiseException:" + code + ":" + msg);

                }
            };
            /** 回调注册 */
            printer.setCallback(callback);
            ThreadPoolManager2.getInstance().executeTask(new Runnable() {

                @Override
                public void run() {
                    // Logo first
                    printer.beginTransaction();
                    // The logo is printed only when the preference is set. If preparing or
                    // printing the bitmap throws, the error is logged and the text lines still
                    // print.
                    if(PrefUtils.printLogo()) {
                    try {
                        printer.printBitmap(ImagePrinter.PrepareBitmap(PrefUtils.getLogoPath()));
                        }catch (Exception e){e.printStackTrace();}
                      }
                    // Дальше текст
                    for (String ticket : toPrint) {
                        // leading "2" or "3" selects the font size
                        if(ticket.startsWith("2") && !ticket.startsWith("21")){
                            printer.setFontSize(24f);
                            ticket = ticket.substring(1);
                        }else if(ticket.startsWith("3")){
                            printer.setFontSize(16f);
                            ticket = ticket.substring(1);
                        }else {
                            printer.setFontSize(24f);
                        }

                        // Any line containing "blabla" is dropped here, in the fallback task and
                        // in printCheck.
                        if (ticket.contains("blabla")) continue;
                        printer.printText(ticket+"\n");

                    }

                    printer.commitTransaction();
                    printer.cancelTransaction();
                }
            });


        } catch (Exception e) {
            // fallback: retry without the logo
            try {
                /** Inicializace tiskarny */
                final V1Printer printer = new V1Printer(App.getContext());
                CitaqV1.printer = printer;
                /** Inicializace Callbacku */
                callback = new ICallback() {
                    @Override
                    public void onRunResult(boolean isSuccess) {
                        Log.i(TAG, "onRunResult:" + isSuccess);
                    }

                    @Override
                    public void onReturnString(String value) {
                        Log.i(TAG, "onReturnString:" + value);
                    }

                    @Override
                    public void onRaiseException(int code, String msg) {
                        Log.i(TAG, "onRaiseException:" + code + ":" + msg);
                    }
                };
                /** Registrace Callbacku */
                printer.setCallback(callback);
                ThreadPoolManager2.getInstance(true).executeTask(new Runnable() {

                    @Override
                    public void run() {
                        // Дальше текст
                        printer.beginTransaction();

                            for (String ticket : toPrint) {
                                // leading "2" or "3" selects the font size
                                if(ticket.startsWith("2") && !ticket.startsWith("21")){
                                    printer.setFontSize(24f);
                                    ticket = ticket.substring(1);
                                }else if(ticket.startsWith("3")){
                                    printer.setFontSize(16f);
                                    ticket = ticket.substring(1);
                                }else {
                                    printer.setFontSize(24f);
                                }

                                if (ticket.contains("blabla")) continue;
                                printer.printText(ticket+"\n");

                            }
                            printer.commitTransaction();
                            printer.cancelTransaction();


                    }
                });

            } catch (Exception ee) {
                // If the fallback also throws, the error is only logged and nothing is printed.
                Log.e(TAG, "print failed", ee);
            }

        }
    }

    @Override
    public void printTicket(Activity activity,  String BillText ,String BillHeader , String UniqueCode, String GateName, Date TimeMeets, CarType carType) {
        SunmiPrintHelper.getInstance().setAlign(1);
        if (!PrefUtils.getBillHeader().equals("")) {
            SunmiPrintHelper.getInstance().printText(PrinterUtils.removeAccents(PrefUtils.getBillHeader()) + "\n", PrefUtils.getPredPoFontSize(), false, false);

            SunmiPrintHelper.getInstance().printText("------------------------------------------\n", 16f, false, false);
            SunmiPrintHelper.getInstance().printText("\n", 16f, false, false);
        }
        if (!BillHeader.equals("")) {
            SunmiPrintHelper.getInstance().printText(PrinterUtils.removeAccents(BillHeader)+"\n", PrefUtils.getPredPoFontSize(), false, false);
        }
        // BillText is printed at 32f with no trailing newline, and the QR code follows directly.
        SunmiPrintHelper.getInstance().printText(PrinterUtils.removeAccents(BillText), 32f, false, false);

        SunmiPrintHelper.getInstance(). printQr(UniqueCode, 10, 3);
        // The time is formatted with Locale.US in the pattern HH:mm:ss dd-MM-yyyy.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.US);
        String currentDateandTime = sdf.format(TimeMeets);
        SunmiPrintHelper.getInstance().printText(  currentDateandTime+"\n", 16f, false, false);
        // The label and the user name are joined with no separator.
        SunmiPrintHelper.getInstance().printText( App.getStr(R.string.print_server)+PrefUtils.getLoggedUser().getName(), 24f, false, false);
        SunmiPrintHelper.getInstance().printText("\n", 24f, false, false);
        // The VIP line is printed only for CarType.VIP; other car types print nothing here.
        if(carType == CarType.VIP){
            SunmiPrintHelper.getInstance().printText("VIP", 28f, false, false);
            SunmiPrintHelper.getInstance().printText("\n", 16f, false, false);
        }
        if (!GateName.equals("")) {
            SunmiPrintHelper.getInstance().printText( PrinterUtils.removeAccents(GateName)+"\n", PrefUtils.getPredPoFontSize(), false, false);
        }
        if (!PrefUtils.getBillFooter().equals("")) {
            SunmiPrintHelper.getInstance().printText("\n", 16f, false, false);
            SunmiPrintHelper.getInstance().printText("------------------------------------------\n", 16f, false, false);
            SunmiPrintHelper.getInstance().printText(PrinterUtils.removeAccents(PrefUtils.getBillFooter())+"\n", 16f, false, false);
        }
        SunmiPrintHelper.getInstance().feedPaper();


    }

    @Override
    public void printCheck(Activity activity) {
        try {
            List<String> toPrint = new ArrayList<>();
            toPrint.add(App.getStr(R.string.preferences_print_test));
            /** 初始化打印机 */
            final V1Printer printer = new V1Printer(activity);
            CitaqV1.printer = printer;
            /** 回调初始化 */
            callback = new ICallback() {
                @Override
                public void onRunResult(boolean isSuccess) {
                    Log.i(TAG, "onRunResult:" + isSuccess);
                }

                @Override
                public void onReturnString(String value) {
                    Log.i(TAG, "onReturnString:" + value);
                }

                @Override
                public void onRaiseException(int code, String msg) {
                    Log.i(TAG, "onRaiseException:" + code + ":" + msg);

                }
            };
            /** 回调注册 */
            printer.setCallback(callback);
            ThreadPoolManager2.getInstance().executeTask(new Runnable() {

                @Override
                public void run() {

                    printer.beginTransaction();

                    for (String ticket : toPrint) {

                        if (ticket.contains("blabla")) continue;
                        printer.printText(ticket+"\n");

                    }

                    printer.printerSelfChecking();
                    printer.commitTransaction();
                    printer.cancelTransaction();
                }
            });


        } catch (Exception e) {
        }

    }



    /**
     * Returns the printer created by the most recent print or printCheck call, or null before the
     * first one.
     */
    public static V1Printer getPrinter() {
        return printer;
    }

    public static void setPrinter(V1Printer printer) {
        CitaqV1.printer = printer;
    }

    public static ICallback getCallback() {
        return callback;
    }

    /**
     * Only stores the reference; it does not register the callback on any printer.
     */
    public static void setCallback(ICallback callback) {
        CitaqV1.callback = callback;
    }
}
