/*
 * Stand-in for the Wintec device library's ComIO (cn.wintec.wtandroidjar), for tests and tries
 * here: the serial speeds its printer and display open with.
 */
package cn.wintec.wtandroidjar;

public class ComIO {

    public enum Baudrate {
        BAUD_9600, BAUD_38400
    }
}
