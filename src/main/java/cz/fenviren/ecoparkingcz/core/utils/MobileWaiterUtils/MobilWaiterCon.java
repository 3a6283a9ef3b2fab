/*
 * Declares an empty public class with no fields, methods or constructors written out.
 */
package cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils;

public class MobilWaiterCon {
}
