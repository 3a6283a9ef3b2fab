package cz.fenviren.ecoparkingcz.core.print;

import android.app.Activity;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterService;
import cz.fenviren.ecoparkingcz.core.print.service.USBPrinterService;
import cz.fenviren.ecoparkingcz.core.utils.EET;
import cz.fenviren.ecoparkingcz.core.utils.IntentUtils;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Printer {
    /**
     * These fields are static and shared by every call. Two prints started close together run on
     * separate threads and fill the same list.
     */
    static List<String> toPrint = new ArrayList<>();
    static EET eet = new EET();
    static boolean billActive;
    static int billWidth;
    static String totalString;
    static List<String> logo = null;

    // Suffix appended to printed lines; currently adds nothing.
    private static String ao4NewLine() {
        return "";
    }

    /**
     * Builds a pre-print receipt for a calculator bill on a new background thread and sends it to
     * the bill printer. The caller is not told whether printing succeeded. STAR Bluetooth and mPOP
     * printers get one layout, and all others get the second.
     */
    public static void printCalculationPredTisk(final CalculatorBill biill, final List<CalculatorBillItems> billItems, final BigDecimal sum) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resets the shared static state at the start of each run so lines from the
                // previous bill are not reprinted.
                toPrint = new ArrayList<>();
                eet = new EET();

                logo = null;
                toPrint = new ArrayList<>();
                billActive = true;
                boolean isMPOP = false;
                // mPOP detection is only tried for USB bill printers. Any exception counts as not
                // mPOP and selects the fallback layout.
                if (PrefUtils.getPrinterTypeBills() == PrinterType.USB) {
                    try {
                        isMPOP = USBPrinterService.isMpop();
                    } catch (Exception e) {
                        isMPOP = false;
                    }
                }
                // Bluetooth STAR printers and mPOP use their own layout
                if ((PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR")) || isMPOP) {
                    // A stored bill width of 1 means no explicit width is set, so the width comes
                    // from the printer type.
                    if (PrefUtils.getBillWidth() != 1) {
                        billWidth = PrefUtils.getBillWidth();
                    } else {
                        billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }
                    String divider = PrinterUtils.getDivider(billWidth);
                    StringBuilder str = new StringBuilder();
                    if (PrefUtils.printLogo() && PrefUtils.getLogoPath() != null) {
                        // The prepared logo is cached as a string in the printer charset and
                        // reused for later bills. If preparing it fails, the error is logged and
                        // the bill prints without a logo.
                        if (ImagePrinter.ACTUAL_CACHED_LOGO != null) {
                            toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                        } else if (PrefUtils.getLogoPath() != null) {
                            ImagePrinter imagePrinter = new ImagePrinter();
                            try {
                                ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(PrefUtils.getLogoPath()), PrefUtils.getCharsetCharset());
                                toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                            } catch (Exception e) {
                                App.log(e);
                            }
                        }

                    }
                    toPrint.add(PrefUtils.getBillHeader());
                    toPrint.add(divider);
                    // Customer lines print only while IntentUtils is active with a selected
                    // position. Newlines in the address are replaced with spaces so it stays on
                    // one line.
                    if (IntentUtils.active && IntentUtils.zakaznik_adress != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());
                    if (IntentUtils.active && IntentUtils.zakaznik_phone != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                    if (IntentUtils.active && IntentUtils.zakaznik_note != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_note.get(IntentUtils.pos) != null)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint), IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());

                    toPrint.add(divider);

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), PrefUtils.getNumberLine() + "", billWidth));
                    User logged = PrefUtils.getLoggedUser();
                    String DIC = PrefUtils.getDIC();
                    String DIC_pov = PrefUtils.getDIC();
                    // A proved logged-in user supplies both tax IDs. Otherwise both come from
                    // preferences and are equal, so the second ID line is never printed.
                    if (logged != null && logged.isProved()) {
                        DIC = logged.getDic();
                        DIC_pov = logged.getDicPov();
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), PrefUtils.getEetProvozovna() + "", billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), PrefUtils.getEetPokladna() + "", billWidth));

                    if (PrefUtils.isShowDIC()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", DIC, billWidth) + ao4NewLine());
                        if (!DIC.equals(DIC_pov))
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", DIC_pov, billWidth) + ao4NewLine());
                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), billWidth));

                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat), App.getStr(R.string.print_price), billWidth));
                    }
                    toPrint.add(divider);
                    for (CalculatorBillItems item : billItems) {
                        VAT vat = AppStorage.VATHandler.getVAT(item.getIdVat());
                        if (vat != null) {
                            // Each item takes two lines: the VAT name with the item value, then
                            // the total with the tax ID. Items whose VAT is not found get an
                            // "item" prefix and no tax ID.
                            toPrint.add(PrinterUtils.getLine(vat.getName() + " " + BillingUtils.convertWithoutRoundingBase1(item.getItem(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), " ", billWidth));
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.convertWithoutRoundingBase(item.getTotal(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0) + " " + vat.getIdTax(), billWidth));
                        } else {
                            toPrint.add(PrinterUtils.getLine("item " + BillingUtils.convertWithoutRoundingBase1(item.getItem(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), " ", billWidth));
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.convertWithoutRoundingBase(item.getTotal(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), billWidth));

                        }
                    }
                    toPrint.add(divider);
                    str.setLength(0);
                    // The total goes through convert, while item lines use the without-rounding
                    // variants. The same bill currency choice applies to both: the other currency
                    // type if set, else 0.
                    String total = BillingUtils.convert(sum, biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0);

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), total, billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(biill.getPaymentMethod()), billWidth));
                    toPrint.add(PrinterUtils.getLine(" ", billWidth));
                    if (PrefUtils.getVatPayer()) {
                        // Builds the VAT recap per rate from the items with that rate. VAT is
                        // total times coefficient and base is total minus VAT. For example, items
                        // totalling 121 with coefficient 0.1736 give VAT 21.0056 and base 99.9944.
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal vatPrice = BigDecimal.ZERO;
                            BigDecimal basePrice = BigDecimal.ZERO;
                            for (CalculatorBillItems item : billItems) {
                                if (item.getIdVat() == vat.getId()) {
                                    BigDecimal coefficient = vat.getCoefficient();
                                    BigDecimal price = item.getTotal();
                                    vatPrice = vatPrice.add(price.multiply(coefficient));
                                    basePrice = basePrice.add(price);
                                }
                            }
                            // BigDecimal.equals also compares scale, so only a sum that is exactly
                            // BigDecimal.ZERO skips the rate. A sum of 0.00 from items still
                            // prints a recap line.
                            if (!BigDecimal.ZERO.equals(basePrice)) {
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getIdTax(), BillingUtils.convert(vatPrice, biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), billWidth));
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convert(basePrice.subtract(vatPrice), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), billWidth));
                            }
                        }
                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer));
                    }
                    toPrint.add(PrefUtils.getBillFooter());
                    // Printing a logo adds one more blank line after the footer.
                    if (PrefUtils.printLogo()) {
                        toPrint.add("\n\n");
                    } else {
                        toPrint.add("\n");
                    }

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    toPrint.add("\n\n");
                    // USB printers and 48-column paper get four more blank lines at the end of the
                    // bill.
                    if (PrefUtils.getPrinterTypeBills() == PrinterType.USB || billWidth == 48) {
                        toPrint.add("\n\n\n\n");
                    }
                    PrinterService printer = PrinterFactory.forBills();
                    // With no bill printer configured, the built lines are dropped and nothing is
                    // printed.
                    if (printer != null) {
                        // Lines up to 500 characters go through diacriticless, and longer entries
                        // pass through unchanged.
                        List<String> newPrint = new ArrayList<>();
                        for (String t : toPrint) {
                            // long entries are raw image data and must not be altered
                            if (t.length() > 500) {
                                newPrint.add(t);
                            } else {
                                newPrint.add(diacriticless(t));
                            }
                        }
                        // The bill context is cast to Activity, so it must be one when printing
                        // runs.
                        printer.print((Activity) Printer.getBillContext(), newPrint);
                    }

                } else {
                    // This local billWidth hides the static field, so this layout never updates
                    // the static billWidth and it keeps the value from the last STAR/mPOP bill.
                    int billWidth = PrefUtils.getBillWidth() != 1 ? PrefUtils.getBillWidth() : PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    final String divider = PrinterUtils.getDivider(billWidth);
                    final StringBuilder str = new StringBuilder();

                    if (PrefUtils.printLogo() && PrefUtils.getLogoPath() != null) {
                        if (ImagePrinter.ACTUAL_CACHED_LOGO != null) {
                            toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                        } else if (PrefUtils.getLogoPath() != null) {
                            ImagePrinter imagePrinter = new ImagePrinter();
                            try {
                                ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(PrefUtils.getLogoPath()), PrefUtils.getCharsetCharset());
                                toPrint.add(ImagePrinter.ACTUAL_CACHED_LOGO);
                            } catch (Exception e) {
                                App.log(e);
                            }
                        }

                    }

                    toPrint.add(PrefUtils.getBillHeader());
                    toPrint.add(divider);
                    if (IntentUtils.active && IntentUtils.zakaznik_adress != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n", " "), billWidth) + ao4NewLine());
                    if (IntentUtils.active && IntentUtils.zakaznik_phone != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                    if (IntentUtils.active && IntentUtils.zakaznik_note != null && IntentUtils.pos != -1 && IntentUtils.zakaznik_note.get(IntentUtils.pos) != null)
                        toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint), IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());
                    toPrint.add(divider + ao4NewLine());

                    User logged = PrefUtils.getLoggedUser();
                    String DIC = PrefUtils.getDIC();
                    String DIC_pov = PrefUtils.getDIC();
                    if (logged != null && logged.isProved()) {
                        DIC = logged.getDic();
                        DIC_pov = logged.getDicPov();

                    }
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), PrefUtils.getEetProvozovna() + "", billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), PrefUtils.getEetPokladna() + "", billWidth));
                    if (PrefUtils.isShowDIC()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic) + ":", DIC, billWidth) + ao4NewLine());
                        if (!DIC.equals(DIC_pov))
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov) + ":", DIC_pov, billWidth) + ao4NewLine());
                    }
                    // In this layout the bill number comes after the tax IDs, whereas the
                    // STAR/mPOP layout prints it first.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), PrefUtils.getNumberLine() + "", billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server), PrefUtils.getLoggedUser().getName(), billWidth) + ao4NewLine());

                    // This layout prints the pre-print marker both here and again after the
                    // footer.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));

                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat2), App.getStr(R.string.print_price), billWidth) + ao4NewLine());
                    }
                    toPrint.add(divider + ao4NewLine());
                    for (CalculatorBillItems item : billItems) {
                        // If getIdVat throws, the VAT with id 0 is looked up instead. If that is
                        // also missing, the item prints with the "item" prefix.
                        int vatID = 0;
                        try {
                            vatID = item.getIdVat();
                        } catch (Exception e) {
                        }
                        VAT vat = AppStorage.VATHandler.getVAT(vatID);
                        if (vat != null) {
                            // The item value is converted here without the bill currency type,
                            // unlike the STAR/mPOP layout.
                            toPrint.add(PrinterUtils.getLine(vat.getName() + " " + BillingUtils.convertWithoutRoundingBase1(item.getItem()), "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.convertWithoutRoundingBase(item.getTotal(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), billWidth) + ao4NewLine());

                        } else {
                            toPrint.add(PrinterUtils.getLine("item " + BillingUtils.convertWithoutRoundingBase1(item.getItem()), "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.convertWithoutRoundingBase(item.getTotal(), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), billWidth) + ao4NewLine());
                        }
                    }

                    toPrint.add(divider + ao4NewLine());
                    str.setLength(0);
                    // Keeps the formatted total in the static field. Only this layout sets it.
                    totalString = BillingUtils.convert(sum, biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0);
                    // Payment method comes before the total here, which is the reverse of the
                    // STAR/mPOP layout.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), PrinterUtils.resolvePaymentMethod(biill.getPaymentMethod()), billWidth) + ao4NewLine());
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total), totalString, billWidth) + ao4NewLine());
                    toPrint.add(PrinterUtils.getLine(" ", billWidth) + ao4NewLine());
                    if (PrefUtils.getVatPayer()) {
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal vatPrice = BigDecimal.ZERO;
                            BigDecimal basePrice = BigDecimal.ZERO;
                            for (CalculatorBillItems item : billItems) {
                                if (item.getIdVat() == vat.getId()) {
                                    BigDecimal coefficient = vat.getCoefficient();
                                    BigDecimal price = item.getTotal();
                                    vatPrice = vatPrice.add(price.multiply(coefficient));
                                    basePrice = basePrice.add(price);
                                }
                            }
                            if (!BigDecimal.ZERO.equals(basePrice)) {
                                // The recap here uses the without-rounding conversion and leaves
                                // out the tax ID, unlike the STAR/mPOP layout.
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convertWithoutRoundingBase(vatPrice, biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), billWidth) + ao4NewLine());
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ", BillingUtils.convertWithoutRoundingBase(basePrice.subtract(vatPrice), biill.isOtherCurrency() ? biill.getOtherCurrencyType() : 0), billWidth) + ao4NewLine());
                            }
                        }
                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
                    }
                    toPrint.add(PrefUtils.getBillFooter());
                    if (PrefUtils.printLogo()) {
                        toPrint.add("\n\n");
                    } else {
                        toPrint.add("\n");
                    }

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.prePrint), billWidth));
                    toPrint.add("\n\n");
                    if (PrefUtils.getPrinterTypeBills() == PrinterType.USB || billWidth == 48) {
                        toPrint.add("\n\n\n\n");
                    }

                    PrinterService printer = PrinterFactory.forBills();
                    if (printer != null) {
                        List<String> newPrint = new ArrayList<>();
                        for (String t : toPrint) {
                            if (t.length() > 500) {
                                newPrint.add(t);
                            } else {
                                newPrint.add(diacriticless(t));
                            }
                        }
                        printer.print((Activity) Printer.getBillContext(), newPrint);
                    }

                }
            }
        }).start();
    }


}
