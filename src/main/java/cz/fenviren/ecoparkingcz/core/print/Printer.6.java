package cz.fenviren.ecoparkingcz.core.print;

import android.app.Activity;

import com.google.common.base.CharMatcher;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.CalStatsEntity;
import cz.fenviren.ecoparkingcz.core.Entity.CalVatStats;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterService;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.TypePrint;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Builds the text lines for shift statistics and next-course slips and hands them to the
 * configured printers. Every built line goes through diacriticless before it is returned or
 * printed.
 */
public class Printer {

    /**
     * Only printLastBill sets this to true. makeShiftStats and margin reset it to false.
     */
    static boolean billActive;

    /**
     * Generates the statistics of a shift and returns the lines to display or print.
     * Each item of the turnover config set to "1" enables the matching section.
     */
    public static List<String> makeShiftStats(CalStatsEntity data) {
        List<String> result = new ArrayList<>();
        // Positions 0 to 10 are read, except 6, which is never read. The string must have at least
        // 10 comma-separated entries. Several positions are read outside any try block, so a
        // shorter config throws out of this method.
        String[] checkedValues = PrefUtils.getTurnoverConfig().split(",");
        int sirka_uctenka;
        // A stored width of 1 means "derive it from the printer type". Any other stored value is
        // used as the character width directly.
        if (PrefUtils.getBillWidth() != 1) {
            sirka_uctenka = PrefUtils.getBillWidth();
        } else {
            sirka_uctenka = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
        }

        billActive = false;

        String shortLine = PrinterUtils.getDivider(sirka_uctenka);

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        // A from date at or before one millisecond past the epoch is treated as unset, and the
        // period line is skipped.
        if (checkedValues[0].equals("1") && data.getFrom().after(new Date(1))) {
            result.add((PrinterUtils.getLine(sdf.format(data.getFrom()), sdf.format(data.getTo()), sirka_uctenka)));
        }
        // The print date line is always added. No config entry controls it.
        result.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), sirka_uctenka));

        try {
            if (checkedValues[1].equals("1")) {
                result.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), sirka_uctenka) + ao4NewLine());
            }
        } catch (Exception e) {
            if (checkedValues[1].equals("1")) {
                result.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", sirka_uctenka) + ao4NewLine());
            }
        }

        result.add(shortLine + ao4NewLine());
        // If converting the total throws, only this line is dropped.
        try {
            if (checkedValues[2].equals("1")) {
                result.add(PrinterUtils.getLine(App.getStr(R.string.total_earn), BillingUtils.convert(data.getTotal()), sirka_uctenka) + ao4NewLine());
            }
        } catch (Exception e) {
        }

        // Rebuilt from its string form, which keeps both the value and the scale.
        BigDecimal amount = new BigDecimal(data.getTotalVatless().toString());
        // The VAT sections are added only for VAT payers.
        if (PrefUtils.getVatPayer()) {
            if (checkedValues[3].equals("1")) {
                result.add(PrinterUtils.getLine(App.getStr(R.string.print_without_vat), BillingUtils.convert(amount), sirka_uctenka) + ao4NewLine());
            }
            if (checkedValues[4].equals("1")) {
                // Each rate has its own try block, so a failing rate drops only the rest of its
                // own lines. Lines already added before the failure stay in the result.
                try {
                    result.add(PrinterUtils.getLine(data.getVat1Name(), "", sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine("", BillingUtils.convert(data.getVat1()), sirka_uctenka) + ao4NewLine());
                    BigDecimal vatkoeff;
                    try {
                        // The rate is taken from the name by keeping only digits, '.' and ','. A
                        // name like "VAT 21 %" becomes "21". BigDecimal does not accept ',', so
                        // "10,5" fails to parse here.
                        String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(data.getVat1Name());
                        BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                        vatkoeff = VAT.calculateCoefficient(vatVelID);
                    } catch (Exception e) {
                        vatkoeff = BigDecimal.ZERO;
                    }
                    BigDecimal vatRate = data.getVat1();
                    // The product of the amount and the coefficient is printed as the base, and
                    // the remainder as VAT. For example, an amount of 100 with a coefficient of
                    // 0.2 prints VAT 80 and base 20.
                    BigDecimal vatBase = vatRate.multiply(vatkoeff);
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
                } catch (Exception e) {
                }
                try {
                    result.add(PrinterUtils.getLine(data.getVat2Name(), "", sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine("", BillingUtils.convert(data.getVat2()), sirka_uctenka) + ao4NewLine());
                    BigDecimal vatkoeff;
                    try {
                        String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(data.getVat2Name());
                        BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                        vatkoeff = VAT.calculateCoefficient(vatVelID);
                    } catch (Exception e) {
                        vatkoeff = BigDecimal.ZERO;
                    }
                    BigDecimal vatRate = data.getVat2();
                    BigDecimal vatBase = vatRate.multiply(vatkoeff);
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
                } catch (Exception e) {
                }
                try {
                    result.add(PrinterUtils.getLine(data.getVat3Name(), "", sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine("", BillingUtils.convert(data.getVat3()), sirka_uctenka) + ao4NewLine());
                    BigDecimal vatkoeff;
                    try {
                        String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(data.getVat3Name());
                        BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                        vatkoeff = VAT.calculateCoefficient(vatVelID);
                    } catch (Exception e) {
                        vatkoeff = BigDecimal.ZERO;
                    }
                    BigDecimal vatRate = data.getVat3();
                    BigDecimal vatBase = vatRate.multiply(vatkoeff);
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
                } catch (Exception e) {
                }
                try {
                    result.add(PrinterUtils.getLine(data.getVat4Name(), "", sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine("", BillingUtils.convert(data.getVat4()), sirka_uctenka) + ao4NewLine());
                    BigDecimal vatkoeff;
                    try {
                        String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(data.getVat4Name());
                        BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                        vatkoeff = VAT.calculateCoefficient(vatVelID);
                    } catch (Exception e) {
                        vatkoeff = BigDecimal.ZERO;
                    }
                    BigDecimal vatRate = data.getVat4();
                    BigDecimal vatBase = vatRate.multiply(vatkoeff);
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
                } catch (Exception e) {
                }
            }
        }

        if (checkedValues[5].equals("1")) {
            result.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_cancelled), BillingUtils.convert(data.getStorno()), sirka_uctenka) + ao4NewLine());
        }
        result.add(shortLine);
        if (checkedValues[7].equals("1")) {
            result.add((PrinterUtils.getLine(App.getStr(R.string.payment_method), sirka_uctenka) + ao4NewLine()));
            result.add(PrinterUtils.getLine(BillItem.PaymentMethod.CASH.toString(), BillingUtils.convert(data.getCash()), sirka_uctenka) + ao4NewLine());
            result.add(PrinterUtils.getLine(BillItem.PaymentMethod.CARD.toString(), BillingUtils.convert(data.getCard()), sirka_uctenka) + ao4NewLine());
            result.add(PrinterUtils.getLine(BillItem.PaymentMethod.TICKET.toString(), BillingUtils.convert(data.getTicket()), sirka_uctenka) + ao4NewLine());
        }
        if (checkedValues[8].equals("1")) {
            result.add(shortLine);
            result.add(shortLine);
            // Groups are keyed by name. The group named like out_of_groups is held back and
            // printed after all the others.
            Set<String> keys = data.getGroups().keySet();
            CalVatStats outOfGroup = null;
            for (String groupName : keys) {
                // The blank line is added before the name check, so the held-back group also
                // produces one here.
                result.add("\n");
                if (groupName.equals(App.getStr(R.string.out_of_groups))) {
                    // The map values are cast to CalVatStats, so any other value type throws here.
                    outOfGroup = (CalVatStats) data.getGroups().get(groupName);
                    continue;
                }
                CalVatStats group = (CalVatStats) data.getGroups().get(groupName);
                result.add(PrinterUtils.getLine(groupName, "", sirka_uctenka) + ao4NewLine());

                //ovelikost sazby dan
                result.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat1Name()) + " %", BillingUtils.convert(group.getVat1()), sirka_uctenka) + ao4NewLine());
                String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat1Name());
                BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                BigDecimal vatkoeff = VAT.calculateCoefficient(vatVelID);
                BigDecimal vatRate = group.getVat1();
                BigDecimal vatBase = vatRate.multiply(vatkoeff);
                // Here the base label carries the amount minus the product, and the VAT label
                // carries the product. For example, 100 with a coefficient of 0.2 prints base 80
                // and VAT 20.
                result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());

                //ovelikost sazby dan
                result.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat2Name()) + " %", BillingUtils.convert(group.getVat2()), sirka_uctenka) + ao4NewLine());
                numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat2Name());
                vatVelID = new BigDecimal(numberOnlyString);
                vatkoeff = VAT.calculateCoefficient(vatVelID);
                vatRate = group.getVat2();
                vatBase = vatRate.multiply(vatkoeff);
                result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());

                //ovelikost sazby dan
                result.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat3Name()) + " %", BillingUtils.convert(group.getVat3()), sirka_uctenka) + ao4NewLine());
                numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat3Name());
                vatVelID = new BigDecimal(numberOnlyString);
                vatkoeff = VAT.calculateCoefficient(vatVelID);
                vatRate = group.getVat3();
                vatBase = vatRate.multiply(vatkoeff);
                result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());

                //ovelikost sazby dan
                result.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat4Name()) + " %", BillingUtils.convert(group.getVat4()), sirka_uctenka) + ao4NewLine());
                numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat4Name());
                vatVelID = new BigDecimal(numberOnlyString);
                vatkoeff = VAT.calculateCoefficient(vatVelID);
                vatRate = group.getVat4();
                vatBase = vatRate.multiply(vatkoeff);
                result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
            }
            if (outOfGroup != null) {
                result.add("\n");
                result.add(PrinterUtils.getLine(App.getStr(R.string.out_of_groups), "", sirka_uctenka) + ao4NewLine());

                // Each rate of the held-back group is guarded on its own, so one bad rate name
                // skips only that rate's lines.
                try {
                    result.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroup.getVat1Name()) + " %", BillingUtils.convert(outOfGroup.getVat1()), sirka_uctenka) + ao4NewLine());
                    String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroup.getVat1Name());
                    BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                    BigDecimal vatkoeff = VAT.calculateCoefficient(vatVelID);
                    BigDecimal vatRate = outOfGroup.getVat1();
                    BigDecimal vatBase = vatRate.multiply(vatkoeff);
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
                } catch (Exception e) {
                }
                try {
                    result.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroup.getVat2Name()) + " %", BillingUtils.convert(outOfGroup.getVat2()), sirka_uctenka) + ao4NewLine());
                    String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroup.getVat2Name());
                    BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                    BigDecimal vatkoeff = VAT.calculateCoefficient(vatVelID);
                    BigDecimal vatRate = outOfGroup.getVat2();
                    BigDecimal vatBase = vatRate.multiply(vatkoeff);
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
                } catch (Exception e) {
                }
                try {
                    result.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroup.getVat3Name()) + " %", BillingUtils.convert(outOfGroup.getVat3()), sirka_uctenka) + ao4NewLine());
                    String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroup.getVat3Name());
                    BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                    BigDecimal vatkoeff = VAT.calculateCoefficient(vatVelID);
                    BigDecimal vatRate = outOfGroup.getVat3();
                    BigDecimal vatBase = vatRate.multiply(vatkoeff);
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
                } catch (Exception e) {
                }
                try {
                    result.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroup.getVat4Name()) + " %", BillingUtils.convert(outOfGroup.getVat4()), sirka_uctenka) + ao4NewLine());
                    String numberOnlyString = CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroup.getVat4Name());
                    BigDecimal vatVelID = new BigDecimal(numberOnlyString);
                    BigDecimal vatkoeff = VAT.calculateCoefficient(vatVelID);
                    BigDecimal vatRate = outOfGroup.getVat4();
                    BigDecimal vatBase = vatRate.multiply(vatkoeff);
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vatRate.subtract(vatBase)), sirka_uctenka) + ao4NewLine());
                    result.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(vatBase), sirka_uctenka) + ao4NewLine());
                } catch (Exception e) {
                }
            }
        }
        result.add(shortLine);
        result.add(shortLine);

        // Position 9 is read outside the try block. The try only covers a missing shift or start
        // date.
        if (checkedValues[9].equals("1")) {
            try {
                result.add(PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(data.getWorkShift().getStart()), sirka_uctenka) + ao4NewLine());
            } catch (Exception e) {
            }
        }
        try {
            // An end equal to DEFAULT_END_TIME is treated as not yet set, and the end line is
            // skipped. A missing shift or end date also skips it.
            if (!data.getWorkShift().getEnd().equals(WorkShift.DEFAULT_END_TIME)) {
                if (checkedValues[10].equals("1")) {
                    result.add(PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(data.getWorkShift().getEnd()), sirka_uctenka) + ao4NewLine());
                }
            }
        } catch (Exception e) {
        }

        // Every line is filtered through diacriticless, following the diacritic preference.
        return diacriticless(result);
    }

    /**
     * Prints last bill whatever it is.
     */
    public static void printLastBill() {
        billActive = true;
        PrinterService lastBill;
        lastBill = PrinterFactory.forBills();

        // The stored lines are printed as they are, without diacriticless. Nothing is printed when
        // there is no bill printer or no stored bill.
        List<String> lines = PrefUtils.getLastBill();
        if (lastBill != null && lines != null) {
            lastBill.print((Activity) getBillContext(), lines);
        }
    }

    /*
    Prints a next-course slip for the given bill on the order printer.
     */
    public static void margin(int billId) {
        billActive = false;
        Bill bill = AppCache.BillHandler.getBill(billId);
        List<String> list = new ArrayList<>();

        int width;
        // This follows the same width rule as the bill width, using the order preferences: 1 means
        // "derive it from the order printer type".
        if (PrefUtils.getSirkaOrder() != 1) {
            width = PrefUtils.getSirkaOrder();
        } else {
            width = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeOrders());
        }

        list.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), width));
        list.add(PrinterUtils.getLine(App.getStr(R.string.print_bill), bill.getName(), width) + ao4NewLine());
        // If the user cannot be read, the slip is printed without the committed-by line.
        try {
            list.add(PrinterUtils.getLine(App.getStr(R.string.print_commited_by), PrefUtils.getLoggedUser().getName(), width) + ao4NewLine());
        } catch (Exception e) {
        }

        // A dash row exactly as wide as the order width, printed above and below the next-course
        // text.
        StringBuilder razitko = new StringBuilder();
        for (int i = 0; i < width; i++) {
            razitko.append("-");
        }
        list.add(razitko.toString() + ao4NewLine());
        list.add(App.getStr(R.string.next_course));
        list.add(razitko.toString() + ao4NewLine());

        try {
            // The loop starts at 1, so a setting of N feeds N−1 blank lines: "3" gives 2, and "0"
            // or "1" give none. A non-numeric setting feeds none, because the parse exception is
            // swallowed.
            for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniOrder()); i++) {
                list.add("\n");
            }
        } catch (Exception e) {
        }

        // The print type is recorded as ORDERS before the order printer is obtained and printing
        // starts.
        PrefUtils.setPrintType(TypePrint.ORDERS);

        PrinterService kitchen = PrinterFactory.forOrders();
        if (kitchen != null) {
            kitchen.print((Activity) getBillContext(), diacriticless(list));
        }
    }

    /**
     * With the diacritic preference off, accents are removed: the text goes through
     * removeAccentsOld, then NFD splits each accented letter into base and mark, and the marks are
     * dropped, so "č" becomes "c". With the preference on, the text is kept except that "€"
     * becomes "E".
     */
    public static String diacriticless(String text) {
        boolean diacritic = PrefUtils.isDiacritic();
        if (!diacritic) {
            return Normalizer
                    .normalize(PrinterUtils.removeAccentsOld(text), Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        } else {
            return text.replace("€", "E");
        }
    }

    /**
     * Returns a new list in the same order. The input list is not modified.
     */
    public static List<String> diacriticless(List<String> text) {
        List<String> result = new ArrayList<>();
        for (String line : text) {
            result.add(diacriticless(line));
        }
        return result;
    }

}
