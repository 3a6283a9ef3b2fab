/*
 * Eight constants; three pair CLEAR with SWITCH, REPLACE or ADD.
 */
package cz.fenviren.ecoparkingcz.core.database.Enum;

public enum changeFragmentEnum {
    SWITCH,REPLACE,CLEAR,ADD,CLEARSWITCH,CLEARREPLACE,CLEARADD,NOTHING;
}
