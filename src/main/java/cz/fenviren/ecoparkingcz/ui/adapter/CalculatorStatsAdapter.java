package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list adapter of the calculator statistics: the calculator bills as group rows (time
 * of creation, payment method or storno, total in the bill's currency), the items of each bill as
 * child rows (item text, total).
 *
 * Adapter of calculator bills and their items.
 */
public class CalculatorStatsAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;
    private List<CalculatorBill> mBills;
    /**
     * Items of each bill, in the order of mBills.
     */
    private List<List<CalculatorBillItems>> mItems = new ArrayList<>();

    public CalculatorStatsAdapter(Context context, List<CalculatorBill> bills) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBills = bills;
        for (CalculatorBill bill : bills) {
            List<CalculatorBillItems> items = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);
            mItems.add(items != null ? items : new ArrayList<CalculatorBillItems>());
        }
    }

    /**
     * Currency slot of BillingUtils: 0 for the base currency, 1 for the other currency (type 1),
     * 2 for the third one.
     */
    private static int currencyMode(CalculatorBill bill) {
        if (!bill.isOtherCurrency()) {
            return 0;
        }
        return bill.getOtherCurrencyType() == 1 ? 1 : 2;
    }

    @Override
    public int getGroupCount() {
        return mBills.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mItems.get(groupPosition).size();
    }

    @Override
    public CalculatorBill getGroup(int groupPosition) {
        return mBills.get(groupPosition);
    }

    @Override
    public CalculatorBillItems getChild(int groupPosition, int childPosition) {
        return mItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.printed_bills_dialog_item_new, parent, false);
        }
        TextView name = convertView.findViewById(R.id.table);
        TextView time = convertView.findViewById(R.id.time);
        TextView price = convertView.findViewById(R.id.price);

        CalculatorBill bill = getGroup(groupPosition);
        name.setText(bill.getmDateCreated() != null ? new SimpleDateFormat("dd.MM.yy HH:mm").format(bill.getmDateCreated()) : "");
        if (bill.isStorno()) {
            time.setText(App.getStr(R.string.storno));
        } else {
            time.setText(bill.getPaymentMethod() != null ? bill.getPaymentMethod().toString() : "");
        }
        price.setText(BillingUtils.convertWithoutRoundingBase(bill.getTotalSum(), currencyMode(bill)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.printed_bills_dialog_item_new, parent, false);
        }
        TextView name = convertView.findViewById(R.id.table);
        TextView time = convertView.findViewById(R.id.time);
        TextView price = convertView.findViewById(R.id.price);

        CalculatorBillItems item = getChild(groupPosition, childPosition);
        name.setText(item.getItem());
        time.setText(item.getNote());
        price.setText(BillingUtils.convertWithoutRoundingBase(item.getTotal(), currencyMode(getGroup(groupPosition))));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
