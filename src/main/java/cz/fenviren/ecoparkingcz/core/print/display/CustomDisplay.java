/*
 * Common contract that the display classes here implement; CustomerDispleyUtils chooses which one
 * is used.
 */
package cz.fenviren.ecoparkingcz.core.print.display;

public interface CustomDisplay {
    void show(String text1, String text2);

    void showSmart(String text1, Object text2);

    void showWelcome();
}
