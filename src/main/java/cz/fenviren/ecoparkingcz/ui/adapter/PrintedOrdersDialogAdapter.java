/*
 * Lists previously printed orders with their label and print time, and reprints the tapped order
 * on the order printer. It uses the same row layout as the bill list, but onCreateViewHolder hides
 * the price view and onBindViewHolder binds no price. A tap splits the stored printout back into
 * lines, wraps them in copy headings, strips diacritics and prints through
 * PrinterFactory.forOrders(). It then dismisses the dialog held in the static
 * PrintedOrdersDialog.matdit.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillPrinted;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterService;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.PrintedOrdersDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PrintedOrdersDialogAdapter extends RecyclerView.Adapter<PrintedOrdersDialogAdapter.ViewHolder> {

    private List<BillPrinted> bills;
    private int colorBackGroung = R.color.bg_global;
    private int colorText = R.color.white;

    public PrintedOrdersDialogAdapter(List<BillPrinted> myDataset) {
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
        // The pattern puts the 24-hour time first, then the day, the month and a two-digit year,
        // in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd.MM.yy", Locale.getDefault());
        String date = sdf.format(d);
        holder.time.setText(date);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrinterService pr = PrinterFactory.forOrders();
                List<String> toBill = new ArrayList<>();
                // The printout is split on the same fixed separator used for bills. Unlike the
                // bill list, this reprint adds no trailing blank lines.
                String[] copiesBill = res.getPrintedBill().split("rtfdkerka3");
                toBill.add(App.getStr(R.string.copie_of_bill));
                Collections.addAll(toBill, copiesBill);
                toBill.add(App.getStr(R.string.copie_of_bill));
                pr.print(null, Printer.diacriticless(toBill));
                // The dialog is dismissed only after print() returns, so a print call that throws
                // leaves the dialog open.
                PrintedOrdersDialog.matdit.dismiss();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.printed_bills_dialog_item_new, parent, false);
        ViewHolder vh = new ViewHolder(v);
        vh.layout.setBackgroundResource(colorBackGroung);
        vh.price.setTextColor(App.getColors(colorText));
        // The price view is hidden because orders have no price. A recycled holder keeps it
        // hidden, since onBindViewHolder never changes its visibility.
        vh.price.setVisibility(View.GONE);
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
