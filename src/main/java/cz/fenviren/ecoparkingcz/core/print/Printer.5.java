package cz.fenviren.ecoparkingcz.core.print;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ShiftCloseStats;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.OtherCurrencyHistory;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.transaction.TransactionUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds printable receipt lines; {@link #makeShiftStats} builds the lines of the shift
 * statistics receipt, with either the STAR-specific or the generic layout.
 */
public class Printer {

    static int billWidth;
    static boolean billActive;

            
    
    //tisk uzaveerky
    
    public static List<String> makeShiftStats(ShiftCloseStats stats){
        List<String> lines = new ArrayList<>();
        // The turnover config is a comma list of flags, and only "1" turns a line on. Index 0 is
        // the print date, 1 the performer, 2 the total earned, 3 the amount without VAT, 4 the
        // per-rate VAT lines, 5 cancelled, 6 discount, 7 the payment methods block, 8 the shift
        // start and 9 the shift end. All ten indexes are read, so the list must have at least ten
        // entries.
        String[] configs=PrefUtils.getTurnoverConfig().split(",");
        
        
        // The STAR layout is chosen only when bills go to a Bluetooth printer whose name contains
        // "STAR". Every other setup falls through to the generic layout.
        if(PrefUtils.getPrinterTypeBills()==PrinterType.BLUETOOTH && PrefUtils.getBtNameBill().contains("STAR")){
            // A stored bill width of 1 means the width comes from the printer type. This local
            // width is used for every line in this branch; the static field is not.
            int billWidth=PrefUtils.getBillWidth() != 1 ? PrefUtils.getBillWidth() : PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
            billActive=false;
            String divider=PrinterUtils.getDivider(billWidth);

            if(configs[0].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.print_date),new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), billWidth));
            try{
                // If reading the logged user's name throws, the performer line shows
                // "Administrator" instead.
                if(configs[1].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), billWidth)+ao4NewLine());
            }catch(Exception e){
                if(configs[1].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", billWidth)+ao4NewLine());
            }
            
            if(PrefUtils.isModulFakturace()){
                lines.add(divider+ao4NewLine());
                BigDecimal manualPaid = BigDecimal.ZERO,manualPaidOtherCurrency = BigDecimal.ZERO,acceptedOtherCurrencyTotal=BigDecimal.ZERO,acceptedTotal = BigDecimal.ZERO,retTotal = BigDecimal.ZERO;
                BigDecimal totalP = BigDecimal.ZERO, otherCurrencyP = BigDecimal.ZERO;

                // When the history list is null, the loop is skipped and both in-counter amounts
                // print as zero.
                List<OtherCurrencyHistory> paidDictionary = AppStorage.PaidDictionary.getAll();
                if(paidDictionary != null){
                    for(OtherCurrencyHistory ach : paidDictionary){
                        // manual payments are summed separately and added to the totals at the end
                        if(ach.isManual()){
                            if(ach.isOtherCurrency()) manualPaidOtherCurrency = manualPaidOtherCurrency.add(ach.getPaidOther());
                            else manualPaid = manualPaid.add(ach.getPaid());
                            continue;
                        }
                        try{
                            if(ach.isOtherCurrency()) otherCurrencyP = otherCurrencyP.add(ach.getPaidOther());
                            else totalP = totalP.add(ach.getPaid());
                        }catch (Exception e){}

                        if(ach.isOtherCurrency()){
                            // An accepted amount of zero means the paid amount stands in for it.
                            if(ach.getAccepted().compareTo(BigDecimal.ZERO) == 0){
                                try{
                                    acceptedOtherCurrencyTotal = acceptedOtherCurrencyTotal.add(ach.getPaidOther());
                                }catch (Exception e){}
                            } else {
                                try{
                                    acceptedOtherCurrencyTotal = acceptedOtherCurrencyTotal.add(ach.getAccepted());
                                }catch (Exception e){}
                            }
                        } else {
                            if(ach.getAccepted().compareTo(BigDecimal.ZERO) == 0){
                                try{
                                    acceptedTotal = acceptedTotal.add(ach.getPaid());
                                }catch(Exception e){}
                            }else{
                                try{
                                    acceptedTotal = acceptedTotal.add(ach.getAccepted());
                                }catch(Exception e){}
                            }
                        }
                        try{
                            // Each returned amount is rounded to the configured digits and mode
                            // before it is summed. The printed return total is therefore a sum of
                            // rounded values; for example, 1.005 at two digits HALF_UP adds 1.01.
                            retTotal = retTotal.add(ach.getReturned().setScale(PrefUtils.getRoundingDigits(),PrefUtils.getRoundingMode()));
                        }catch (Exception e){}
                    }
           
                    // These replace the running sums built inside the loop. Primary is accepted
                    // minus returned plus manual, so accepted 500, returned 20 and manual 100
                    // print 580. Returns are not subtracted from the other currency.
                    totalP=(acceptedTotal.subtract(retTotal)).add(manualPaid);
                    otherCurrencyP=acceptedOtherCurrencyTotal.add(manualPaidOtherCurrency);
                }
                // The second argument of convert3 is false for primary-currency amounts and true
                // for the other currency.
                lines.add(PrinterUtils.getLine(App.getStr(R.string.in_counter_in_primary),BillingUtils.convert3(totalP,false),billWidth)+ ao4NewLine());
                lines.add(PrinterUtils.getLine(App.getStr(R.string.in_counter_in_secondary),BillingUtils.convert3(otherCurrencyP,true),billWidth)+ ao4NewLine());
                // Only the STAR layout prints the return total as its own line.
                lines.add(PrinterUtils.getLine(App.getStr(R.string.return_ss),BillingUtils.convert3(retTotal,false),billWidth)+ ao4NewLine());

                
                
            }
            lines.add(divider+ao4NewLine());

            try{
                    if(configs[2].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.total_earn), BillingUtils.convert(stats.getWorkShiftTotal()),billWidth)+ ao4NewLine());
                    }catch(Exception e){
                       
                    }        
            // Without-VAT is the shift total minus every rate's VAT sum, so a total of 121 with
            // one rate's VAT of 21 gives 100. If the loop throws partway, only the rates already
            // subtracted are taken off.
            BigDecimal withoutVatTotal = new BigDecimal(stats.getWorkShiftTotal().toString());
            try{
                for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> entry : stats.getVatRates().entrySet())
                   withoutVatTotal = withoutVatTotal.subtract(entry.getValue().getVatSum());
                   }catch(Exception e){}
           
                    // VAT lines appear only for VAT payers, whatever flags 3 and 4 say.
                    if(PrefUtils.getVatPayer()) { 
                        if(configs[3].equals("1")) lines.add(PrinterUtils.getLine(App.getStr(R.string.print_without_vat), BillingUtils.convert(withoutVatTotal),billWidth)+ ao4NewLine());
                        if(configs[4].equals("1")) for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> entry : stats.getVatRates().entrySet())
                            lines.add(PrinterUtils.getLine(BillingUtils.convertPercent(entry.getKey()), BillingUtils.convert(entry.getValue().getVatSum()),billWidth)+ ao4NewLine());
                    }
            if(configs[5].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_cancelled), BillingUtils.convert(stats.getCancelled()),billWidth)+ ao4NewLine());
            if(configs[6].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_discount), BillingUtils.convert(stats.getDiscount()),billWidth)+ ao4NewLine());


            lines.add(divider);
                
            if(configs[7].equals("1")){
                lines.add(PrinterUtils.getLine(App.getStr(R.string.payment_method),billWidth)+ao4NewLine());
                for(Map.Entry<BillItem.PaymentMethod,BigDecimal> entry:stats.getPaymentMethods().entrySet()){                    
                    lines.add(PrinterUtils.getLine(PrinterUtils.resolvePaymentMethod(entry.getKey()),BillingUtils.convert(entry.getValue()),billWidth)+ao4NewLine());
                }
            }
            
            lines.add(divider);            
            
                if(configs[8].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ", DateFormat.getDateTimeInstance().format(stats.getWorkShift().getStart()),billWidth)+ ao4NewLine());
                // The end time is printed only when it differs from WorkShift.DEFAULT_END_TIME.
                if(!stats.getWorkShift().getEnd().equals(WorkShift.DEFAULT_END_TIME))
                    if(configs[9].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ", DateFormat.getDateTimeInstance().format(stats.getWorkShift().getEnd()),billWidth)+ ao4NewLine());
        }else{
            int width=PrefUtils.getBillWidth()!= 1 ? PrefUtils.getBillWidth() : PrinterUtils.resolveWidth(PrefUtils.getPrinterTypeBills());
            billActive=false;
            String divider=PrinterUtils.getDivider(width);

            // ESC a sets justification in ESC/POS. The last one sent, "0", leaves the following
            // lines left-aligned.
            lines.add("\u001ba1");
            lines.add("\u001ba0");
            if(configs[0].equals("1")) lines.add(PrinterUtils.getLine(App.getStr(R.string.print_date),new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()), width));
            
            try{
                if(configs[1].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), PrefUtils.getLoggedUser().getName(), width)+ao4NewLine());
            }catch(Exception e){
                try{
                    // The fallback is wrapped again, so a failure here drops the performer line
                    // instead of ending the receipt.
                    if(configs[1].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.print_performer), "Administrator", width)+ao4NewLine());
                }catch(Exception ee){ee.printStackTrace();}

             }
            if(PrefUtils.isModulFakturace()){
                lines.add(divider+ao4NewLine());
                BigDecimal manualPaid = BigDecimal.ZERO,manualPaidOtherCurrency = BigDecimal.ZERO,acceptedOtherCurrencyTotal=BigDecimal.ZERO,acceptedTotal = BigDecimal.ZERO,retTotal = BigDecimal.ZERO;
                BigDecimal totalP = BigDecimal.ZERO, otherCurrencyP = BigDecimal.ZERO;

                List<OtherCurrencyHistory> paidDictionary = AppStorage.PaidDictionary.getAll();
                if(paidDictionary != null){
                    for(OtherCurrencyHistory ach : paidDictionary){
                        // manual payments are summed separately and added to the totals at the end
                        if(ach.isManual()){
                            if(ach.isOtherCurrency()) manualPaidOtherCurrency = manualPaidOtherCurrency.add(ach.getPaidOther());
                            else manualPaid = manualPaid.add(ach.getPaid());
                            continue;
                        }
                        // The generic layout splits the running sums by currency in the same way
                        // as the STAR layout. Here each failure is printed as a stack trace
                        // instead of being ignored silently.
                        if(ach.isOtherCurrency()){
                            try{
                                otherCurrencyP = otherCurrencyP.add(ach.getPaidOther());
                            }catch (Exception e){e.printStackTrace();}
                        } else {
                            try{
                                totalP = totalP.add(ach.getPaid());
                            }catch (Exception e){e.printStackTrace();}
                        }

                        if(ach.isOtherCurrency()){
                            if(ach.getAccepted().compareTo(BigDecimal.ZERO) == 0){
                                try{
                                    acceptedOtherCurrencyTotal = acceptedOtherCurrencyTotal.add(ach.getPaidOther());
                                }catch (Exception e){e.printStackTrace();}
                            } else {
                                try{
                                    acceptedOtherCurrencyTotal = acceptedOtherCurrencyTotal.add(ach.getAccepted());
                                }catch (Exception e){e.printStackTrace();}
                            }
                        } else {
                            if(ach.getAccepted().compareTo(BigDecimal.ZERO) == 0){
                                try{
                                    acceptedTotal = acceptedTotal.add(ach.getPaid());
                                }catch(Exception e){e.printStackTrace();}
                            }else{
                                try{
                                    acceptedTotal = acceptedTotal.add(ach.getAccepted());
                                }catch(Exception e){e.printStackTrace();}
                            }
                        }
                        try{
                            retTotal = retTotal.add(ach.getReturned().setScale(PrefUtils.getRoundingDigits(),PrefUtils.getRoundingMode()));
                        }catch (Exception e){e.printStackTrace();}
                    }
           
                    // Same result as the STAR layout: accepted minus returned plus manual. Only
                    // the return total line is left out of this layout.
                    totalP=(acceptedTotal.subtract(retTotal)).add(manualPaid);
                    otherCurrencyP=acceptedOtherCurrencyTotal.add(manualPaidOtherCurrency);
                }
                lines.add(PrinterUtils.getLine(App.getStr(R.string.in_counter_in_primary),BillingUtils.convert3(totalP,false),width)+ ao4NewLine());
                lines.add(PrinterUtils.getLine(App.getStr(R.string.in_counter_in_secondary),BillingUtils.convert3(otherCurrencyP,true),width)+ ao4NewLine());

                
                
            }
            lines.add(divider+ao4NewLine());

            try{
                if(configs[2].equals("1")) lines.add(PrinterUtils.getLine(App.getStr(R.string.total_earn), BillingUtils.convert(stats.getWorkShiftTotal()),width)+ ao4NewLine());
            }catch(Exception e){
            }        
            
            BigDecimal withoutVatTotal = new BigDecimal(stats.getWorkShiftTotal().toString());
            try{
                for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> entry : stats.getVatRates().entrySet())
                   withoutVatTotal = withoutVatTotal.subtract(entry.getValue().getVatSum());
                   }catch(Exception e){
                   }           
            
            

                    if(PrefUtils.getVatPayer()) { 
                        if(configs[3].equals("1")) lines.add(PrinterUtils.getLine(App.getStr(R.string.print_without_vat), BillingUtils.convert(withoutVatTotal) ,width)+ ao4NewLine());
                        if(configs[4].equals("1")) try{
                            for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> entry : stats.getVatRates().entrySet()){
                                BigDecimal entryKoef;
                                BigDecimal sum;
                                try{
                                    // A coefficient that cannot be computed becomes zero. The
                                    // division below then throws, and all three lines for that
                                    // rate are skipped while the other rates still print.
                                    entryKoef = VAT.calculateCoefficient(entry.getKey());
                                }catch (Exception e){
                                    entryKoef = BigDecimal.ZERO;
                                }
                                try{
                                    // The VAT sum divided by the coefficient gives the rate's
                                    // gross amount, rounded per the settings. For example, VAT 25
                                    // with coefficient 0.25 prints 100, base 75 and VAT 25.
                                    sum = entry.getValue().getVatSum().divide(entryKoef,PrefUtils.getRoundingDigits(),PrefUtils.getRoundingMode());
                                    
                                    lines.add(PrinterUtils.getLine(BillingUtils.convertPercent(entry.getKey()), BillingUtils.convert(sum),width)+ ao4NewLine());
                                    // The leading space indents the base and VAT lines under their
                                    // rate line.
                                    lines.add(PrinterUtils.getLine(" "+App.getStr(R.string.print_vat_base), BillingUtils.convert(sum.subtract(entry.getValue().getVatSum())),width)+ ao4NewLine());
                                    lines.add(PrinterUtils.getLine(" "+App.getStr(R.string.vat), BillingUtils.convert(entry.getValue().getVatSum()),width)+ ao4NewLine());
                                }catch (Exception e){
                                
                                }    
                            }
                        }catch (Exception e){}
                    }
            if(configs[5].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_cancelled), BillingUtils.convert(stats.getCancelled()),width)+ ao4NewLine());
            if(configs[6].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.statistics_workshift_discount), BillingUtils.convert(stats.getDiscount()),width)+ ao4NewLine());


            lines.add(divider);
                
            if(configs[7].equals("1")){
                lines.add(PrinterUtils.getLine(App.getStr(R.string.payment_method),width)+ao4NewLine());
                for(Map.Entry<BillItem.PaymentMethod,BigDecimal> entry:stats.getPaymentMethods().entrySet()){   
                    
                    lines.add(PrinterUtils.getLine(PrinterUtils.resolvePaymentMethod(entry.getKey()),BillingUtils.convert(entry.getValue()),width)+ao4NewLine());
                }
                // Shown only in the generic layout, inside the payment methods block. It gives the
                // other-currency amount and, in parentheses, that amount times the configured
                // rate; 10 at a rate of 25 shows (250).
                lines.add(PrinterUtils.getLine(App.getStr(R.string.other_currency),BillingUtils.convert3(stats.getmHelpCurrecy(),true)+"("+BillingUtils.convert3(stats.getmHelpCurrecy().multiply(PrefUtils.getOtherCurrencyRate()),false)+")",width)+ao4NewLine());
            }
            
            lines.add(divider);    
                // Each date line has its own try, so a missing shift start does not stop the end
                // line from being attempted.
                try{
                if(configs[8].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.shift_start) + " ", DateFormat.getDateTimeInstance().format(stats.getWorkShift().getStart()),width)+ ao4NewLine());
                }catch(Exception e) 
                {
                }
                try{
                if(!stats.getWorkShift().getEnd().equals(WorkShift.DEFAULT_END_TIME))
                    if(configs[9].equals("1"))lines.add(PrinterUtils.getLine(App.getStr(R.string.shift_end) + " ", DateFormat.getDateTimeInstance().format(stats.getWorkShift().getEnd()),width)+ ao4NewLine());
                }catch (Exception e) 
                {
                }
        }
 
        // Both layouts return their lines through diacriticless.
        return diacriticless(lines);
    }

}
