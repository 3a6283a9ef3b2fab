package cz.fenviren.ecoparkingcz.core.print;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEET;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.Eet;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillPrinted;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterService;
import cz.fenviren.ecoparkingcz.core.utils.EET;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Global class with various methods for various prints
 *
 */
public class Printer {

    static EET eet = new EET();
    static BillItem.PaymentMethod payments = null;

    static List<String> logo = null;

    static boolean stLeastOneEet = false;

    static List<String> toPrint = new ArrayList<>();
    static Bill sBill;

    static int billWidth;
    static String totalString;

    static APICallManager mApiCallManager;

    private static List<BillItem> sItemsJAC;
    private static String sDateJac;
    private static BigDecimal sPaidSumJAC;
    private Printer() {
    }

    private static Context billContext = null;

    static boolean billActive;
    /**
     * True while a calculation bill is being built; printOrder and printFiskalBill set it back to
     * false.
     */
    public static boolean getPrinter() {
        return billActive;
    }

    /**
     * Resolved once from the running PexesoActivity and kept afterwards. Callers cast it to
     * Activity.
     */
    public static Context getBillContext() {
        if (billContext == null) {
            billContext = PexesoActivity.getRunningInstance();
        }
        return billContext;
    }

    /**
     * Begin print of order.
     *
     * @param items items of bill to print
     */
    public static void printOrder(List<BillItem> items, boolean orderPrinter) {
        billActive = false;

        List<String> toPrint = new ArrayList<String>();

        // All items are taken to belong to the bill of the first item. An empty list throws
        // IndexOutOfBoundsException here.
        Bill bill = AppCache.BillHandler.getBill(items.get(0).getBillID());


        // A width setting of 1 means "derive from printer type". Any other value is used directly
        // as the line width in characters.
        int sirka = 0;
        if (PrefUtils.getSirkaOrder() == 1) {
            sirka = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeOrders());
        } else {
            sirka = PrefUtils.getSirkaOrder();
        }


        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), sirka));


        try {
            toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                    + PrinterUtils.getLine(App.getStr(R.string.print_bill), bill.getName(), sirka) + ao4NewLine());
        } catch (Exception e) {

        }

        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_commited_by), PrefUtils.getLoggedUser() == null ? "" : PrefUtils.getLoggedUser().getName(), sirka) + ao4NewLine());


        // The literal text "note" counts as no note.
        if (bill.getNOTE() != null && !bill.getNOTE().isEmpty() && !bill.getNOTE().equals("note")) {
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.note), bill.getNOTE(), sirka) + ao4NewLine());
        }

        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.amount) + " " + App.getStr(R.string.name_title), App.getStr(R.string.note_hint), sirka) + ao4NewLine());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sirka; i++) {
            sb.append("-");
        }
        toPrint.add(sb.toString() + ao4NewLine());

        // Items are printed from last to first, so the slip lists them in reverse list order.
        for (int i = items.size() - 1; i >= 0; i--) {
            BillItem item = items.get(i);
            // A space item prints a divider line instead of an item.
            if (item.isSpace()) {
                toPrint.add(sb.toString() + ao4NewLine());
                continue;
            }
            PriceListItem priceListItem = AppCache.PriceListItemHandler.getItem(item.getPriceListItemID());
            // A zero full amount skips the full-price line, but the half-price line below is still
            // checked. The note is printed under each line that is printed, so it can appear
            // twice.
            if (item.getAmount().compareTo(BigDecimal.ZERO) != 0) {
                // In return mode the quantity is printed with a leading "-".
                if (PrefUtils.getItemsReturnActive()) {
                    toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                            + PrinterUtils.getLine("-" + item.getAmount() + " x  " + priceListItem.getNameOnBill(), "", sirka) + ao4NewLine());
                    if (item.getNote() != null && !item.getNote().isEmpty()) {
                        toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                                + PrinterUtils.getLine("", item.getNote(), sirka) + ao4NewLine());
                    }
                } else {
                    toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                            + PrinterUtils.getLine(" " + item.getAmount() + " x " + priceListItem.getNameOnBill(), "", sirka) + ao4NewLine());
                    if (item.getNote() != null && !item.getNote().isEmpty()) {
                        toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                                + PrinterUtils.getLine("", item.getNote(), sirka) + ao4NewLine());
                    }
                }
            }
            if (item.getmHalfPriceNew().compareTo(BigDecimal.ZERO) > 0) {
                if (PrefUtils.getItemsReturnActive()) {
                    toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                            + PrinterUtils.getLine("-" + item.getmHalfPriceNew() + " x 0.5 " + priceListItem.getNameOnBill(), "", sirka) + ao4NewLine());

                    if (item.getNote() != null && !item.getNote().isEmpty()) {
                        toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                                + PrinterUtils.getLine("", item.getNote(), sirka) + ao4NewLine());
                    }
                } else {
                    toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                            + PrinterUtils.getLine(" " + item.getmHalfPriceNew() + " x 0.5 " + priceListItem.getNameOnBill(), "", sirka) + ao4NewLine());

                    if (item.getNote() != null && !item.getNote().isEmpty()) {
                        toPrint.add((PrefUtils.getSizeOrder().equals("3") ? "siyeddj" : "")
                                + PrinterUtils.getLine("", item.getNote(), sirka) + ao4NewLine());
                    }
                }
            }
        }


        toPrint.add(sb.toString() + ao4NewLine());



        // The archived copy is taken before the trailing blank entry, duplicate and spacing are
        // added, so it holds one copy without accents.
        List<String> toAdd = new ArrayList<String>();
        for(int i = 0; i< toPrint.size(); i++){
            toAdd.add(PrinterUtils.removeAccentsOld(toPrint.get(i)));
        }

        BillPrinted billPrinted = null;
        try {
            billPrinted = new BillPrinted(bill.getName(), toAdd, "0", true);
        }catch (Exception e){

        }

        // Added after the archive snapshot, so the archived text does not contain it.
        toPrint.add("\n\n");

        // billPrinted is null here if its constructor threw.
        AppStorage.BillPrintedHandler.add(billPrinted);
        if (PrefUtils.printTwiceOrder()) {
            try {
                // Adds n-1 newline entries: "3" gives two, and "0" or "1" gives none. A
                // non-numeric setting throws NumberFormatException, which is swallowed, so no
                // spacing is added.
                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniOrder()); i++) {
                    toPrint.add("\n");
                }
            } catch (Exception e) {

            }
            // The second copy repeats every entry except the last two. With spacing "3", those are
            // the two spacing newlines just added, so the copy starts right after them.
            toPrint.addAll(toPrint.subList(0, toPrint.size() - 2));
        }

        try {
            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniOrder()); i++) {
                toPrint.add("\n");
            }
        } catch (Exception e) {

        }

        PrinterService printerService = null;

        if (orderPrinter) {
            printerService = PrinterFactory.forOrders();
        } else {
            printerService = PrinterFactory.forBills();
        }

        if (printerService != null) {
            // The saved last order includes the duplicate and the spacing.
            PrefUtils.saveLastOrder(diacriticless((toPrint)));
            printerService.print((Activity) getBillContext(), diacriticless((toPrint)));
        }
    }

    /**
     * Prepare data to print of bill in Fiskalprint style.
     *
     * @param items items of bill to print
     */
    public static List<String> printFiskalBill(List<BillItem> items) {
        List<String> toPrint = new ArrayList<>();
        billActive = false;
        List<VAT> allVAT = AppStorage.VATHandler.getAll();
        String vatKB = "";
        // Each item adds seven entries in fixed order: name, line total, VAT letter, amount, unit
        // price, unit label and discount.
        for (int i = 0; i <= items.size() - 1; i++) {
            toPrint.add(items.get(i).getPriceListItem().getNameOnBill());
            // Line total is computed as doubles, e.g. price 12.5 and amount 3 give "37.5".
            toPrint.add(String.valueOf(items.get(i).getPriceListItem().getPrice().doubleValue() * items.get(i).getAmount().doubleValue()));
            int vatID = items.get(i).getPriceListItem().getVatID();
            String vatKapital = "";
            int count = 0;
            for (int j = 0; j <= allVAT.size() - 1; j++) {
                if (vatID == allVAT.get(j).getId()) {
                    // String.valueOf of a double always has a decimal part, e.g. 10 gives "10.0".
                    vatKapital = String.valueOf(allVAT.get(j).getVat().doubleValue());
                    break;
                }
            }
            switch (vatKapital) {
                case "10.0":
                    count = 0;
                    break;
                case "10":
                    count = 1;
                    break;
                case "0.0":
                    count = 2;
                    break;
                case "0":
                    count = 3;
                    break;
                case "20.0":
                    count = 4;
                    break;
                case "20":
                    count = 5;
                    break;

                default:
                    count = -1;

            }

            // Rate 10 maps to "B" and rate 0 to "C". Any other rate, such as 20 or 21, and a VAT
            // ID not found (empty string) map to "A".
            switch (count) {
                case 0:
                case 1:
                    vatKB = "B";
                    break;
                case 2:
                case 3:
                    vatKB = "C";
                    break;
                default:
                    vatKB = "A";
                    break;
            }
            toPrint.add(vatKB);

            toPrint.add(String.valueOf(items.get(i).getAmount().doubleValue()));
            toPrint.add(String.valueOf(items.get(i).getPriceListItem().getPrice().doubleValue()));
            toPrint.add(App.getContext().getResources().getString(R.string.unit));
            toPrint.add(String.valueOf(items.get(i).getDiscount().doubleValue()));
        }
        // One final entry holds the payment method, taken from the first item only; an empty list
        // throws here.
        toPrint.add(PrinterUtils.resolvePaymentMethod(items.get(0)));
        return toPrint;
    }

    /**
     * Print calculation bill for the given sum and payment method on a background thread.
     */
    public static void printCalculationBill(final BigDecimal sum, final String payment) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The lines are built in the static toPrint, so overlapping calls share and
                // replace one list.
                toPrint = new ArrayList<>();
                eet = new EET();
                Eet eetCall = null;
                logo = null;
                billActive = true;

                billWidth = PrefUtils.getBillWidth();
                if (billWidth == 1) {
                    billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                }

                StringBuilder sb = new StringBuilder();
                String divider = PrinterUtils.getDivider(billWidth);

            toPrint.add(PrinterUtils.getLineCenter(PrefUtils.getBillHeader(), billWidth));
            toPrint.add(divider);
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
            // The bill number is taken and incremented before anything is printed, so each call
            // uses a new number.
            PrefUtils.setNumberLine(PrefUtils.getNumberLine() + 1);

            User user = PrefUtils.getLoggedUser();

                String dic = PrefUtils.getDIC();
                String dic_pov = PrefUtils.getDIC();


            // A proved user's DIC values replace the ones from preferences.
            if (user != null) {
                if (user.isProved()) {
                    dic = user.getDic();
                    dic_pov = user.getDicPov();
                }
            }

            if (PrefUtils.isEetUse()) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), "" + PrefUtils.getEetProvozovna(), billWidth));
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), "" + PrefUtils.getEetPokladna(), billWidth));
            }


            if (PrefUtils.isShowDIC()) {
                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", dic, billWidth) + ao4NewLine());
                // The second DIC line is printed only when it differs from the first.
                if (!dic.equals(dic_pov)) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", dic_pov, billWidth) + ao4NewLine());
                }
            }

            User server = PrefUtils.getLoggedUser();
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), server == null ? "" : server.getName(), billWidth));

                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), billWidth));

                if (PrefUtils.getVatPayer()) {
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat), App.getStr(R.string.print_price), billWidth));
                }

                toPrint.add(divider);

                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.parkovne), BillingUtils.convert3(sum, false), billWidth));

                toPrint.add(divider);

                sb.setLength(0);

                final String total = BillingUtils.convert(sum, 0);

                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), total, billWidth));

                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), payment, billWidth));

                toPrint.add(PrinterUtils.getLine(" ", billWidth));

                if (PrefUtils.getVatPayer()) {
                    // calculate vat rates
                    VAT vat;
                    // VAT is always computed at a fixed 21 %, whatever VAT rates are stored.
                    vat = new VAT();
                    vat.setVat(new BigDecimal(21));
                    vat.setName("21 %");
                    BigDecimal vatAmount = BigDecimal.ZERO;
                    BigDecimal baseSum = BigDecimal.ZERO;

                    BigDecimal vatCoeff = vat.getCoefficient();
                    // The sum is treated as VAT-inclusive: VAT = sum × coefficient, and the base
                    // below is sum − VAT.
                    vatAmount = vatAmount.add(sum.multiply(vatCoeff));
                    baseSum = baseSum.add(sum);

                    // if base sum is not zero
                    if (!BigDecimal.ZERO.equals(baseSum)) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat)
                                        + " " + BillingUtils.convertPercent(vat.getVat()),
                                BillingUtils.convert(vatAmount, 0), billWidth));
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base)
                                        + " " + BillingUtils.convertPercent(vat.getVat()),
                                BillingUtils.convert(baseSum.subtract(vatAmount), 0), billWidth));
                    }
                } else {
                    toPrint.add(App.getStr(R.string.not_vat_payer));
                }
                toPrint.add(PrefUtils.getBillFooter());
                if (PrefUtils.printLogo()) {
                    toPrint.add("\n");
                }
                toPrint.add("\n");

                // The BKP line is printed whenever EET is used and included, online or not.
                if (PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                    eetCall = eet.makeSoapFromListBillItemsCall(sum);
                    toPrint.add(PrinterUtils.getLine("BKP= " + eet.getBkp(), billWidth));
                    toPrint.add("\n");
                }
                // When online with EET included, this only posts the request. The archive record,
                // spacing and printing below all sit in the else branch, so in that case nothing
                // is printed here and the lines stay in the static toPrint.
                if ((NetworkingUtils.INSTANCE.isOnline()) && PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                    mApiCallManager = ParkingActivity.getmAPICallManager();
                    PostEET eetRequest;
                    // eetCall is set at the line above under the same EET conditions, so it is not
                    // null here.
                    eetRequest = new PostEET(eetCall.getEnvelope());
                    mApiCallManager.executeTask(eetRequest, (ParkingActivity) ParkingActivity.getContext());

                } else {
                    // Offline, the PKP and the offline notice are printed instead. A failing EET
                    // check is ignored so the bill still prints.
                    if (PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                        toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
                        try {
                            ParkingActivity.checkEET();
                        } catch (Exception e) {

                        }
                    }

                    User lu = PrefUtils.getLoggedUser();
                    BillPrinted billPrinted;

                    if(lu != null) {
                        // Stores the text of toPrint before duplication and spacing, under the
                        // user's name or "Park".
                        billPrinted = new BillPrinted(lu.getName(), toPrint.toString(), total, false);
                    }else{
                        billPrinted = new BillPrinted("Park", toPrint.toString(), total, false);
                    }

                    AppStorage.BillPrintedHandler.add(billPrinted);

                    if (PrefUtils.printTwiceBill()) {
                        try {
                            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                toPrint.add("\n");
                            }
                        } catch (Exception e) {

                        }
                        toPrint.add("blablablabla");
                        // The copy repeats every entry except the last two: the marker string
                        // added just above and the entry before it. The marker therefore sits
                        // between the two copies.
                        toPrint.addAll(toPrint.subList(0, toPrint.size() - 2));
                    }

                try {
                    for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                        toPrint.add("\n");
                    }
                } catch (Exception e) {

                }

                PrinterService printerService = PrinterFactory.forBills();

                    List<String> tmp = new ArrayList<>();
                    for (String s : toPrint) {
                        // Entries longer than 500 characters are passed through unchanged; only
                        // shorter ones lose diacritics.
                        if (s.length() > 500) {
                            tmp.add(s);
                        }else {
                            tmp.add(Printer.diacriticless(s));
                        }
                    }


                    for (String s : toPrint) {
                        Log.d("", s);
                    }

                    PrefUtils.saveLastBill(tmp);
                    printerService.print((Activity) getBillContext(), tmp);
                    // Both flags are reset after printing, so turning off EET inclusion or return
                    // mode applies to one bill only.
                    PrefUtils.setEetInclude(true);
                    PrefUtils.setItemsReturnActive(false);
                    if (PrefUtils.isEetUse() ) {
                        ParkingActivity.checkEET();
                        ParkingActivity.dismistakeProgress();
                    }
                }
            }
        });
        thread.start();
    }

    public static void setPayment(BillItem.PaymentMethod payment) {
        payments = payment;
    }
}
