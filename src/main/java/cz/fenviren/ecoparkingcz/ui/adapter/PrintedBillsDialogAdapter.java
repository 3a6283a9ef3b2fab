/*
 * Shows previously printed bills in a RecyclerView, each row giving the bill label, the print time
 * and the price, and reprints the bill that is tapped. onCreateViewHolder inflates a row and sets
 * its background and text colours once per holder. onBindViewHolder fills in the texts and
 * attaches a click listener. That listener rebuilds the stored printout, frames it with a copy
 * heading, adds blank lines and sends it to the bill printer. It then dismisses the dialog held in
 * the static PrintedBillsDialog.matdit, so that field must refer to the open dialog whenever a row
 * can be tapped.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.CharMatcher;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillPrinted;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterService;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.PrintedBillsDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PrintedBillsDialogAdapter extends RecyclerView.Adapter<PrintedBillsDialogAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, so the adapter reads it directly and changes to it
     * reach the screen only after a notify call on this adapter.
     */
    private List<BillPrinted> bills;
    int colorBackGroung = R.color.bg_global;
    int colorText = R.color.white;

    public PrintedBillsDialogAdapter(List<BillPrinted> myDataset) {
        bills = myDataset;
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BillPrinted res = bills.get(position);
        holder.name.setText(res.getBill());
        Date d = new Date(res.getTime());
        // The stored time is read as epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd.MM.yy", Locale.getDefault());
        String date = sdf.format(d);
        holder.time.setText(date);
        StringBuilder sb = new StringBuilder();

        // For bills in the other currency, the price view shows the stored total in parentheses,
        // followed by that total converted at the configured rate. For example, "12,50 EUR" is
        // filtered to "12,50" and becomes "12.50". At a rate of 25 this gives 312.50, which is
        // passed to BillingUtils.convert.
        if (res.isOther()) {
            sb.append("(");
            String cena2 = res.getTotalPrice();
            // Everything except digits, commas and dots is dropped so that currency symbols and
            // spaces never reach the BigDecimal parser. The next line then turns the decimal comma
            // into a dot.
            cena2 = CharMatcher.is(',').or(CharMatcher.is('.')).or(CharMatcher.DIGIT).retainFrom(cena2);
            cena2 = cena2.replace(",", ".");
            sb.append(res.getTotalPrice());
            sb.append(") ");
            sb.append(BillingUtils.convert(new BigDecimal(cena2).multiply(PrefUtils.getOtherCurrencyRate())));
        } else {
            sb.append(res.getTotalPrice());
        }

        holder.price.setText(sb.toString());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrinterService pr = PrinterFactory.forBills();
                List<String> toBill = new ArrayList<>();
                // The stored printout is one string with its lines joined by a fixed separator,
                // and splitting on it restores the lines in print order.
                String[] copiesBill = res.getPrintedBill().split("rtfdkerka3");

                // The copy heading is added both before and after the bill lines, so the reprint
                // is marked at both ends.
                toBill.add(App.getStr(R.string.copie_of_bill));
                Collections.addAll(toBill, copiesBill);
                toBill.add(App.getStr(R.string.copie_of_bill));

                // Appends as many blank lines as the bill spacing preference gives, so "3" adds
                // three "\n" entries. If the preference is not a whole number, parseInt throws on
                // the first check, the exception is swallowed and no blank lines are added.
                try {
                    for (int i = 1; i <= Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
                        toBill.add("\n");
                    }
                } catch (Exception ex) {}
                pr.print(null, Printer.diacriticless(toBill));
                PrintedBillsDialog.matdit.dismiss();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.printed_bills_dialog_item_new, parent, false);
        ViewHolder vh = new ViewHolder(v);
        // Colours are applied when a holder is created rather than on each bind, because they are
        // the same for every row.
        vh.layout.setBackgroundResource(colorBackGroung);
        vh.price.setTextColor(App.getColors(colorText));
        vh.name.setTextColor(App.getColors(colorText));
        vh.time.setTextColor(App.getColors(colorText));
        return vh;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView time;
        public TextView price;
        public LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.table);
            time = (TextView) itemView.findViewById(R.id.time);
            price = (TextView) itemView.findViewById(R.id.price);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
        }
    }

}
