/*
 * Builds a shift statistics receipt as a list of text rows and sends it to the bill printer from
 * an AsyncTask worker thread, then reports back to a listener on the UI thread. doInBackground
 * asks makeShiftStats to lay out the CalStatsEntity given to the constructor, pads the list with
 * blank entries, and prints it through the service returned by PrinterFactory.forBills();
 * onPostExecute then passes the result to the StatsPrintInterface. makeShiftStats turns each
 * section on or off with the comma-separated "1" flags in PrefUtils.getTurnoverConfig() and
 * formats every row with PrinterUtils.getLine at a width chosen from preferences. VAT splits come
 * from VAT.calculateCoefficient, applied to the percentage parsed from each rate's name.
 */
package cz.fenviren.ecoparkingcz.core.thread;

import android.os.AsyncTask;

import com.google.common.base.CharMatcher;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.CalStatsEntity;
import cz.fenviren.ecoparkingcz.core.Entity.CalVatStats;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.interfaces.StatsPrintInterface;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.print.PrinterUtils;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterService;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * As with any AsyncTask, an instance can be executed once. The statistics and the listener are
 * fixed at construction; the statistics are read on the worker thread and the listener is called
 * on the UI thread.
 */
public class PrintStatsThred extends AsyncTask<Void, Void, Boolean> {

    /**
     * Held by reference, not copied. It is read only inside makeShiftStats, so the printout
     * reflects its state at that moment.
     */
    CalStatsEntity mStats;
    /**
     * Called once from onPostExecute. A null listener makes that call throw on the UI thread after
     * printing has already happened.
     */
    StatsPrintInterface mListener;

    public PrintStatsThred(CalStatsEntity stats, StatsPrintInterface listener) {
        mStats = stats;
        mListener = listener;
    }

    /**
     * Runs off the UI thread. Every path that completes returns true, including the one where
     * forBills() gives null and nothing is printed. An exception from makeShiftStats, such as a
     * short flag list, propagates out of here instead.
     */
    @Override
    protected Boolean doInBackground(Void... voids) {

        List<String> billScheme = makeShiftStats(mStats);


        // Appends blank feed entries after the receipt. A setting of 4 runs i = 1, 2 and 3 and
        // adds three "\n" entries, while 0 or 1 adds none. A setting that Integer.valueOf cannot
        // parse throws on the first check, and the empty catch leaves the receipt unpadded. The
        // setting is re-read and re-parsed on every loop test.
        try {
            for (int i = 1; i < Integer.valueOf(PrefUtils.getOdsazeniBill()); i++) {
                billScheme.add("\n");
            }
        } catch (Exception x) {
        }
        // When this returns null, the lines built above are discarded and never printed.
        PrinterService printerService = PrinterFactory.forBills();

        if (printerService != null) {

            // makeShiftStats already returns a diacriticless list. This call runs the same
            // conversion over the padded list, including the added "\n" entries.
            printerService.print(null, Printer.diacriticless(billScheme));


        }

        return true;
    }

    /**
     * AsyncTask calls this on the UI thread only after doInBackground returns normally. A
     * cancelled task goes to onCancelled instead, so the listener is not told.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        mListener.onPrintFinish(result);
    }

    /**
     * Assembles the receipt from top to bottom: period, print time, performer, totals, per-rate
     * VAT for a VAT payer, cancellations, payment methods, the getGroups() breakdown, the
     * getTurnoverGroups() breakdown, then shift start and end. Flags 0, 5, 7, 8 and 9 are read
     * outside any try, so a config with fewer than ten entries throws
     * ArrayIndexOutOfBoundsException out of the task. Flags 10 and 11 are read inside tries, so
     * when they are absent their rows are silently left out.
     */
    private List<String> makeShiftStats(CalStatsEntity totalStats) {
        List<String> lines = new ArrayList<>();

        // String.split drops trailing empty strings, so "1,1,1,,," gives three entries, not six.
        // Each position switches one section on only when it equals exactly "1"; "0", " 1" or an
        // empty entry all leave it off.
        String ticketConfig[] = PrefUtils.getTurnoverConfig().split(",");
        int width = 0;
        // A stored bill width of 1 switches to the width resolved from the bill printer type. Any
        // other stored value, zero included, is used directly as the row width.
        if(PrefUtils.getBillWidth() != 1){
            width = PrefUtils.getBillWidth();
        }else {
            width = PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
        }
        // A single divider string of the chosen width, reused at every section break below.
        String div = PrinterUtils.getDivider(width);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

        // The period row needs flag 0 and a from date later than one millisecond after the epoch.
        // A from date of new Date(0) therefore leaves the row out, and a null from date throws out
        // of the method.
        if (ticketConfig[0].equals("1") && totalStats.getFrom().after(new Date(1))) {
            lines.add(PrinterUtils.getLine(dateFormat.format(totalStats.getFrom()), dateFormat.format(totalStats.getTo()), width));
        }

        // The print time is always added, with seconds, whatever the flags say; the period dates
        // above have no seconds.
        lines.add(PrinterUtils.getLine(App.getStr(R.string.print_date), new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), width));

        // If reading the logged user's name throws, for example because the logged user is null,
        // the catch prints the fixed name "Administrator" instead. It does so under the same flag
        // 1 test.
        try {
            if (ticketConfig[1].equals("1")) {
                lines.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), width) + newLine());
            }
        } catch (Exception ex) {
            if (ticketConfig[1].equals("1")) {
                lines.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", width) + newLine());
            }
        }

        lines.add(div + newLine());

        // Only a failure while converting the total is swallowed here; it drops just this row.
        try {
            if (ticketConfig[2].equals("1")) {
                lines.add(PrinterUtils.getLine(App.getStr(R.string.total_earn), BillingUtils.convert(totalStats.getTotal()), width) + newLine());
            }
        } catch (Exception ex) {
        }

        // Built outside any try, so a null getTotalVatless() throws out of the whole method even
        // when the user is not a VAT payer and the value is never printed.
        BigDecimal net = new BigDecimal(totalStats.getTotalVatless().toString());

        // Flags 3 and 4 are read only for a VAT payer. For anyone else their positions are never
        // read, so their values do not matter.
        if (PrefUtils.getVatPayer()) {
            if (ticketConfig[3].equals("1")) {
                lines.add(PrinterUtils.getLine(App.getStr(R.string.print_without_vat), BillingUtils.convert(net), width) + newLine());
            }


            if (ticketConfig[4].equals("1")) {

                // Each of the four rate blocks below has its own try. If a rate's name or amount
                // throws, for example because getVat2Name() is null, that rate's rows stop at the
                // failing step while the other rates still print. A block can therefore leave a
                // name row without its amount rows.
                BigDecimal vat = BigDecimal.ZERO;
                BigDecimal base = BigDecimal.ZERO;
                BigDecimal coeff = BigDecimal.ZERO;

                try {

                    lines.add(PrinterUtils.getLine(totalStats.getVat1Name(), "", width) + newLine());
                    lines.add(PrinterUtils.getLine("", BillingUtils.convert(totalStats.getVat1()), width) + newLine());


                    try {
                        // Keeps only digits, dots and commas from the part of the rate name
                        // after its last '(', as the statistics label each rate "name (21.00%)".
                        // A decimal comma ("10,5") or a part with no digits makes BigDecimal
                        // throw, and the coefficient falls back to zero.
                        coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(totalStats.getVat1Name().substring(totalStats.getVat1Name().lastIndexOf('(') + 1))));
                    } catch (Exception ex) {
                        coeff = BigDecimal.ZERO;
                        ex.printStackTrace();
                    }

                    vat = totalStats.getVat1();
                    // With a zero coefficient the VAT is zero and the base line shows the whole
                    // amount for that rate.
                    base = vat.multiply(coeff);


                    // The product stored in base is printed under R.string.vat, and amount minus
                    // product under R.string.print_vat_base. With an amount of 121.00 and a
                    // coefficient of 0.1736, the rows show 21.005600 and 99.994400 before
                    // BillingUtils.convert formats them.
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());


                } catch (Exception ex) {
                }

                try {


                    // Same steps as the first rate, except that a failed parse here sets coeff to
                    // zero without printing a stack trace.
                    lines.add(PrinterUtils.getLine(totalStats.getVat2Name(), "", width) + newLine());
                    lines.add(PrinterUtils.getLine("", BillingUtils.convert(totalStats.getVat2()), width) + newLine());


                    try {
                        coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(totalStats.getVat2Name().substring(totalStats.getVat2Name().lastIndexOf('(') + 1))));
                    } catch (Exception ex) {
                        coeff = BigDecimal.ZERO;
                    }

                    vat = totalStats.getVat2();
                    base = vat.multiply(coeff);

                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());


                } catch (Exception ex) {
                }
                try {


                    // Third rate, same layout; on a parse failure the stack trace is printed, as
                    // for rates one and four.
                    lines.add(PrinterUtils.getLine(totalStats.getVat3Name(), "", width) + newLine());
                    lines.add(PrinterUtils.getLine("", BillingUtils.convert(totalStats.getVat3()), width) + newLine());


                    try {
                        coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(totalStats.getVat3Name().substring(totalStats.getVat3Name().lastIndexOf('(') + 1))));
                    } catch (Exception ex) {
                        coeff = BigDecimal.ZERO;
                        ex.printStackTrace();
                    }

                    vat = totalStats.getVat3();
                    base = vat.multiply(coeff);


                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());


                } catch (Exception ex) {
                }
                try {


                    // Fourth rate, same layout; coeff and base from the earlier rates are
                    // overwritten before use.
                    lines.add(PrinterUtils.getLine(totalStats.getVat4Name(), "", width) + newLine());
                    lines.add(PrinterUtils.getLine("", BillingUtils.convert(totalStats.getVat4()), width) + newLine());


                    try {
                        coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(totalStats.getVat4Name().substring(totalStats.getVat4Name().lastIndexOf('(') + 1))));
                    } catch (Exception ex) {
                        coeff = BigDecimal.ZERO;
                        ex.printStackTrace();
                    }

                    vat = totalStats.getVat4();
                    base = vat.multiply(coeff);

                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());


                } catch (Exception ex) {
                }

            }
        }


        // The cancelled-amount row under flag 5 is read for VAT payers and non-payers alike.
        if (ticketConfig[5].equals("1")) {
            lines.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_cancelled), BillingUtils.convert(totalStats.getStorno()), width) + newLine());
        }

        lines.add(div);


        // Flag 7 adds a header row and then one row each for cash, card and ticket. The labels
        // come from toString on the BillItem.PaymentMethod constants rather than from string
        // resources, so they do not follow the app language.
        if(ticketConfig[7].equals("1")){
            //payment method cash, card or ticket
            lines.add(PrinterUtils.getLine(App.getStr(R.string.payment_method), width) + newLine());
            lines.add(PrinterUtils.getLine(BillItem.PaymentMethod.CASH.toString(), BillingUtils.convert(totalStats.getCash()), width) + newLine());
            lines.add(PrinterUtils.getLine(BillItem.PaymentMethod.CARD.toString(), BillingUtils.convert(totalStats.getCard()), width) + newLine());
            lines.add(PrinterUtils.getLine(BillItem.PaymentMethod.TICKET.toString(), BillingUtils.convert(totalStats.getTicket()), width) + newLine());
        }


        // Here the four rates of each named group share one try, so a rate name without a parsable
        // number ends that group's lines and the next group follows.
        if (ticketConfig[8].equals("1")) {


            // Two dividers open this section. Groups print in the key order of the map returned by
            // getGroups(), and every key, the out-of-groups one included, first adds a "\n" entry.
            lines.add(div);
            lines.add(div);
            CalVatStats outOfGroups = null;
            for (String groupName : totalStats.getGroups().keySet()) {
                lines.add("\n");
                // The group whose key equals the out_of_groups string is held back and printed
                // after all named groups.
                if (groupName.equals(App.getStr(R.string.out_of_groups))) {
                    outOfGroups = totalStats.getGroups().get(groupName);

                    continue;
                }

                CalVatStats group = totalStats.getGroups().get(groupName);

                lines.add(PrinterUtils.getLine(groupName, "", width) + newLine());
                try {

                BigDecimal vat = BigDecimal.ZERO;
                BigDecimal base = BigDecimal.ZERO;
                BigDecimal coeff = BigDecimal.ZERO;


                // The row label is the percentage taken from the rate name: "Standard (21.00%)"
                // gives "21.00 %". A name with no '(' makes lastIndexOf return -1, so the whole
                // name is filtered; "Rate 2 15%" would give "215 %".
                lines.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat1Name().substring(group.getVat1Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(group.getVat1()), width) + newLine());


                // The same text is parsed again for the coefficient. A name with no digits leaves
                // an empty string, BigDecimal throws, and the rest of this group's rates are
                // skipped.
                coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat1Name().substring(group.getVat1Name().lastIndexOf('(') + 1))));
                vat = group.getVat1();
                base = vat.multiply(coeff);


                // In the group sections the base row comes before the VAT row, the reverse of the
                // totals section above.
                lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());
                lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());


                lines.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat2Name().substring(group.getVat2Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(group.getVat2()), width) + newLine());


                coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat2Name().substring(group.getVat2Name().lastIndexOf('(') + 1))));
                vat = group.getVat2();
                base = vat.multiply(coeff);

                lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());
                lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());

                lines.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat3Name().substring(group.getVat3Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(group.getVat3()), width) + newLine());


                coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat3Name().substring(group.getVat3Name().lastIndexOf('(') + 1))));
                vat = group.getVat3();
                base = vat.multiply(coeff);


                lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());
                lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());

                lines.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat4Name().substring(group.getVat4Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(group.getVat4()), width) + newLine());


                coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat4Name().substring(group.getVat4Name().lastIndexOf('(') + 1))));
                vat = group.getVat4();
                base = vat.multiply(coeff);

                lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());
                lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());
                } catch (Exception ex) {
                }
            }


            // Each out-of-groups rate has its own try, so one unparsable rate name does not hide
            // the other three.
            if (outOfGroups != null) {
                lines.add("\n");
                lines.add(PrinterUtils.getLine(App.getStr(R.string.out_of_groups), "", width) + newLine());
                BigDecimal vat = BigDecimal.ZERO;
                BigDecimal base = BigDecimal.ZERO;
                BigDecimal coeff = BigDecimal.ZERO;
                if (outOfGroups != null) {
                    try {


                        lines.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroups.getVat1Name().substring(outOfGroups.getVat1Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(outOfGroups.getVat1()), width) + newLine());


                        coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroups.getVat1Name().substring(outOfGroups.getVat1Name().lastIndexOf('(') + 1))));
                        vat = outOfGroups.getVat1();
                        base = vat.multiply(coeff);


                        lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());
                        lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());


                    } catch (Exception ex) {
                    }
                }
                try {


                    lines.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroups.getVat2Name().substring(outOfGroups.getVat2Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(outOfGroups.getVat2()), width) + newLine());


                    coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroups.getVat2Name().substring(outOfGroups.getVat2Name().lastIndexOf('(') + 1))));
                    vat = outOfGroups.getVat2();
                    base = vat.multiply(coeff);

                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());
                } catch (Exception ex) {

                }
                try {


                    lines.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroups.getVat3Name().substring(outOfGroups.getVat3Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(outOfGroups.getVat3()), width) + newLine());


                    coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroups.getVat3Name().substring(outOfGroups.getVat3Name().lastIndexOf('(') + 1))));
                    vat = outOfGroups.getVat3();
                    base = vat.multiply(coeff);

                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());
                } catch (Exception ex) {

                }
                try {


                    lines.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroups.getVat4Name().substring(outOfGroups.getVat4Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(outOfGroups.getVat4()), width) + newLine());


                    coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroups.getVat4Name().substring(outOfGroups.getVat4Name().lastIndexOf('(') + 1))));
                    vat = outOfGroups.getVat4();
                    base = vat.multiply(coeff);

                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());
                } catch (Exception ex) {

                }

            }

        }


        // This closing divider is added even when flag 8 is off.
        lines.add(div);

        // The whole turnover-group section, including the read of flag 11, shares one try. A
        // config with fewer than twelve entries, or any failure inside a named group, ends the
        // section at that point, and the out-of-groups block may then never print.
        try {
            if (ticketConfig[11].equals("1")) {


                // Only one divider opens this section, against two for the getGroups() section.
                lines.add(div);
                CalVatStats outOfGroups = null;
                // Same key-order walk and row layout as the getGroups() section, using
                // getTurnoverGroups(). Here a failing group is not isolated, because there is no
                // per-group try.
                for (String groupName : totalStats.getTurnoverGroups().keySet()) {
                    lines.add("\n");
                    if (groupName.equals(App.getStr(R.string.out_of_groups))) {
                        outOfGroups = totalStats.getTurnoverGroups().get(groupName);

                        continue;
                    }

                    CalVatStats group = totalStats.getTurnoverGroups().get(groupName);

                    lines.add(PrinterUtils.getLine(groupName, "", width) + newLine());

                    BigDecimal vat = BigDecimal.ZERO;
                    BigDecimal base = BigDecimal.ZERO;
                    BigDecimal coeff = BigDecimal.ZERO;


                    lines.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat1Name().substring(group.getVat1Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(group.getVat1()), width) + newLine());


                    coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat1Name().substring(group.getVat1Name().lastIndexOf('(') + 1))));
                    vat = group.getVat1();
                    base = vat.multiply(coeff);


                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());


                    lines.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat2Name().substring(group.getVat2Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(group.getVat2()), width) + newLine());


                    coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat2Name().substring(group.getVat2Name().lastIndexOf('(') + 1))));
                    vat = group.getVat2();
                    base = vat.multiply(coeff);

                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());

                    lines.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat3Name().substring(group.getVat3Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(group.getVat3()), width) + newLine());


                    coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat3Name().substring(group.getVat3Name().lastIndexOf('(') + 1))));
                    vat = group.getVat3();
                    base = vat.multiply(coeff);


                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());

                    lines.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat4Name().substring(group.getVat4Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(group.getVat4()), width) + newLine());


                    coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(group.getVat4Name().substring(group.getVat4Name().lastIndexOf('(') + 1))));
                    vat = group.getVat4();
                    base = vat.multiply(coeff);

                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());
                }


                // Rates one to three have their own try. The fourth rate relies on the outer try,
                // which at that point can only skip the rest of this block.
                if (outOfGroups != null) {
                    lines.add("\n");
                    lines.add(PrinterUtils.getLine(App.getStr(R.string.out_of_groups), "", width) + newLine());
                    BigDecimal vat = BigDecimal.ZERO;
                    BigDecimal base = BigDecimal.ZERO;
                    BigDecimal coeff = BigDecimal.ZERO;
                    if (outOfGroups != null) {
                        try {


                            lines.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroups.getVat1Name().substring(outOfGroups.getVat1Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(outOfGroups.getVat1()), width) + newLine());


                            coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroups.getVat1Name().substring(outOfGroups.getVat1Name().lastIndexOf('(') + 1))));
                            vat = outOfGroups.getVat1();
                            base = vat.multiply(coeff);


                            lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());
                            lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());


                        } catch (Exception ex) {
                        }
                    }
                    try {


                        lines.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroups.getVat2Name().substring(outOfGroups.getVat2Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(outOfGroups.getVat2()), width) + newLine());


                        coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroups.getVat2Name().substring(outOfGroups.getVat2Name().lastIndexOf('(') + 1))));
                        vat = outOfGroups.getVat2();
                        base = vat.multiply(coeff);

                        lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());
                        lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());
                    } catch (Exception ex) {

                    }
                    try {


                        lines.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroups.getVat3Name().substring(outOfGroups.getVat3Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(outOfGroups.getVat3()), width) + newLine());


                        coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroups.getVat3Name().substring(outOfGroups.getVat3Name().lastIndexOf('(') + 1))));
                        vat = outOfGroups.getVat3();
                        base = vat.multiply(coeff);

                        lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());
                        lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());
                    } catch (Exception ex) {

                    }


                    lines.add(PrinterUtils.getLine(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroups.getVat4Name().substring(outOfGroups.getVat4Name().lastIndexOf('(') + 1)) + " %", BillingUtils.convert(outOfGroups.getVat4()), width) + newLine());


                    coeff = VAT.calculateCoefficient(new BigDecimal(CharMatcher.anyOf("1234567890.,").retainFrom(outOfGroups.getVat4Name().substring(outOfGroups.getVat4Name().lastIndexOf('(') + 1))));
                    vat = outOfGroups.getVat4();
                    base = vat.multiply(coeff);

                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.print_vat_base), BillingUtils.convert(vat.subtract(base)), width) + newLine());
                    lines.add(PrinterUtils.getLine(" " + App.getStr(R.string.vat), BillingUtils.convert(base), width) + newLine());

                }

            }
        }catch (Exception ex){

        }


        lines.add(div);

        // Flag 9 adds the shift start, formatted with the default locale. A null work shift or
        // start date is caught and just leaves the row out.
        if (ticketConfig[9].equals("1")) {
            try {
                lines.add(PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
                        .format(totalStats.getWorkShift().getStart()), width) + newLine());
            }catch (Exception ex){

            }
        }

        try {
            // The end comparison runs before the flag test, so a null work shift or end date
            // throws into the catch even when flag 10 is off. The row appears only when the end
            // differs from WorkShift.DEFAULT_END_TIME.
            if (!totalStats.getWorkShift().getEnd().equals(WorkShift.DEFAULT_END_TIME) && ticketConfig[10].equals("1")) {
                lines.add(PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
                        .format(totalStats.getWorkShift().getEnd()), width) + newLine());
            }
        }catch (Exception ex){

        }



        // The list returned by diacriticless replaces the one built above, so the caller gets the
        // converted list.
        lines = Printer.diacriticless(lines);

        return lines;
    }


    /**
     * Returns an empty string, so every "+ newLine()" above leaves its row unchanged. The explicit
     * "\n" entries are the only line breaks this class adds itself.
     */
    private static String newLine() {
        return "";
    }
}
