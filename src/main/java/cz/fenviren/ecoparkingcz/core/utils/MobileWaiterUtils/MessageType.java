/*
 * Declares 23 int codes, 0 through 22, with no gaps and no repeats, as compile-time constants. The
 * compiler copies these values into any code that uses them, so renumbering one means recompiling
 * that code.
 */
package cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils;

public class MessageType {

    /**
     * CONNECT shares the value 0 with any int field that was never set, such as a messageType key
     * missing from parsed JSON.
     */
    public static final int CONNECT = 0;
     public final static int LOGIN_USER = 1;

   public final static int LOG_TABLE_MW = 2;
   public final static int LOG_TABLE_CASA = 3;

    public final static int BILL_SALE = 4;
    public final static int BILL_SALE_CASA = 5;
    public final static int BILLITEM_SALE = 6;
    public final static int BILLITEM_SALE_CASA = 7;

    public final static int TRANSFARE = 8;

    public final static int TRANSFARE_CASA = 9;


    public final static int PAY = 10;
    public final static int PAY_CASA = 11;

    public final static int PAY_SEPARATE = 12;

    public final static int PAY_SEPARATE_CASA = 13;

    public final static int ADD_BILLITEMS = 14;
    public final static int ADD_BILLITEMS_CASA = 15;
    public final static int UPDATE_TABLES = 16;
    public final static int UPDATE_BILLITEMS = 17;

    public final static int DELETE = 18;
    public final static int IMPORT = 19;


    public final static int ADD_TABLE = 20;

    public final static int MARSE = 21;

    public final static int USER_UPDATE = 22;

}
