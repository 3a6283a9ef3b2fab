package cz.fenviren.ecoparkingcz.core.print;

import android.app.Activity;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterService;
import cz.fenviren.ecoparkingcz.core.print.service.USBPrinterService;
import cz.fenviren.ecoparkingcz.core.utils.EET;
import cz.fenviren.ecoparkingcz.core.utils.IntentUtils;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All state is static and shared by every print call; each run resets it at the start on its own
 * thread, so only one bill should be built at a time.
 */
public class Printer {
    /**
     * Lines to be printed
     */
    static List<String> toPrint = new ArrayList<>();
    static List<String> logo = null;
    /**
     * Formatted total of the bill being printed
     */
    static String totalString;
    /**
     * Bill being printed
     */
    static Bill sBill;
    static boolean billActive;

    static int billWidth;
    static EET eet = new EET();
    static boolean stLeastOneEet = false;

    /**
     * Prints a pre-bill on a background thread, choosing the layout by printer type
     *
     * @param bill     Object with data about document
     * @param items    List of items that need to be printed
     * @param paidSum  Sum that was actually paid
     */
    public static void printPredtisk(final Bill bill, final List<BillItem> items, final BigDecimal paidSum) {
        // Building and sending happen on a new thread, so the caller returns before anything is
        // printed and must not rely on toPrint afterwards.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing the previous run's lines, EET data and logo here keeps the last bill
                // from leaking into this one.
                sBill = bill;
                stLeastOneEet = false;
                toPrint = new ArrayList<>();
                eet = new EET();
                logo = null;
                billActive = true;

                // Only USB printers are asked for the mPOP check; if the check throws, the printer
                // is treated as not mPOP.
                boolean mpop = false;
                if (PrefUtils.getPrinterTypeBills() == PrinterType.USB) {
                    try {
                        mpop = USBPrinterService.isMpop();
                    } catch (Exception e) {
                    }
                }

                // && binds tighter than ||, so this branch runs for a Bluetooth printer whose name
                // contains "STAR", or for any USB mPOP printer.
                if (PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR") || mpop) {
                    // A stored width of 1 means no width was chosen, so the width is resolved from
                    // the printer type.
                    if (PrefUtils.getBillWidth() != 1) {
                        billWidth = PrefUtils.getBillWidth();
                    } else {
                        billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }
                    String line = PrinterUtils.getDivider(billWidth);
                    StringBuilder items_str = new StringBuilder();

                    if (PrefUtils.printLogo()) {
                        if (PrefUtils.getLogoPath() != null) {
                            // The prepared logo is cached as a string in the configured charset,
                            // so later bills reuse it instead of preparing the image again.
                            if (ImagePrinter.ACTUAL_CACHED_LOGO != null) {
                                toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                            } else {
                                if (PrefUtils.getLogoPath() != null) {
                                    ImagePrinter imagePrinter = new ImagePrinter();
                                    try {
                                        ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(PrefUtils.getLogoPath()), PrefUtils.getCharsetCharset());
                                        toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                                    } catch (Exception e) {
                                        // If the image cannot be prepared, the error is logged and
                                        // the bill prints without a logo.
                                        App.log(e);
                                    }
                                }
                            }
                        }
                    }

                    toPrint.add(PrefUtils.getBillHeader());
                    toPrint.add(line);

                    // Customer lines print only while IntentUtils is active and pos points into
                    // the list; pos of -1 means no customer is selected.
                    if (IntentUtils.active && IntentUtils.zakaznik_adress != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null) {
                        // Newlines in the address become spaces so it stays on one printed line.
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());
                    }

                    if (IntentUtils.active && IntentUtils.zakaznik_phone != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null) {
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                    }

                    if (IntentUtils.active && IntentUtils.zakaznik_note != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_note.get(IntentUtils.pos) != null) {
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint), IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());
                    }

                    toPrint.add(line);
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), "" + PrefUtils.getEetProvozovna(), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), "" + PrefUtils.getEetPokladna(), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
                    User user = PrefUtils.getLoggedUser();
                    // The DIC values from preferences are the defaults; a proved user overrides
                    // both. The second DIC prints only when it differs from the first.
                    String dic = PrefUtils.getDIC();
                    String dicPov = PrefUtils.getDIC();
                    if (user != null) {
                        if (user.isProved()) {
                            dic = user.getDic();
                            dicPov = user.getDicPov();
                        }
                    }


                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_name), bill.getName(), billWidth));
                    if (PrefUtils.isShowDIC()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", dic, billWidth) + ao4NewLine());
                        if (!dic.equals(dicPov))
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", dicPov, billWidth) + ao4NewLine());
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), billWidth));

                    if (PrefUtils.isPrintMoto()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.note_printe), PrefUtils.getMotto(), billWidth) + ao4NewLine());
                    }

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat), App.getStr(R.string.print_price), billWidth));
                    }

                    toPrint.add(line);

                    // Zero-amount items are skipped here even when half priced, unlike the other
                    // layout.
                    for (BillItem item : items) {
                        String nameOnBill = AppCache.PriceListItemHandler.getItem(item.getPriceListItemID()).getNameOnBill();
                        // items with zero amount are not printed
                        if (item.getAmount().compareTo(BigDecimal.ZERO) == 0) continue;

                        VAT vat = AppStorage.VATHandler.getVAT(item.getPriceListItem().getVatID());
                        if (vat != null) {
                            // A half-priced item adds "0.5 x " and its half-price value after the
                            // name.
                            toPrint.add(PrinterUtils.getLine(nameOnBill, " " + (item.ismHalfPriceNew() ? "0.5 x " + item.getmHalfPriceNew() : ""), billWidth));
                            // This layout prints vat.getIdTax() after the price; the other layout
                            // prints vat.getId().
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item) + " " + vat.getIdTax(), billWidth));
                        } else {
                            toPrint.add(PrinterUtils.getLine(nameOnBill, " " + (item.ismHalfPriceNew() ? "0.5 x " + item.getmHalfPriceNew() : ""), billWidth));
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item), billWidth));
                        }
                    }


                    toPrint.add(line);


                    items_str.setLength(0);
                    // The printed total is the amount actually paid, not the sum of the items.
                    totalString = BillingUtils.convert(paidSum);

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), totalString, billWidth));

                    // The payment method comes from the first item only, so items must not be
                    // empty; an empty list throws here and the thread ends with nothing printed.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(items.get(0)), billWidth));
                    toPrint.add(PrinterUtils.getLine(" ", billWidth));

                    // List-price total: a price-on-demand item adds its entered price, any other
                    // adds amount × list price. Two items at 50 give 100; if 80 was paid, a
                    // discount of 20 is printed.
                    BigDecimal CurrValue = BigDecimal.ZERO;

                    for (BillItem item : items) {
                        if (item.getPriceListItem().isPriceOnDemand()) {
                            CurrValue = CurrValue.add(item.getPriceOnDemand());
                        } else {
                            CurrValue = CurrValue.add(item.getAmount().multiply(item.getPriceListItem().getPrice()));
                        }
                    }


                    // Any difference prints here, including a negative one when more was paid than
                    // the list total. BigDecimal.equals also compares scale, so 100 and 100.00
                    // count as different.
                    if (!PexesoActivity.isHelpCurrency() && !CurrValue.equals(paidSum)) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_discount_total), BillingUtils.convert(CurrValue.subtract(paidSum)), billWidth));
                    }

                    // Per VAT rate, the VAT part is sum × coefficient and the base is sum minus
                    // that. A coefficient of 0.2 on a sum of 100 gives VAT 20 and base 80. Items
                    // are matched by VAT id in this layout.
                    if (PrefUtils.getVatPayer()) {
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal total_vat = BigDecimal.ZERO;
                            BigDecimal total_ex_vat = BigDecimal.ZERO;
                            for (BillItem item : items) {
                                if (item.getPriceListItem().getVatID() == vat.getId()) {
                                    BigDecimal coefficient = VAT.calculateCoefficient(item.getCurrentVAT());
                                    BigDecimal sum = BillingUtils.getSumOfItem(item);
                                    total_vat = total_vat.add(sum.multiply(coefficient));
                                    total_ex_vat = total_ex_vat.add(sum);
                                }
                            }

                            // Rates with no matching items are left out of the recap.
                            if (!BigDecimal.ZERO.equals(total_ex_vat)) {
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getIdTax(), BillingUtils.convert(total_vat), billWidth));
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convert(total_ex_vat.subtract(total_vat)), billWidth));
                            }
                        }
                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer));
                    }

                    toPrint.add(PrefUtils.getBillFooter());
                    if (PrefUtils.printLogo()) {
                        // One extra blank line is added when a logo is printed.
                        toPrint.add("\n\n");
                    } else {
                        toPrint.add("\n");
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    try {
                        // The loop starts at 1, so a setting of N adds N-1 blank lines; "3" gives
                        // 2. A non-numeric setting adds none.
                        for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                            toPrint.add("\n");
                        }
                    } catch (Exception e) {
                        // invalid padding setting, no extra lines
                    }

                    // With no bill printer configured nothing is printed, and the last bill is not
                    // saved either.
                    PrinterService service = PrinterFactory.forBills();
                    if (service != null) {
                        // In this layout logo stays null after the reset, so no separate logo job
                        // is sent.
                        if (logo != null) {
                            service.print((Activity) getBillContext(), logo);
                        }
                        List<String> list = new ArrayList<>();
                        // Diacritics are stripped only from entries of 500 characters or fewer, so
                        // an unusually long text line would also go out unchanged.
                        for (String s : toPrint) {
                            // long entries are raw image data and are sent unchanged
                            if (s.length() > 500) {
                                list.add(s);
                            } else {
                                list.add(diacriticless(s));
                            }
                        }
                        // Only this layout saves the sent lines as the last bill and writes them
                        // to the log file.
                        PrefUtils.saveLastBill(list);
                        App.logToFile(list.toString());
                        service.print((Activity) getBillContext(), list);
                    }
                } else {
                    if (PrefUtils.getBillWidth() != 1) {
                        billWidth = PrefUtils.getBillWidth();
                    } else {
                        billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }
                    String line = PrinterUtils.getDivider(billWidth);
                    StringBuilder items_str = new StringBuilder();
                    // ESC a 1 in ESC/POS centers the following text; ESC a 0 later returns to left
                    // alignment.
                    toPrint.add("\u001ba1");


                    // For non-Bluetooth printers the logo goes inline in the stream; for Bluetooth
                    // it is kept in logo and sent as a separate job before the bill.
                    if (PrefUtils.getPrinterTypeBills() != PrinterType.BLUETOOTH) {

                        if (PrefUtils.printLogo()) {
                            if (PrefUtils.getLogoPath() != null) {
                                if (ImagePrinter.ACTUAL_CACHED_LOGO != null) {
                                    toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                                } else {
                                    if (PrefUtils.getLogoPath() != null) {
                                        ImagePrinter imagePrinter = new ImagePrinter();
                                        try {
                                            ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(PrefUtils.getLogoPath()), PrefUtils.getCharsetCharset());
                                            toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                                        } catch (Exception e) {
                                            // logo is optional
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        if (PrefUtils.printLogo()) {
                            if (PrefUtils.getLogoPath() != null) {
                                if (ImagePrinter.ACTUAL_CACHED_LOGO != null) {
                                    logo = new ArrayList<>();
                                    logo.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                                } else {
                                    if (PrefUtils.getLogoPath() != null) {
                                        ImagePrinter imagePrinter = new ImagePrinter();
                                        try {
                                            ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(PrefUtils.getLogoPath()), PrefUtils.getCharsetCharset());
                                            logo = new ArrayList<>();
                                            logo.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                                        } catch (Exception e) {
                                            // logo is optional
                                        }
                                    }
                                }
                            }
                        }
                    }

                    toPrint.add(PrefUtils.getBillHeader());
                    toPrint.add(line);
                    // Each customer line is guarded on its own, so a pos outside a list skips only
                    // that line instead of ending the print.
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_adress != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());
                        }
                    } catch (Exception e) {
                        // customer data is optional
                    }
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_phone != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                        }
                    } catch (Exception e) {
                        // customer data is optional
                    }
                    try {
                        if (IntentUtils.active && IntentUtils.zakaznik_note != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_note.get(IntentUtils.pos) != null) {
                            toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint), IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());
                        }
                    } catch (Exception e) {
                        // customer data is optional
                    }
                    toPrint.add(line + ao4NewLine());
                    // Switch back to left alignment for the bill body.
                    toPrint.add("\u001ba0");
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), "" + PrefUtils.getNumberLine(), billWidth));
                    User user = PrefUtils.getLoggedUser();
                    String dic = PrefUtils.getDIC();
                    String dicPov = PrefUtils.getDIC();
                    if (user != null) {
                        if (user.isProved()) {
                            dic = user.getDic();
                            dicPov = user.getDicPov();
                        }
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), "" + PrefUtils.getEetProvozovna(), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), "" + PrefUtils.getEetPokladna(), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_name), bill.getName(), billWidth) + ao4NewLine());
                    if (PrefUtils.isShowDIC()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", dic, billWidth) + ao4NewLine());
                        if (!dic.equals(dicPov))
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", dicPov, billWidth) + ao4NewLine());
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), billWidth) + ao4NewLine());
                    if (PrefUtils.isPrintMoto()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.note_printe), PrefUtils.getMotto(), billWidth) + ao4NewLine());
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat), App.getStr(R.string.print_price), billWidth) + ao4NewLine());
                    }
                    toPrint.add(line + ao4NewLine());

                    BigDecimal CurrValue = BigDecimal.ZERO;

                    for (BillItem item : items) {

                        // If the price-list lookup fails, the item still prints under the name
                        // "item".
                        String nameOnBill = "item";
                        try {
                            nameOnBill = AppCache.PriceListItemHandler.getItem(item.getPriceListItemID()).getNameOnBill();
                        } catch (Exception e) {
                            // keep the default name
                        }
                        // items with zero amount are not printed unless half priced
                        if (item.getAmount().compareTo(BigDecimal.ZERO) == 0 && !item.ismHalfPriceNew())
                            continue;
                        // Only printed items add to the list-price total here; a missing
                        // price-list entry adds nothing.
                        try {
                            if (item.getPriceListItem().isPriceOnDemand()) {
                                CurrValue = CurrValue.add(item.getPriceOnDemand());
                            } else {
                                CurrValue = CurrValue.add(item.getAmount().multiply(item.getPriceListItem().getPrice()));
                            }
                        } catch (Exception e) {
                            // item without price list entry
                        }
                        // An item without a price-list entry falls back to VAT id 0.
                        int id = 0;
                        try {
                            id = item.getPriceListItem().getVatID();
                        } catch (Exception e) {
                            id = 0;
                        }
                        VAT vat = AppStorage.VATHandler.getVAT(id);
                        if (vat != null) {
                            toPrint.add(PrinterUtils.getLine(nameOnBill + " " + (item.ismHalfPriceNew() ? "0.5 x " + item.getmHalfPriceNew() : ""), "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item) + " " + vat.getId(), billWidth) + ao4NewLine());
                        } else {
                            toPrint.add(PrinterUtils.getLine(nameOnBill + " " + (item.ismHalfPriceNew() ? "0.5 x " + item.getmHalfPriceNew() : ""), "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(item), billWidth) + ao4NewLine());
                        }
                    }


                    toPrint.add(line + ao4NewLine());

                    items_str.setLength(0);
                    totalString = BillingUtils.convert(paidSum);
                    // This layout prints the payment method before the total, the reverse of the
                    // other layout.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(items.get(0)), billWidth) + ao4NewLine());
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), totalString, billWidth) + ao4NewLine());
                    toPrint.add(PrinterUtils.getLine(" ", billWidth) + ao4NewLine());

                    if (!PexesoActivity.isHelpCurrency()) {
                        // Only a positive difference is printed, so overpayment never shows as a
                        // negative discount.
                        if (CurrValue.compareTo(paidSum) > 0) {
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_discount_total), BillingUtils.convert(CurrValue.subtract(paidSum)), billWidth) + ao4NewLine());
                        }
                    }

                    if (PrefUtils.getVatPayer()) {
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal total_vat = BigDecimal.ZERO;
                            BigDecimal total_ex_vat = BigDecimal.ZERO;
                            for (BillItem item : items) {
                                // Items are matched by VAT rate value here, not id; compareTo
                                // treats 21 and 21.00 as equal.
                                if (item.getCurrentVAT().compareTo(vat.getVat()) == 0) {
                                    BigDecimal coefficient = VAT.calculateCoefficient(item.getCurrentVAT());
                                    BigDecimal sum = BillingUtils.getSumOfItem(item);
                                    total_vat = total_vat.add(sum.multiply(coefficient));
                                    total_ex_vat = total_ex_vat.add(sum);
                                }
                            }

                            // compareTo treats 0.00 as zero, so rates with no items are skipped
                            // whatever the scale.
                            if (BigDecimal.ZERO.compareTo(total_ex_vat) != 0) {
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getId(), BillingUtils.convert(total_vat), billWidth) + ao4NewLine());
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convert(total_ex_vat.subtract(total_vat)), billWidth) + ao4NewLine());
                            }
                        }
                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
                    }

                    // The footer and closing line are centered again.
                    toPrint.add("\u001ba1");
                    // An empty footer adds neither the footer nor its blank line.
                    if (!PrefUtils.getBillFooter().equals("")) {
                        toPrint.add(PrefUtils.getBillFooter());
                        toPrint.add("\n");
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    try {
                        for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                            toPrint.add("\n");
                        }
                    } catch (Exception e) {
                        // invalid padding setting, no extra lines
                    }

                    PrinterService service = PrinterFactory.forBills();
                    if (service != null) {
                        if (logo != null) {
                            service.print((Activity) getBillContext(), logo);
                        }
                        List<String> list = new ArrayList<>();
                        for (String s : toPrint) {
                            // long entries are raw image data and are sent unchanged
                            if (s.length() > 500) {
                                list.add(s);
                            } else {
                                list.add(diacriticless(s));
                            }
                        }
                        // This layout does not save the sent lines as the last bill.
                        service.print((Activity) getBillContext(), list);
                    }
                }
            }
        }).start();
    }
}
