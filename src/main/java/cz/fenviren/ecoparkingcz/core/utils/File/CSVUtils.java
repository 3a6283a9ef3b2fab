package cz.fenviren.ecoparkingcz.core.utils.File;

import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Item;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_adresa;
import cz.fenviren.ecoparkingcz.core.utils.Utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * CSV export of the customers for invoicing: at shift end the main screen writes it to a file and
 * uploads it by FTP, then the customers' consumed items are deleted. One row per consumed item
 * with the customer's data in front (id, names, e-mail, IC, DIC, main address, amount paid);
 * a customer who consumed nothing but has paid something gets one row with empty item columns,
 * the others are left out. Columns are separated by ';', the first row holds the column names.
 */
public class CSVUtils {

    public static final String SEPARATOR = ";";

    private static final String[] HEADER = {"id", "jmeno", "prijmeni", "email", "ic", "dic", "adresa",
            "zaplaceno", "polozka", "pocet", "cena", "datum"};

    public static String handleCustomersToCSV(List<Zakaznik> customers) {
        StringBuilder sb = new StringBuilder();
        appendRow(sb, (Object[]) HEADER);
        if (customers == null) {
            return sb.toString();
        }
        for (Zakaznik z : customers) {
            List<Item> items = z.getItem_list();
            String address = mainAddress(z);
            if (items == null || items.isEmpty()) {
                if (z.getPaid() != 0) {
                    appendRow(sb, z.getId(), z.getJmeno(), z.getPrijmeni(), z.getEmail(), z.getIc(), z.getDic(),
                            address, number(z.getPaid()), "", "", "", "");
                }
                continue;
            }
            for (Item item : items) {
                appendRow(sb, z.getId(), z.getJmeno(), z.getPrijmeni(), z.getEmail(), z.getIc(), z.getDic(),
                        address, number(z.getPaid()), item.getName(), number(item.getCount()),
                        number(item.getPrice()), date(item.getDate()));
            }
        }
        return sb.toString();
    }

    private static String mainAddress(Zakaznik z) {
        List<Zakaznik_adresa> addresses = z.getAddress_list();
        if (addresses != null) {
            for (Zakaznik_adresa a : addresses) {
                if (a.getHlavni()) {
                    return Utils.ZakaznikAdressToStringAddress(a);
                }
            }
        }
        return "";
    }

    /**
     * 2.0 gives "2", 12.5 gives "12.5".
     */
    private static String number(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * Item dates are stored as epoch milliseconds; other text is written as it is.
     */
    private static String date(String stored) {
        if (stored == null) {
            return "";
        }
        try {
            return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(stored)));
        } catch (NumberFormatException e) {
            return stored;
        }
    }

    private static void appendRow(StringBuilder sb, Object... values) {
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(escape(values[i]));
        }
        sb.append("\r\n");
    }

    /**
     * Quotes a value holding the separator, a quote or a line break, doubling its quotes.
     */
    private static String escape(Object value) {
        String text = value == null ? "" : String.valueOf(value);
        if (text.contains(SEPARATOR) || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
            return "\"" + text.replace("\"", "\"\"") + "\"";
        }
        return text;
    }
}
