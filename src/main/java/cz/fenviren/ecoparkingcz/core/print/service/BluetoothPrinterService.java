/*
 * Turns ticket data into a list of text lines and hands each list to a background PrintingTask for
 * a Bluetooth printer, and offers static helpers that report whether Bluetooth is on and list the
 * bonded devices. printTicket reads the bill layout from PrefUtils (width, header, footer, paper
 * feed), adds the caller's data in a fixed order, and passes the finished list to print. print
 * retries itself recursively while starting the task throws, counting attempts in the counter
 * field. Static fields such as sOrder, mByte, big and btPrinter are shared by every instance, so a
 * value written through one instance is seen by all.
 */
package cz.fenviren.ecoparkingcz.core.print.service;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.BluetoothDeviceEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarType;
import cz.fenviren.ecoparkingcz.core.print.PrinterType;
import cz.fenviren.ecoparkingcz.core.print.PrinterUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothPrinterService implements PrinterService {
        /**
         * Static, so the most recent BluetoothPrinterService(boolean) constructor call decides its
         * value for every instance.
         */
        public static boolean sOrder;
    private static int adress;

    public int mBtState;

    /**
     * Distinct status codes 0 to 5; the code here only defines their values.
     */
    public static final int OK = 0;
    public static final int NO_BLUETOOTH = 1;
    public static final int NO_PAIRED_DEVICES = 2;
    public static final int PRINTER_NOT_FOUND = 3;
    public static final int USER_ASKED = 4;
    public static final int BOWA = 5;
    public BluetoothAdapter mBtAdapter;
    public BluetoothDevice mBtDevice;
    public BluetoothSocket mBtSocket;
    public InputStream mInputStream;
    public OutputStream mOutputStream;
    public UUID mUUID;
    public static Activity mActivity;
    public boolean Bowa;
    public final static ReentrantLock mPrintLock = new ReentrantLock();

    public static byte mByte;

    public static boolean big = false;

    /**
     * Retry budget for print: it drops by one per failed attempt and is reset to 500 when a call
     * returns.
     */
    int counter = 500;

    public BluetoothPrinterService(boolean order) {
        sOrder = order;
    }
    public BluetoothPrinterService() {
    }

    public static String btPrinter = " ";

    private void lastByte(List<String> orderContent) {
        byte[] bytes0 = ("" + orderContent).getBytes();
        byte tmp = 0;
        for (int i = 0; i < bytes0.length; i++) {
            tmp = (byte) (tmp ^ bytes0[i]);
        }
        mByte = tmp;
    }

    /**
     * Returns true only when bills are set to print over Bluetooth, an adapter exists and is
     * enabled, and at least one bonded device has "STAR" in its name. Every other case returns
     * false.
     */
    public static boolean isitStart(){
        BluetoothAdapter mBluetoothAdapter =  BluetoothAdapter.getDefaultAdapter();
        // Only relevant when bills are printed over Bluetooth
        if(PrefUtils.getPrinterTypeBills()== PrinterType.BLUETOOTH){
            if (mBluetoothAdapter == null) {
                return false;
            }

            // Check if bluetooth adapter is enabled
            if (mBluetoothAdapter.isEnabled()) {
                Set<BluetoothDevice> btDevices = mBluetoothAdapter.getBondedDevices();

                if (btDevices.size()>0) {
                    // Returns on the first device whose name matches. If no bonded device matches,
                    // the loop ends and control reaches the final return false.
                    for (BluetoothDevice device : btDevices) {
                        if(device.getName().contains("STAR")){
                            return true;
                        }
                    }

                } else
                    return false;
            } else
                return false;
        }
        return false;

    }
    @Override
    public void print(Activity activity, List<String> orderContent) {

        // The whole line list is logged before printing. The list is then converted to a String[]
        // for the task's varargs execute.
        Log.d("ToPRINT",orderContent.toString());
        try {
            new PrintingTask().execute(orderContent.toArray(new String[orderContent.size()]));
        }catch (Exception e){
            // A failure costs one unit of budget and calls print again with the same list.
            // Starting from 500, the 501st failure drives counter to -1, and the call then returns
            // silently without printing.
            counter--;
            if(counter<0){
                return;
            }
            print(activity,orderContent);
        }

        // Runs on every returning level of the recursion, so the next print call starts with a
        // full budget.
        counter =500;
    }

    @Override
    public void printTicket(Activity activity, String head, String showInfo, String qrCode, String plate, Date timeIn, CarType carType) {
        List<String> ticketCharArray = new ArrayList<>();
        PrefUtils.getCharsetCharset();
        PrefUtils.getCodePage();
        String divider;

        // set bill width -> if 1, get resolved value
        int width = PrefUtils.getBillWidth();
        // A stored width of 1 means "auto": the real width is taken from the configured bill
        // printer type, and the divider is sized to it.
        if (width == 1) width = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());

        divider = PrinterUtils.getDivider(width);


        // add header if is not empty
        if (!"".equals(PrefUtils.getBillHeader())){
            ticketCharArray.add(PrefUtils.getBillHeader());
            ticketCharArray.add("");
            ticketCharArray.add(divider);
            ticketCharArray.add("");
            ticketCharArray.add("");
        }

        // second header
        if (!"".equals(showInfo)) {
            ticketCharArray.add(showInfo);
            ticketCharArray.add("");
        }

        //BILL TEXT
        ticketCharArray.add(head);

        // add qr and time info, at least user, or header
        ticketCharArray.add("xQR" + qrCode);// generate qr code
        // The entry time is formatted with the pattern HH:mm:ss dd-MM-yyyy and the device's
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.getDefault());
        String currentDateandTime = sdf.format(timeIn);
        ticketCharArray.add(currentDateandTime);
        ticketCharArray.add("");
        // Operator line: the localized label, one space, then the logged-in user's name.
        ticketCharArray.add(App.getStr(R.string.print_server) + " " + PrefUtils.getLoggedUser().getName());
        ticketCharArray.add("");

        // The plate line and its blank spacer are added only when the plate is non-empty.
        if (!"".equals(plate)){
            ticketCharArray.add(plate);
            ticketCharArray.add("");
        }


        // add footer if is not empty
        if (!"".equals(PrefUtils.getBillFooter())){
            ticketCharArray.add("");
            ticketCharArray.add(divider);
            ticketCharArray.add("");
            ticketCharArray.add(PrefUtils.getBillFooter());
        }

        // addPaperFeed
        int odsazeniBill = Integer.parseInt(PrefUtils.getOdsazeniBill());
        for (int i = 0; i < odsazeniBill; i++) {
            ticketCharArray.add("");
        }
        print(activity,ticketCharArray);
    }

    // Bluetooth printers always report the small paper size
    public PrinterUtils.USBtype CheckSizeOfPaper() {
        return PrinterUtils.USBtype.SMALL32;
    }

    public Context getContext() {
        return App.getContext();
    }

    /**
     * Returns the names of bonded devices, or an empty list when there is no adapter or it is
     * disabled.
     */
    public static List<String> getSSIDList() {
        List<String> printingList = new ArrayList<>();
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter != null && mAdapter.isEnabled()) {
            for (BluetoothDevice device : mAdapter.getBondedDevices()) {
                printingList.add(device.getName());
            }
        }
        return printingList;
    }

    /**
     * When Bluetooth is off or absent, the result is a one-element array holding the prompt text.
     * When it is on, the array has exactly one entry per bonded device, so it is empty if none are
     * bonded.
     */
    public static String[] getSSIDList2() {
        final String defaultFirst = "Please turn on bluetooth";
        String[] printingList = {defaultFirst};
        List<String> printingListtmp = new ArrayList<>();
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter != null && mAdapter.isEnabled()) {
            Set<BluetoothDevice> btDevices = mAdapter.getBondedDevices();
            for (BluetoothDevice device : btDevices) {
                printingListtmp.add(device.getName());
            }
            // The array takes its size from the device set, and the names are copied in the set's
            // iteration order.
            printingList = new String[btDevices.size()];
            for (int i = 0; i < btDevices.size(); i++) {
                printingList[i] = printingListtmp.get(i);
            }

        }


        return printingList;
    }

    /**
     * Returns names and addresses as parallel arrays filled in the same loop, so index i of both
     * describes the same device. When Bluetooth is off, both arrays hold only the prompt text.
     */
    public static BluetoothDeviceEntity getSSIDList3() {
        final String defaultFirst = "Please turn on bluetooth";
        String[] printingList = {defaultFirst};
        String[] printingListtmpAdresses = {defaultFirst};
        List<String> printingListtmp = new ArrayList<>();
        List<String> addressList = new ArrayList<>();
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter != null && mAdapter.isEnabled()) {
            Set<BluetoothDevice> btDevices = mAdapter.getBondedDevices();
            for (BluetoothDevice device : btDevices) {
                printingListtmp.add(device.getName());
                addressList.add(device.getAddress());
            }
            printingList = new String[btDevices.size()];
            for (int i = 0; i < btDevices.size(); i++) {
                printingList[i] = printingListtmp.get(i);
            }
            printingListtmpAdresses = new String[btDevices.size()];
            for (int i = 0; i < btDevices.size(); i++) {
                printingListtmpAdresses[i] = addressList.get(i);
            }
        }
        BluetoothDeviceEntity bluetoothDevice = new BluetoothDeviceEntity();
        bluetoothDevice.setNames(printingList);
        bluetoothDevice.setAddresses(printingListtmpAdresses);
        return bluetoothDevice;
    }

    public static List<String> getSSIDList2List() {
        List<String> printingListtmp = new ArrayList<>();
        List<String> printingListadress = new ArrayList<>();
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter != null && mAdapter.isEnabled()) {
            Set<BluetoothDevice> btDevices = mAdapter.getBondedDevices();
            for (BluetoothDevice device : btDevices) {
                printingListtmp.add(device.getName());
                printingListadress.add(device.getAddress());
            }

        }
        // The prompt is added whenever no names were collected. This happens both when Bluetooth
        // is off and when no device is bonded, so the result is never empty.
        if (printingListtmp.isEmpty()) {
            printingListtmp.add("Please turn on bluetooth");
        }

        return printingListtmp;
    }

    /**
     * Returns the static btPrinter, which starts as a single space.
     */
    public static String getBtType() {
        return btPrinter;
    }

    /**
     * True only when a default adapter exists and is enabled.
     */
    public static boolean isBt(){
            BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mAdapter != null && mAdapter.isEnabled()) {
                return true;
            }
            return false;
        }

    @Override
    public void printCheck(Activity activity) {

    }

    public static void printReport(char type){

    }

    public static void printExample() {

    }

    public static void getVat(){

    }
    public static void setImage(byte[] ByteLogo){

    }

    public static void setTime(Calendar time){

    }
    public static void setBTPin(String Name, String Pin){

    }
    public static void setRepeatParagon(){

    }

    public static void setDepositeInDraver(String depositeType, int count, double amount, int decPoint){

    }

    public static void setTiemJournal(String start, String end,char type){

    }
    public static void setAnnouncment(String text){

    }
}
