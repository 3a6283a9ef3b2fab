/*
 * Implements CustomDisplay with empty methods, so every call to it has no effect.
 */
package cz.fenviren.ecoparkingcz.core.print.display;

public class aclasDisplay implements CustomDisplay {
    @Override
    public void show(String text1, String text2) {

    }

    @Override
    public void showSmart(String text1, Object text2) {

    }

    @Override
    public void showWelcome() {

    }
}
