package cz.fenviren.ecoparkingcz.core.database.entity.Stats;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * ORMLite table row keeping the text of one printed bill or kitchen order, so the last ones can be
 * printed again from the printed-bills and printed-orders dialogs. The printed lines are joined
 * into one column with LINE_SEPARATOR; time is the moment of printing in epoch milliseconds.
 */
@DatabaseTable
public class BillPrinted {

    /**
     * Marker between the printed lines in printedBill; the dialogs split on it.
     */
    public static final String LINE_SEPARATOR = "rtfdkerka3";

    public static final String ORDER = "order";
    public static final String TIME = "time";

    @Expose
    @DatabaseField(generatedId = true, columnName = "id", index = true)
    private int id;

    /**
     * Name of the bill (table) or another label such as "Park"
     */
    @Expose
    @DatabaseField
    private String bill;

    @Expose
    @DatabaseField(width = 100000)
    private String printedBill;

    /**
     * Total as it was printed
     */
    @Expose
    @DatabaseField
    private String totalPrice;

    /**
     * true for a kitchen order, false for a bill
     */
    @Expose
    @DatabaseField(columnName = ORDER, index = true)
    private boolean order;

    @Expose
    @DatabaseField(columnName = TIME, index = true)
    private long time;

    /**
     * Whether the total is in the other (help) currency
     */
    @Expose
    @DatabaseField
    private boolean other;

    public BillPrinted() {
    }

    public BillPrinted(String bill, String printedBill, String totalPrice, boolean order) {
        this.bill = bill;
        this.printedBill = printedBill;
        this.totalPrice = totalPrice;
        this.order = order;
        this.time = System.currentTimeMillis();
    }

    public BillPrinted(String bill, List<String> printedLines, String totalPrice, boolean order) {
        this(bill, join(printedLines), totalPrice, order);
    }

    private static String join(List<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                sb.append(LINE_SEPARATOR);
            }
            sb.append(lines.get(i));
        }
        return sb.toString();
    }

    public String getBill() {
        return bill;
    }

    public String getPrintedBill() {
        return printedBill;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public long getTime() {
        return time;
    }

    public boolean isOther() {
        return other;
    }

    public void setOther(boolean other) {
        this.other = other;
    }
}
