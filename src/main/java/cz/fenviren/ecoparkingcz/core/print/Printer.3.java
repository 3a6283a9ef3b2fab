package cz.fenviren.ecoparkingcz.core.print;

import android.app.Activity;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillPrinted;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of one bill between building its text and the EET result arriving. failEET,
 * failEETCall, setFik and setFikCall all append to the static toPrint and none of them clears it.
 */
public class Printer {

    static int billWidth;
    static Bill sBill;
    private static String sDateJac;

    /**
     * sItemsJAC, sPaidSumJAC and sDateJac must be set before makeEmailBill runs. It reads them
     * directly, and the payment method comes from the first item.
     */
    private static List<BillItem> sItemsJAC;
    private static BigDecimal sPaidSumJAC;

    // Builds the HTML (e-mail) version of the bill; pkp is set when EET registration failed,
    // otherwise fik holds the fiscal code.
    private static String makeEmailBill(String pkp, String fik, String bkp) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html lang=\"cs\"><head><meta charset=\"utf-8\"><meta org.apache.http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Title Page</title><style type=\"text/css\">" +
                "html, body {font-family: Tahoma, Verdana, sans-serif;}" +
                "/*////// RESET STYLES //////*/p{margin:0 0 10px 0;}a{word-wrap:break-word;}table{border-collapse:collapse;}table, tbody, thead, tr {width: 100%;}h1, h2, h3, h4, h5, h6{display:block; margin:0; padding:0;}img, a img{border:0; height:auto; outline:none; text-decoration:none;}body, #bodyTable, #bodyCell{height:100%; margin:0; padding:0; width:100%;}" +
                "/*////// CLIENT-SPECIFIC STYLES //////*/#outlook a{padding:0;} /* Force Outlook 2007 and up to provide a \"view in browser\" message. */@-ms-viewport{width:device-width;} /* Force IE \"snap mode\" to render widths normally. */img{-ms-interpolation-mode:bicubic;} /* Force IE to smoothly render resized images. */table{mso-table-lspace:0pt; mso-table-rspace:0pt;} /* Remove spacing between tables in Outlook Desktop. */.ReadMsgBody{width:100%;} .ExternalClass{width:100%;} /* Force Outlook.com to display emails at full width. */p, a, li, td, blockquote{mso-line-height-rule:exactly;} /* Force Outlook Desktop to render line heights as they're originally set. */a[href^=\"tel\"], a[href^=\"sms\"]{color:inherit; cursor:default; text-decoration:none;} /* Force mobile devices to inherit declared link styles. */p, a, li, td, body, table, blockquote{-ms-text-size-adjust:100%; -webkit-text-size-adjust:100%;} /* Prevent Windows- and Webkit-based mobile platforms from changing declared text sizes. */.ExternalClass, .ExternalClass p, .ExternalClass td, .ExternalClass div, .ExternalClass span, .ExternalClass font{line-height:100%;} /* Force Outlook.com to display line heights normally. */a[x-apple-data-detectors]{color:inherit !important; text-decoration:none !important; font-size:inherit !important; font-family:inherit !important; font-weight:inherit !important; line-height:inherit !important;} /* Force iOS devices to heed link styles set in CSS. */" +
                "</style></head><body><div id=\"bill\" style=\"width: 90%; margin: auto;\"><table id=\"header\"><tbody>");
        sb.append("<tr>");
            sb.append("<td width=\"50%\">Daňový doklad: ");
            // Shows the stored counter minus one, so a counter of 15 prints as bill 14.
            sb.append(PrefUtils.getNumberLine()-1);
            sb.append("/2017</td>");
            sb.append("<td width=\"50%\" style=\"text-align: right;\">");
            sb.append(sDateJac);
            sb.append("</td></tr>");

        sb.append("<tr>");
        sb.append("<td>Tisk provedl: ");
        // Falls back to "Admin" if reading the logged user throws, for example when nobody is
        // logged in.
        try {
            sb.append(PrefUtils.getLoggedUser().getName());
        } catch (Exception e) {
            sb.append("Admin");
        }
            sb.append("</td>\n" +
                "<td></td>" +
            "</tr></tbody></table>");

        sb.append("<hr style=\"display: block; width: 100%;" +
                " border-top: 1px dashed #000; margin-top: 2px; margin-bottom: 2px;\">");
        sb.append("<hr style=\"display: block; width: 100%;" +
                " border-top: 1px dashed #000; margin-top: 2px; margin-bottom: 2px;\">");

        sb.append("<table id=\"body\"><tbody>");
        sb.append("<tr>");
            sb.append("<th width=\"50%\" style=\"text-align: left;\">Položka</th>");
            sb.append("<th width=\"10%\"></th>");
            sb.append("<th width=\"10%\">Množ</th>");
            sb.append("<th width=\"10%\">DPH</th>");
            sb.append("<th width=\"10%\">Kč/jed</th>");
            sb.append("<th width=\"10%\">Cena Kč</th>");
        sb.append("</tr>");
        for (BillItem bi : sItemsJAC) {
            sb.append("<tr><td>");
                sb.append(bi.getPriceListItem().getNameOnBill());
                sb.append("</td>");
                sb.append("<td style=\"text-align: center;\"></td>");
                sb.append("<td style=\"text-align: center;\">");
                    sb.append(bi.getAmount());
                sb.append("</td>");
                sb.append("<td style=\"text-align: center;\">");
                    sb.append(bi.getCurrentVAT());
                    sb.append("%");
                sb.append("</td><td style=\"text-align: center;\">");
                // On-demand items use the price stored on the bill item. Other items use the
                // price-list price.
                if (bi.getPriceListItem().isPriceOnDemand()) {
                    sb.append(bi.getPriceOnDemand().toString());
                } else {
                    sb.append(bi.getPriceListItem().getPrice().toString());
                }
                sb.append("</td>");
                sb.append("<td style=\"text-align: center;\">");
                // The line total is the unit price times the amount, so 12.50 × 2 gives 25.00.
                if (bi.getPriceListItem().isPriceOnDemand()) {
                    sb.append(bi.getPriceOnDemand().multiply(bi.getAmount()).toString());
                } else {
                    sb.append(bi.getPriceListItem().getPrice().multiply(bi.getAmount()).toString());
                }
            sb.append("</td></tr>");
        }
        sb.append("</tbody></table>");
        sb.append("<hr style=\"display: block; width:" +
                " 100%; border-top: 1px dashed #000; margin-top: 2px; margin-bottom: 2px;\">");
        sb.append("<hr style=\"display: block; width: " +
                "100%; border-top: 1px dashed #000; margin-top: 2px; margin-bottom: 2px;\">");

        sb.append("<table id=\"footer\"><tbody><tr>");
            sb.append("<td><strong style=\"font-size: 1.5em;\">");
                sb.append(App.getStr(R.string.total_price));
            sb.append("</strong></td>");
            sb.append("<td style=\"text-align: right;\"><strong style=\"font-size: 1.5em\">");
                sb.append(BillingUtils.convertWithoutRounding(sPaidSumJAC));
            sb.append("</strong></td></tr>");
        sb.append("<tr><td colspan=\"2\" style=\"padding-top: 10px; padding-bottom: 10px;\">");
                sb.append(App.getStr(R.string.payment_method));
                sb.append(": ");
            // Every item is assumed to share one payment method. An empty item list throws here.
            sb.append(sItemsJAC.get(0).getPaymentMethod().toString());
        sb.append("</td></tr>");
        if (PrefUtils.getVatPayer()) {
            // Builds one block per VAT rate. An item joins a rate when compareTo returns 0, so 21
            // and 21.00 match.
            for (VAT vat : AppStorage.VATHandler.getAll()) {
                BigDecimal taxSum = BigDecimal.ZERO;
                BigDecimal priceSum = BigDecimal.ZERO;
                for (BillItem item : sItemsJAC) {
                    // Any exception for an item, such as a missing VAT, only drops that item from
                    // the sums.
                    try {
                        if (item.getCurrentVAT()
                                .compareTo(vat.getVat()) == 0) {
                            BigDecimal coeficient = VAT.calculateCoefficient(item.getCurrentVAT());
                            BigDecimal price = BillingUtils.getSumOfItem(item);
                            // The tax is the gross price times the rate coefficient, and the base
                            // is the gross minus the tax. With a coefficient c, a gross of 100
                            // gives a tax of 100·c and a base of 100 − 100·c.
                            taxSum = taxSum.add(price.multiply(coeficient));
                            priceSum = priceSum.add(price);
                        }
                    } catch (Exception ex) { }
                }
                // A rate is skipped when its gross sum is zero, including when positive and
                // negative items cancel out.
                if (!(BigDecimal.ZERO.compareTo(priceSum) == 0)) {
                    sb.append("<tr>");
                        sb.append("<td>");
                        sb.append(App.getStr(R.string.print_vat));
                        sb.append(" ");
                        sb.append(BillingUtils.convertPercent(vat.getVat()));
                        sb.append("<td style=\"text-align: right;\">");
                        sb.append(BillingUtils.convert(taxSum));
                    sb.append("</td></tr><tr>");
                        sb.append("<td>");
                        sb.append(App.getStr(R.string.print_vat_base));
                        sb.append(" ");
                        sb.append(BillingUtils.convertPercent(
                                vat.getVat()));
                        sb.append("</td>");
                        sb.append("<td style=\"text-align: right;\">");
                        sb.append(BillingUtils.convert(priceSum.subtract(taxSum)));
                    sb.append("</td>");
                    sb.append("</tr>");
                }
            }
        } else {
            sb.append(App.getStr(R.string.not_vat_payer));
        }
        sb.append("</tbody></table>");

        sb.append("<div style=\"text-align: center\">");
        sb.append("<p>");
        sb.append(App.getStr(R.string.dic));
        sb.append(" : ");
        sb.append(PrefUtils.getDIC());
        sb.append("</p>");
        // The second DIČ line is printed only when it differs from the main one.
        if (!PrefUtils.getDIC().equals(PrefUtils.getDICPov())) {
            sb.append("<p>");
            sb.append(App.getStr(R.string.dic_pov));
            sb.append(" : ");
            sb.append(PrefUtils.getDICPov());
            sb.append("</p>");
        }
        sb.append("<p>");
        sb.append(App.getStr(R.string.pobocka));
        sb.append(" ");
        sb.append(PrefUtils.getEetProvozovna());
        sb.append("</p>");
        sb.append("<p>");
        sb.append(App.getStr(R.string.counter));
        sb.append(" ");
        sb.append(PrefUtils.getEetPokladna());
        sb.append("</p>");
        // A null bkp prints only the offline notice. Otherwise a non-null pkp means the offline
        // case and prints PKP, and a null pkp prints FIK.
        if (bkp != null) {
            sb.append("<br>");
            if (pkp != null) {
                sb.append("<p><strong>");
                sb.append("PKP");
                sb.append("</strong>");
                sb.append(pkp);
                sb.append("</p>");
            }
            else {
                sb.append("<p><strong>");
                sb.append("FIK");
                sb.append("</strong>");
                sb.append(fik);
                sb.append("</p>");
            }
            sb.append("<p><strong>");
                sb.append("BKP");
                sb.append("</strong>");
                sb.append(bkp);
            sb.append("</p>");
            sb.append("<br><p>");
            if (pkp != null) {
                sb.append(App.getStr(R.string.evidate_offline));
            }
            else {
                if (PrefUtils.isEETRezim()) {
                    sb.append(App.getStr(R.string.evidate_online));
                }
                else {
                    sb.append(App.getStr(R.string.evidate_online2));
                }
            }
            sb.append("</p>");
        }
        else {
            sb.append("<br>");
            sb.append("<p>");
            sb.append(App.getStr(R.string.evidate_offline));
            sb.append("</p>");
        }
        sb.append("</div></div></body></html>");
        return sb.toString();
    }
    static List<String> toPrint = new ArrayList<>();
    static String totalString;
    static EET eet = new EET();
    static List<String> logo = null;
    static BillItem.PaymentMethod payments = null;
    /**
     * Called when EET registration fails. It ends the bill with the PKP and the offline notice,
     * records it, and then prints the paper bill or, for ONLINE payments, builds the HTML bill.
     */
    public static void failEET() {
        toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
        BillPrinted billPrinted;
        try {
            // sBill may be null here. The catch then stores the record under "Ucet" as well.
            if (sBill.getName()!=null) {
                billPrinted = new BillPrinted(sBill.getName(), toPrint, totalString, false);
            }
            else {
                billPrinted = new BillPrinted("Ucet", toPrint, totalString, false);
            }
        }
        catch (Exception e) {
            billPrinted = new BillPrinted("Ucet", toPrint, totalString, false);
        }
        billPrinted.setOther(PexesoActivity.isHelpCurrency());
        AppStorage.BillPrintedHandler.add(billPrinted);
        if (PrefUtils.printTwiceBill()) {
            try {
                // Adds getOdsazeniBill() − 1 newlines, so "4" gives 3 lines, and "0" or "1" gives
                // none. A value that is not a number skips the padding.
                for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                    toPrint.add("\n");
                }
            }
            catch (Exception ex) {
            }
            toPrint.add("blablablabla");
            // The second copy takes every entry except the last two: the marker and the entry just
            // before it. That entry is the last padding line, or the last bill line when there is
            // no padding. The subList is read only by addAll and not afterwards.
            List<String> list = toPrint.subList(0, toPrint.size()-2);
            toPrint.addAll(list);
        }
        try {
            for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                toPrint.add("\n");
            }
        }
        catch (Exception ex) { }
        PrinterService ps = PrinterFactory.forBills();
        // For ONLINE payments the text bill is not sent to the printer. Only the logo prints, and
        // the HTML bill is passed on instead.
        if (payments != BillItem.PaymentMethod.ONLINE) {
            if (logo != null) ps.print((Activity) getBillContext(), logo);
            List<String> toSave = new ArrayList<>();
            for (String s : toPrint) {
                // Entries over 500 characters are saved and printed unchanged. Only shorter ones
                // are passed through diacriticless.
                if (s.length() > 500) {
                    toSave.add(s);
                }
                else toSave.add(diacriticless(s));
            }
            PrefUtils.saveLastBill(toSave);
            App.logToFile(toSave.toString());
            ps.print((Activity) getBillContext(), toSave);
            PrefUtils.setItemsReturnActive(false);
            PexesoActivity.getRunningInstance().finishPayment(BillingUtils.fromJac);
            // Returns early so the HTML bill is never built for a bill that was printed.
            return;
        }

        if (logo != null) ps.print((Activity) getBillContext(), logo);
        PexesoActivity.getRunningInstance().makeBillForJac(makeEmailBill(eet.getPkp(), null, eet.getBkp()));
        PrefUtils.setItemsReturnActive(false);
        PexesoActivity.getRunningInstance().finishPayment(BillingUtils.fromJac);
    }

    /**
     * The failed-EET path for the parking flow. It always prints and closes the progress dialog,
     * and it does not finish a payment.
     */
    public static void failEETCall() {
        toPrint.add(PrinterUtils.getLine("PKP= " + eet.getPkp(), "", billWidth));
        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_offline), "", billWidth));
        // Each entry is followed by this literal so the stored string keeps line boundaries. The
        // string is built before the second copy and padding are added, so it holds one copy.
        StringBuilder sb = new StringBuilder();
        for (String s : toPrint) {
            sb.append(s);
            sb.append("rtfdkerka3");
        }
        BillPrinted billPrinted;
        // The record is named after the logged user, or "Park" when there is none.
        User u = PrefUtils.getLoggedUser();
        if (u != null) {
            billPrinted = new BillPrinted(u.getName(), sb.toString(), totalString, false);
        }
        else {
            billPrinted = new BillPrinted("Park", sb.toString(), totalString, false);
        }
        AppStorage.BillPrintedHandler.add(billPrinted);
        if (PrefUtils.printTwiceBill()) {
            try {
                for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                    toPrint.add("\n");
                }
            }
            catch (Exception ex) {
            }
            toPrint.add("blablablabla");
            List<String> list = toPrint.subList(0, toPrint.size()-2);
            toPrint.addAll(list);
        }
        try {
            for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                toPrint.add("\n");
            }
        }
        catch (Exception ex) { }
        PrinterService ps = PrinterFactory.forBills();
        List<String> toSave = new ArrayList<>();
        for (String s : toPrint) {
            if (s.length() > 500) {
                toSave.add(s);
            }
            else toSave.add(diacriticless(s));
        }
        PrefUtils.saveLastBill(toSave);
        App.logToFile(toSave.toString());
        ps.print((Activity) getBillContext(), toSave);
        PrefUtils.setItemsReturnActive(false);
        ParkingActivity.dismistakeProgress();
    }

    /**
     * Called when EET returns a FIK. The wording depends on the EET mode, and the rest follows the
     * same print and store steps as failEET.
     */
    public static void setFik(String fik) {
        toPrint.add(PrinterUtils.getLine("FIK= " + fik, "", billWidth));
        if (PrefUtils.isEETRezim()) {
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_online), "", billWidth));
        }
        else {
            toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_online2), "", billWidth));
        }
        // Unlike failEET, a null sBill is not caught here.
        BillPrinted billPrinted = new BillPrinted(sBill.getName(), toPrint, totalString, false);
        billPrinted.setOther(PexesoActivity.isHelpCurrency());
        AppStorage.BillPrintedHandler.add(billPrinted);
        if (PrefUtils.printTwiceBill()) {
            try {
                for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                    toPrint.add("\n");
                }
            }
            catch (Exception ex) {
            }
            toPrint.add("blablablabla");
            List<String> list = toPrint.subList(0, toPrint.size()-2);
            toPrint.addAll(list);
        }
        try {
            for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                toPrint.add("\n");
            }
        }
        catch (Exception e) { }
        PrinterService ps = PrinterFactory.forBills();
        if (payments != BillItem.PaymentMethod.ONLINE) {
            if (logo != null) ps.print((Activity) getBillContext(), logo);
            List<String> toSave = new ArrayList<>();
            for (String s : toPrint) {
                if (s.length() > 500) {
                    toSave.add(s);
                }
                else toSave.add(diacriticless(s));
            }
            PrefUtils.saveLastBill(toSave);
            App.logToFile(toSave.toString());
            ps.print((Activity) getBillContext(), toSave);

            PrefUtils.setItemsReturnActive(false);
            PexesoActivity.getRunningInstance().finishPayment(BillingUtils.fromJac);
            return;
        }

        if (logo != null) ps.print((Activity) getBillContext(), logo);
        // Passes a null pkp, so the HTML bill shows the FIK and the online wording.
        PexesoActivity.getRunningInstance().makeBillForJac(makeEmailBill(null, fik, eet.getBkp()));
        PrefUtils.setItemsReturnActive(false);
        PexesoActivity.getRunningInstance().finishPayment(BillingUtils.fromJac);
    }

    /**
     * The successful-EET path for the parking flow. It always uses the evidate_online text
     * whatever the EET mode.
     */
    public static void setFikCall(String fik) {
        toPrint.add(PrinterUtils.getLine("FIK= " + fik, "", billWidth));
        toPrint.add(PrinterUtils.getLine(App.getStr(R.string.evidate_online), "", billWidth));
        StringBuilder sb = new StringBuilder();
        for (String s : toPrint) {
            sb.append(s);
            // Entries are joined with the same literal as in failEETCall. The joined string is
            // built before the second copy and padding are added.
            sb.append("rtfdkerka3");
        }
        BillPrinted billPrinted;
        User u = PrefUtils.getLoggedUser();
        if (u != null) {
            billPrinted = new BillPrinted(u.getName(), sb.toString(), totalString, false);
        }
        else {
            billPrinted = new BillPrinted("Park", sb.toString(), totalString, false);
        }
        AppStorage.BillPrintedHandler.add(billPrinted);
        if (PrefUtils.printTwiceBill()) {
            try {
                for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                    toPrint.add("\n");
                }
            }
            catch (Exception ex) {
            }
            toPrint.add("blablablabla");
            List<String> list = toPrint.subList(0, toPrint.size()-2);
            toPrint.addAll(list);
        }
        try {
            for (int j = 1; j < Integer.parseInt(PrefUtils.getOdsazeniBill()); j++) {
                toPrint.add("\n");
            }
        }
        catch (Exception ex) { }
        PrinterService ps = PrinterFactory.forBills();
        List<String> toSave = new ArrayList<>();
        for (String s : toPrint) {
            if (s.length() > 500) {
                toSave.add(s);
            }
            else toSave.add(diacriticless(s));
        }
        PrefUtils.saveLastBill(toSave);
        App.logToFile(toSave.toString());
        ps.print((Activity) getBillContext(), toSave);
        PrefUtils.setItemsReturnActive(false);
        ParkingActivity.dismistakeProgress();
    }
}
