/*
 * Picks the customer-display driver from the type saved in preferences and returns a new instance
 * on each call.
 */
package cz.fenviren.ecoparkingcz.core.print.display;

import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

public class CustomerDispleyUtils {

    public CustomDisplay resolveType () {
        // A null type makes this switch throw NullPointerException. An empty type selects PX, and
        // any unmatched value gets aclasDisplay, whose methods do nothing.
        switch (PrefUtils.getTypeCustomDisplay()){
            case "USB":
                return new USBDisplay();
            case "WINTEC":
                return new Wintec();
            case "IPOS":
                return new IPOS();
            case "":
                return new PX();
            default:
                return new aclasDisplay();
        }
    }
}
