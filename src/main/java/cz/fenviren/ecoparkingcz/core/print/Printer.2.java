package cz.fenviren.ecoparkingcz.core.print;

import android.app.Activity;
import android.text.Html;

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
import cz.fenviren.ecoparkingcz.ui.fragment.screen.PayFragment;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds a bill as a list of text lines, handles EET (BKP, PKP, online send) and sends the result
 * to the bill printer. All state is static and shared across calls.
 */
public class Printer {

    static Bill sBill;
    static String totalString;
    static int billWidth;
    /**
     * The lines of the bill in print order. It is replaced at the start of each bill.
     */
    static List<String> toPrint = new ArrayList<>();
    static EET eet = new EET();
    static APICallManager mApiCallManager;
    static List<String> logo = null;
    /**
     * Set when any printed item is EET-flagged. It is reset for every bill.
     */
    static boolean stLeastOneEet = false;
    /**
     * Payment kind tested by the EET conditions. It must be assigned before printBill reaches
     * them.
     */
    static BillItem.PaymentMethod payments = null;
    private static BigDecimal sPaidSumJAC;
    private static List<BillItem> sItemsJAC;
    private static String sDateJac;

    static boolean billActive;

    /**
     * mBillItems must be non-empty, and mPaidSum non-null: its absolute value is compared for the
     * discount line.
     */
    public static void printBill(final Bill billEntity, final List<BillItem> mBillItems, final BigDecimal mPaidSum) {
        sItemsJAC = mBillItems;
        sPaidSumJAC = mPaidSum;
        //New Thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset the per-bill static state so nothing from the previous bill leaks into
                // this one. sItemsJAC and sPaidSumJAC are set earlier, on the calling thread.
                sBill = billEntity;
                stLeastOneEet = false;
                toPrint = new ArrayList<>();
                eet = new EET();
                logo = null;
                billActive = true;

                // mPOP detection only applies to USB printers. Any failure during detection is
                // treated as "not mPOP".
                boolean isMpop = false;
                if (PrefUtils.getPrinterTypeBills() == PrinterType.USB) {
                    try {
                        isMpop = USBPrinterService.isMpop();
                    } catch (Exception e) {
                        isMpop = false;
                    }
                }

                // STAR Bluetooth printers and mPOP take plain lines. The other branch wraps the
                // header and footer in ESC a alignment codes.
                if ((PrefUtils.getPrinterTypeBills() == PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR")) || isMpop) {
                    // A stored width of 1 means "automatic": the width then comes from the printer
                    // type.
                    if (PrefUtils.getBillWidth() != 1) {
                        billWidth = PrefUtils.getBillWidth();
                    } else {
                        billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }

                    String deleni = PrinterUtils.getDivider(billWidth);
                    StringBuilder sb = new StringBuilder();

                    toPrint.add(PrefUtils.getBillHeader());

                    toPrint.add(deleni);

                    if (PrefUtils.isModulFakturace()) {
                        try {
                            // Each customer field has its own try so one failing lookup does not
                            // drop the others. Fields print only while IntentUtils.active is set
                            // and pos is not -1. Newlines in name, card and address become spaces
                            // so each stays on one row.
                            if (IntentUtils.active && IntentUtils.zakaznik_name != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_name.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.name), IntentUtils.zakaznik_name.get(IntentUtils.pos).replace("\n" , " "),billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }

                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_card != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_card.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.card), IntentUtils.zakaznik_card.get(IntentUtils.pos).replace("\n" , " "), billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }

                    } else {

                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_name != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_name.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.name), IntentUtils.zakaznik_name.get(IntentUtils.pos).replace("\n" , " "),billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }

                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_adress != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n" , " "), billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_phone != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_note != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_note.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint), IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }
                    }
                    toPrint.add(deleni + ao4NewLine());
                    // The bill number is printed and the counter advanced before any EET or
                    // printing step, so the number is used up even if a later step does not
                    // complete.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), PrefUtils.getNumberLine() + "", billWidth));

                    PrefUtils.setNumberLine(PrefUtils.getNumberLine() + 1);


                    User user = PrefUtils.getLoggedUser();
                    String allDIC = PrefUtils.getDIC();
                    String povDIC = PrefUtils.getDIC();

                    // The DIČ values default to the preference value. A proved user's own DIČ and
                    // DIČ pov. replace them, and the second line appears only when the two differ.
                    if (user != null && user.isProved()) {
                        allDIC = user.getDic();
                        povDIC = user.getDicPov();
                    }

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), PrefUtils.getEetProvozovna() + "", billWidth));

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), PrefUtils.getEetPokladna() + "", billWidth));

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_name), billEntity.getName(), billWidth) + ao4NewLine());
                    if (PrefUtils.isShowDIC()) {

                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic)+":", allDIC, billWidth) + ao4NewLine());

                        if (!allDIC.equals(povDIC)){
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov)+":", povDIC, billWidth) + ao4NewLine());
                        }
                    }
                    // The print time is kept in sDateJac as well as printed.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
                    sDateJac = sdf.format(new Date());
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date),
                            sDateJac, billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server),
                            PrefUtils.getLoggedUser().getName(), billWidth) + ao4NewLine());

                    if (PrefUtils.isPrintMoto())
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.note_printe),
                                PrefUtils.getMotto(), billWidth) + ao4NewLine());
                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat),
                                App.getStr(R.string.print_price), billWidth) + ao4NewLine());
                    }
                    toPrint.add(deleni + ao4NewLine());
                    BigDecimal nakupEET = BigDecimal.ZERO;

                    for (BillItem billItem : mBillItems) {
                        String nameItem = "item";
                        try {
                            nameItem = AppCache.PriceListItemHandler.getItem(billItem.getPriceListItemID()).getNameOnBill();
                        } catch (Exception e) {
                        }
                        try {
                            // Zero-amount items are left off the bill unless they carry the
                            // half-price flag. If the amount check throws, the item is printed
                            // anyway.
                            if(billItem.getAmount().compareTo(BigDecimal.ZERO) == 0 && !billItem.ismHalfPriceNew())continue;
                        }catch (Exception e){
                        }
                        // nakupEET sums list prices before discount: the on-demand price, or
                        // amount × list price. Example: 2 × 30 + 15 on demand = 75; with 65 paid,
                        // the discount line shows 10.
                        try {
                            if (billItem.getPriceListItem().isPriceOnDemand()) {
                                nakupEET = nakupEET.add(billItem.getPriceOnDemand());
                            } else {
                                nakupEET = nakupEET.add(billItem.getAmount().multiply((billItem.getPriceListItem().getPrice())));
                            }
                        } catch (Exception ex) {
                        }
                        // If the VAT id cannot be read, 0 is looked up. When no VAT record comes
                        // back, the price line is printed without a VAT id.
                        int vatID = 0;
                        try {
                            vatID = billItem.getPriceListItem().getVatID();
                        } catch (Exception ex) {
                        }

                        VAT vatEntity = AppStorage.VATHandler.getVAT(vatID);

                        if (vatEntity != null) {
                            String suffix = " ";

                            if (billItem.ismHalfPriceNew()) {
                                suffix += "0.5 x " + billItem.getmHalfPriceNew();
                            }

                            // The name goes on one line and the price on the next, right side,
                            // followed by the VAT id when a VAT record exists.
                            toPrint.add(PrinterUtils.getLine(nameItem + suffix, "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(billItem) + " " + vatEntity.getId(), billWidth) + ao4NewLine());
                        } else {
                            String suffix = " ";

                            if (billItem.ismHalfPriceNew()) {
                                suffix += "0.5 x " + billItem.getmHalfPriceNew();
                            }

                            toPrint.add(PrinterUtils.getLine(nameItem + suffix, "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(billItem), billWidth) + ao4NewLine());
                        }
                        if (PrefUtils.isPrintNoteOnBill() && billItem.getNote() != null && !billItem.getNote().isEmpty()) {
                            toPrint.add(PrinterUtils.getLine(billItem.getNote(), "", billWidth) + ao4NewLine());
                        }
                        // Only items that reached this point count, so skipped zero-amount items
                        // never enable EET.
                        try {
                            if (billItem.getPriceListItem().isEet()) {
                                stLeastOneEet = true;
                            }
                        } catch (Exception ex) {
                        }


                    }

                    toPrint.add(deleni + ao4NewLine());

                    sb.setLength(0);

                    totalString = BillingUtils.convert(mPaidSum);

                    // The payment method is taken from the first item, so mBillItems must not be
                    // empty.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method),
                            PrinterUtils.resolvePaymentMethod(mBillItems.get(0)), billWidth) + ao4NewLine());

                    // The amount paid shown is the accepted amount when non-zero. Otherwise it is
                    // the amount paid in the other currency or in crowns, depending on the history
                    // flag.
                    if (PrefUtils.isModulFakturace()) {
                        BigDecimal paid;
                        paid = BigDecimal.ZERO;
                        if (((PayFragment.getsOtherCurrencyHistoryForPrint()).isOtherCurrency())) {
                            if (((PayFragment.getsOtherCurrencyHistoryForPrint()).getAccepted()).compareTo(BigDecimal.ZERO) == 0) {
                                try {
                                    paid = paid.add((PayFragment.getsOtherCurrencyHistoryForPrint()).getPaidOther());
                                } catch (Exception ex) {
                                }
                            } else {
                                try {
                                    paid = paid.add((PayFragment.getsOtherCurrencyHistoryForPrint()).getAccepted());
                                } catch (Exception ex) {
                                }
                            }
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_in_euro),
                                    BillingUtils.convert(paid, true), billWidth) + ao4NewLine());
                        } else {
                            if (((PayFragment.getsOtherCurrencyHistoryForPrint()).getAccepted()).compareTo(BigDecimal.ZERO) == 0) {
                                try {
                                    paid = paid.add((PayFragment.getsOtherCurrencyHistoryForPrint()).getPaid());
                                } catch (Exception ex) {
                                }
                            } else {
                                try {
                                    paid = paid.add((PayFragment.getsOtherCurrencyHistoryForPrint()).getAccepted());
                                } catch (Exception ex) {
                                }
                            }
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_in_kc),
                                    BillingUtils.convert(paid, false), billWidth) + ao4NewLine());
                        }
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.return_money),
                                BillingUtils.convert((PayFragment.getsOtherCurrencyHistoryForPrint()).getReturned(), false), billWidth) + ao4NewLine());
                    }

                    // toString() on the Spanned result drops the markup, so the total is printed
                    // as plain text.
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total),
                            Html.fromHtml("<big>" + totalString + "</big>").toString(), billWidth)
                            + ao4NewLine());

                    toPrint.add(PrinterUtils.getLine(" ", billWidth) + ao4NewLine());


                    // A discount line appears only when the list-price sum exceeds the paid sum in
                    // absolute value, and never for help-currency bills.
                    if(!PexesoActivity.isHelpCurrency() && (nakupEET.abs().compareTo(mPaidSum.abs()) > 0)) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_discount_total),
                                BillingUtils.convert(nakupEET.subtract(mPaidSum)), billWidth) + ao4NewLine());
                    }

                    // For each VAT record, items are matched by rate value, not by id. VAT = gross
                    // × coefficient and base = gross − VAT: with coefficient c, a gross of 121
                    // gives 121·c VAT and 121 − 121·c base. Rates with no matching gross are
                    // skipped.
                    if (PrefUtils.getVatPayer()) {
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal sumaVat = BigDecimal.ZERO;
                            BigDecimal sumaSbb = BigDecimal.ZERO;
                            BigDecimal ourVat;
                            BigDecimal cenaSbb;
                            for (BillItem item : mBillItems) {
                                if (item.getCurrentVAT().compareTo(vat.getVat()) == 0) {
                                    ourVat = VAT.calculateCoefficient(item.getCurrentVAT());
                                    cenaSbb = BillingUtils.getSumOfItem(item);
                                    sumaVat = sumaVat.add(cenaSbb.multiply(ourVat));
                                    sumaSbb = sumaSbb.add(cenaSbb);
                                }
                            }
                            if (BigDecimal.ZERO.compareTo(sumaSbb) == 0) continue;

                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getId(),
                                    BillingUtils.convert(sumaVat), billWidth) + ao4NewLine());

                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ",
                                    BillingUtils.convert(sumaSbb.subtract(sumaVat)), billWidth) + ao4NewLine());
                        }
                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
                    }
                    // The footer is added only when non-empty, followed by its own newline entry.
                    if (!PrefUtils.getBillFooter().equals("")) {
                        toPrint.add(PrefUtils.getBillFooter());
                        toPrint.add("\n");
                    }

                    boolean eetOK1;
                    boolean eetOK2;
                    Eet eetToSend = null;

                    // With the EET module on, the bill counts for EET only if at least one printed
                    // item is EET-flagged. With JAC in use and online-only set, the payment must
                    // also be ONLINE.
                    eetOK1 = !PrefUtils.isEetModul() || stLeastOneEet;

                    // payments is static and never set in this method. It must already be non-null
                    // whenever EET use and inclusion are on, because the conditions below call
                    // equals on it.
                    eetOK2 = !PrefUtils.isJacUsed() || (!PrefUtils.isEETOnlineOnly() || (payments.equals(BillItem.PaymentMethod.ONLINE)));

                    // These four conditions must stay identical. They gate building the envelope,
                    // the BKP line, the online send and the offline PKP lines, and the send
                    // dereferences the envelope built here.
                    if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && eetOK2 && eetOK1 && !(payments.equals(BillItem.PaymentMethod.FAKTURA)))
                        eetToSend = eet.makeSoapFromListBillItems(mBillItems);

                    if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && eetOK2 && eetOK1 && !(payments.equals(BillItem.PaymentMethod.FAKTURA)))
                        toPrint.add(PrinterUtils.getLine("BKP= " + eet.getBkp(), "", billWidth));


                    // When online and EET applies, this method only posts the envelope. On this
                    // branch the bill is not stored, printed or finished here, and the BKP line
                    // already added goes no further in this method. eetToSend is non-null here
                    // because the same condition built it above.
                    if (NetworkingUtils.INSTANCE.isOnline() && PrefUtils.isEetUse() && PrefUtils.isEETInclude() && eetOK2 && eetOK1 && !(payments.equals(BillItem.PaymentMethod.FAKTURA))) {

                        mApiCallManager = PexesoActivity.getmAPICallManager();

                        PostEET request1 = new PostEET(eetToSend.getEnvelope());

                        mApiCallManager.executeTask(request1, (PexesoActivity) getBillContext());

                    } else {

                        // Offline EET: the receipt carries PKP and an offline note. checkEET is
                        // triggered, and any failure from it is ignored.
                        if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && eetOK2 && eetOK1 && !(payments.equals(BillItem.PaymentMethod.FAKTURA))) {
                            toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
                            try {
                                PexesoActivity.getRunningInstance().checkEET();
                            } catch (Exception ex) {
                            }
                        }

                        // The printed-bill record is made from the lines gathered so far, before
                        // the copy and feed lines below are added. A failure to store it is only
                        // logged.
                        try {
                            BillPrinted billPrinted = new BillPrinted(billEntity.getName(), toPrint, totalString, false);
                            if (PexesoActivity.isHelpCurrency()) {
                                billPrinted.setOther(true);
                            } else {
                                billPrinted.setOther(false);
                            }
                            AppStorage.BillPrintedHandler.add(billPrinted);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if(PrefUtils.printTwiceBill()) {
                            try {
                                // The offset preference gives value − 1 feed lines. A value of 1
                                // or less, or one that does not parse, adds none.
                                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                    toPrint.add("\n");
                                }
                            }catch (Exception ex){}
                            // This marker stays in the list once, between the first copy and the
                            // second.
                            toPrint.add("blablablabla");
                            // Appends every entry except the last two (the marker and the last
                            // feed line) as a second copy. With the offset "3", two feed lines and
                            // the marker are added, and the copy omits the marker and the second
                            // feed line. If no feed lines were added, the copy drops the marker
                            // and the last bill line instead.
                            toPrint.addAll(toPrint.subList(0, toPrint.size() - 2));
                        }

                        try {
                            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                toPrint.add("\n");
                            }
                        }catch (Exception ex){}


                        final PrinterService printerService = PrinterFactory.forBills();

                        if (logo != null) {
                            printerService.print((Activity) getBillContext(), logo);
                        }

                        // Entries over 500 characters are passed on unchanged. Shorter ones go
                        // through diacriticless before printing.
                        List<String> clean = new ArrayList<>();
                        for (String worke : toPrint) {
                            if (worke.length() > 500) {
                                clean.add(worke);
                            } else {
                                clean.add(diacriticless(worke));
                            }
                        }
                        // The last bill is saved in the same form that is sent to the printer.
                        PrefUtils.saveLastBill(clean);
                        printerService.print((Activity) getBillContext(), clean);

                        // Once printed, EET inclusion is switched back on and items-return mode is
                        // cleared, before the payment is finished.
                        PrefUtils.setEetInclude(true);
                        PrefUtils.setItemsReturnActive(false);

                        PexesoActivity.getRunningInstance().finishPayment();
                    }

                } else {
                    // Same layout as above, with ESC a alignment codes around the header, and a
                    // different set of customer fields.
                    if (PrefUtils.getBillWidth() != 1) {
                        billWidth = PrefUtils.getBillWidth();
                    } else {
                        billWidth = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
                    }

                    String deleni = PrinterUtils.getDivider(billWidth);

                    StringBuilder sb = new StringBuilder();

                    // ESC a 1: center alignment
                    toPrint.add("\u001ba1");

                    toPrint.add(PrefUtils.getBillHeader());

                    toPrint.add(deleni);

                    if (PrefUtils.isModulFakturace()) {
                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_name != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_name.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.name), IntentUtils.zakaznik_name.get(IntentUtils.pos).replace("\n" , " "),billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }

                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_card != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_card.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.card), IntentUtils.zakaznik_card.get(IntentUtils.pos).replace("\n" , " "), billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }

                    } else {

                        // In this path, the customer name is printed only when invoicing is on.
                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_adress != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_adress.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.adress), IntentUtils.zakaznik_adress.get(IntentUtils.pos).replace("\n" , " "), billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_phone != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_phone.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.phone), IntentUtils.zakaznik_phone.get(IntentUtils.pos), billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (IntentUtils.active && IntentUtils.zakaznik_note != null && IntentUtils.pos!=-1 && IntentUtils.zakaznik_note.get(IntentUtils.pos) != null) {
                                toPrint.add(PrinterUtils.getLine(App.getContext().getResources().getString(R.string.note_hint), IntentUtils.zakaznik_note.get(IntentUtils.pos), billWidth) + ao4NewLine());
                            }
                        } catch (Exception e) {
                        }
                    }
                    toPrint.add(deleni + ao4NewLine());
                    // ESC a 0: left alignment
                    toPrint.add("\u001ba0");

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.number_of_bill), PrefUtils.getNumberLine() + "", billWidth));

                    PrefUtils.setNumberLine(PrefUtils.getNumberLine() + 1);


                    User user = PrefUtils.getLoggedUser();
                    String allDIC = PrefUtils.getDIC();
                    String povDIC = PrefUtils.getDIC();

                    if (user != null && user.isProved()) {
                        allDIC = user.getDic();
                        povDIC = user.getDicPov();
                    }

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.pobocka), PrefUtils.getEetProvozovna() + "", billWidth));

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.counter), PrefUtils.getEetPokladna() + "", billWidth));

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_name), billEntity.getName(), billWidth) + ao4NewLine());
                    if (PrefUtils.isShowDIC()) {

                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic)+":", allDIC, billWidth) + ao4NewLine());

                        if (!allDIC.equals(povDIC)){
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.dic_pov)+":", povDIC, billWidth) + ao4NewLine());
                        }
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
                    sDateJac = sdf.format(new Date());
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_date),
                            sDateJac, billWidth));
                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_server),
                            PrefUtils.getLoggedUser().getName(), billWidth) + ao4NewLine());

                    if (PrefUtils.isPrintMoto())
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.note_printe),
                                PrefUtils.getMotto(), billWidth) + ao4NewLine());

                    if (PrefUtils.getVatPayer()) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_amount_name_vat),
                                App.getStr(R.string.print_price), billWidth) + ao4NewLine());
                    }
                    toPrint.add(deleni + ao4NewLine());
                    BigDecimal nakupEET = BigDecimal.ZERO;

                    for (final BillItem billItem : mBillItems) {
                        String nameItem = "item";
                        try {
                            nameItem = AppCache.PriceListItemHandler.getItem(billItem.getPriceListItemID()).getNameOnBill();
                        } catch (Exception ex) {
                        }
                        try {
                            if(billItem.getAmount().compareTo(BigDecimal.ZERO) == 0 && !billItem.ismHalfPriceNew())continue;
                        }catch (Exception e){
                        }
                        try {
                            if (billItem.getPriceListItem().isPriceOnDemand()) {
                                nakupEET = nakupEET.add(billItem.getPriceOnDemand());
                            } else {
                                nakupEET = nakupEET.add(billItem.getAmount().multiply((billItem.getPriceListItem().getPrice())));
                            }
                        } catch (Exception ex) {
                        }
                        int vatID = 0;
                        try {
                            vatID = billItem.getPriceListItem().getVatID();
                        } catch (Exception ex) {
                        }

                        VAT vatEntity = AppStorage.VATHandler.getVAT(vatID);

                        if (vatEntity != null) {
                            String suffix = " ";

                            if (billItem.ismHalfPriceNew()) {
                                suffix += "0.5 x " + billItem.getmHalfPriceNew();
                            }

                            toPrint.add(PrinterUtils.getLine(nameItem + suffix, "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(billItem) + " " + vatEntity.getId(), billWidth) + ao4NewLine());
                        } else {

                            String suffix = " ";

                            if (billItem.ismHalfPriceNew()) {
                                suffix += "0.5 x " + billItem.getmHalfPriceNew();
                            }

                            toPrint.add(PrinterUtils.getLine(nameItem + suffix, "", billWidth) + ao4NewLine());
                            toPrint.add(PrinterUtils.getLine("", BillingUtils.formatPriceToPrint(billItem), billWidth) + ao4NewLine());
                        }
                        if (PrefUtils.isPrintNoteOnBill() && billItem.getNote() != null && !billItem.getNote().isEmpty()) {
                            toPrint.add(PrinterUtils.getLine(billItem.getNote(), "", billWidth) + ao4NewLine());
                        }
                        try {
                            if (billItem.getPriceListItem().isEet()) {
                                stLeastOneEet = true;
                            }
                        } catch (Exception ex) {
                        }


                    }

                    toPrint.add(deleni + ao4NewLine());

                    sb.setLength(0);

                    // Unlike the STAR/mPOP path, the total is formatted with convert3 and the
                    // help-currency flag.
                    totalString = BillingUtils.convert3(mPaidSum, PexesoActivity.isHelpCurrency());

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.payment_method),
                            PrinterUtils.resolvePaymentMethod(mBillItems.get(0)), billWidth) + ao4NewLine());


                    // The whole paid/returned block is in one try. If the currency history is
                    // missing, the block is skipped and the rest of the bill still prints.
                    if (PrefUtils.isModulFakturace()) {
                        BigDecimal paid = BigDecimal.ZERO;
                        try {
                            if (((PayFragment.getsOtherCurrencyHistoryForPrint()).isOtherCurrency())) {
                                if (((PayFragment.getsOtherCurrencyHistoryForPrint()).getAccepted()).compareTo(BigDecimal.ZERO) == 0) {
                                    try {
                                        paid = paid.add((PayFragment.getsOtherCurrencyHistoryForPrint()).getPaidOther());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    try {
                                        paid = paid.add((PayFragment.getsOtherCurrencyHistoryForPrint()).getAccepted());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_in_euro),
                                        BillingUtils.convert3(paid, true), billWidth) + ao4NewLine());
                            } else {
                                if (((PayFragment.getsOtherCurrencyHistoryForPrint()).getAccepted()).compareTo(BigDecimal.ZERO) == 0) {
                                    try {
                                        paid = paid.add((PayFragment.getsOtherCurrencyHistoryForPrint()).getPaid());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    try {
                                        paid = paid.add((PayFragment.getsOtherCurrencyHistoryForPrint()).getAccepted());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                toPrint.add(PrinterUtils.getLine(App.getStr(R.string.paid_in_kc),
                                        BillingUtils.convert3(paid, false), billWidth) + ao4NewLine());
                            }
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.return_money),
                                    BillingUtils.convert3((PayFragment.getsOtherCurrencyHistoryForPrint()).getReturned(), false), billWidth) + ao4NewLine());
                        } catch (Exception ex) {
                        }
                    }

                    toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_total),
                            Html.fromHtml("<h2><strong>" + totalString + "</strong></h2>").toString(), billWidth)
                            + ao4NewLine());

                    toPrint.add(PrinterUtils.getLine(" ", billWidth) + ao4NewLine());
                    if (!PexesoActivity.isHelpCurrency() && (nakupEET.abs().compareTo(mPaidSum.abs()) > 0)) {
                        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_discount_total),
                                BillingUtils.convert(nakupEET.subtract(mPaidSum)), billWidth) + ao4NewLine());
                    }

                    if (PrefUtils.getVatPayer()) {
                        for (VAT vat : AppStorage.VATHandler.getAll()) {
                            BigDecimal sumaVat = BigDecimal.ZERO;
                            BigDecimal sumaSbb = BigDecimal.ZERO;
                            BigDecimal ourVat;
                            BigDecimal cenaSbb;
                            for (BillItem item : mBillItems) {
                                // Items whose VAT cannot be read or compared are left out of that
                                // rate's sums rather than ending the bill.
                                try {
                                    if (item.getCurrentVAT().compareTo(vat.getVat()) == 0) {
                                        ourVat = VAT.calculateCoefficient(item.getCurrentVAT());
                                        cenaSbb = BillingUtils.getSumOfItem(item);
                                        sumaVat = sumaVat.add(cenaSbb.multiply(ourVat));
                                        sumaSbb = sumaSbb.add(cenaSbb);
                                    }
                                } catch (Exception ex) {
                                }
                            }
                            if (BigDecimal.ZERO.compareTo(sumaSbb) == 0) continue;

                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat) + " " + BillingUtils.convertPercent(vat.getVat()) + ": " + vat.getId(),
                                    BillingUtils.convert(sumaVat), billWidth) + ao4NewLine());

                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.print_vat_base) + " " + BillingUtils.convertPercent(vat.getVat()) + ": ",
                                    BillingUtils.convert(sumaSbb.subtract(sumaVat)), billWidth) + ao4NewLine());
                        }
                    } else {
                        toPrint.add(App.getStr(R.string.not_vat_payer) + ao4NewLine());
                    }

                    // Switch back to centre alignment for the footer and the EET codes.
                    toPrint.add("\u001ba1");

                    if (!PrefUtils.getBillFooter().equals("")) {
                        toPrint.add(PrefUtils.getBillFooter());
                        toPrint.add("\n");
                    }


                    boolean eetOK1;
                    boolean eetOK2;
                    Eet eetToSend = null;

                    eetOK1 = !PrefUtils.isEetModul() || stLeastOneEet;

                    eetOK2 = !PrefUtils.isJacUsed() || (!PrefUtils.isEETOnlineOnly() || (payments.equals(BillItem.PaymentMethod.ONLINE)));

                    if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && eetOK2 && eetOK1 && !(payments.equals(BillItem.PaymentMethod.FAKTURA)))
                        eetToSend = eet.makeSoapFromListBillItems(mBillItems);

                    if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && eetOK2 && eetOK1 && !(payments.equals(BillItem.PaymentMethod.FAKTURA)))
                        toPrint.add(PrinterUtils.getLine("BKP= " + eet.getBkp(), "", billWidth));


                    if (NetworkingUtils.INSTANCE.isOnline() && PrefUtils.isEetUse() && eetOK2 && PrefUtils.isEETInclude() && eetOK1 && !(payments.equals(BillItem.PaymentMethod.FAKTURA))) {

                        mApiCallManager = PexesoActivity.getmAPICallManager();

                        PostEET request1 = new PostEET(eetToSend.getEnvelope());

                        mApiCallManager.executeTask(request1, (PexesoActivity) getBillContext());

                    } else {

                        if (PrefUtils.isEetUse() && PrefUtils.isEETInclude() && eetOK2 && eetOK1 && !(payments.equals(BillItem.PaymentMethod.FAKTURA))) {
                            toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
                            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
                            try {
                                PexesoActivity.getRunningInstance().checkEET();
                            } catch (Exception ex) {
                            }
                        }

                        try {


                            BillPrinted billPrinted = new BillPrinted(billEntity.getName(), toPrint, totalString, false);
                            if (PexesoActivity.isHelpCurrency()) {
                                billPrinted.setOther(true);
                            } else {
                                billPrinted.setOther(false);
                            }
                            AppStorage.BillPrintedHandler.add(billPrinted);

                        } catch (Exception ex) {
                        }

                        if(PrefUtils.printTwiceBill()) {
                            try {
                                for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                    toPrint.add("\n");
                                }
                            }catch (Exception ex){}
                            toPrint.add("blablablabla");
                            toPrint.addAll(toPrint.subList(0, toPrint.size() - 2));
                        }

                        try {
                            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                                toPrint.add("\n");
                            }
                        }catch (Exception ex){}

                        PrinterService printerService = PrinterFactory.forBills();

                        // Only the first item's payment method decides the route. Non-online bills
                        // go to paper only when bill printing or EET use is enabled; online bills
                        // are not printed on paper.
                        if (mBillItems.get(0).getPaymentMethod() != BillItem.PaymentMethod.ONLINE) {
                            if (PrefUtils.printingBills() || PrefUtils.isEetUse()) {

                                if (logo  != null) {
                                    printerService.print((Activity) getBillContext(), logo);
                                }

                                List<String> clean = new ArrayList<>();
                                for (String worke : toPrint) {
                                    if (worke.length() > 500) {
                                        clean.add(worke);
                                    } else {
                                        clean.add(diacriticless(worke));
                                    }
                                }
                                PrefUtils.saveLastBill(clean);
                                printerService.print((Activity) getBillContext(), clean);

                            }
                        } else {
                            if (mBillItems.get(0).getPaymentMethod() == BillItem.PaymentMethod.ONLINE) {
                                if (logo  != null) {
                                    printerService.print((Activity) getBillContext(), logo);
                                }
                                // For online payment, the PKP and BKP computed above go into the
                                // emailed bill instead of onto paper.
                                PexesoActivity.getRunningInstance().makeBillForJac(makeEmailBill(eet.getPkp(), null, eet.getBkp()));
                            }
                        }

                        PrefUtils.setEetInclude(true);
                        PrefUtils.setItemsReturnActive(false);

                        // This path passes BillingUtils.fromJac to finishPayment; the STAR/mPOP
                        // path calls it without arguments.
                        PexesoActivity.getRunningInstance().finishPayment(BillingUtils.fromJac);
                    }
                }
                // The help-currency flag is cleared after every path, including the online EET
                // send, provided nothing threw earlier.
                PexesoActivity.setHelpCurrency(false);

            }
        });
        // The caller returns at once and the bill is built on this background thread. All working
        // state is static, so a second call before this thread finishes would overwrite it; only
        // one bill may be in progress at a time.
        thread.start();
    }

}
