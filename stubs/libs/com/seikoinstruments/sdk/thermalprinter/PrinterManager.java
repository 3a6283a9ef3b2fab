/*
 * Stand-in for the Seiko thermal printer SDK's PrinterManager
 * (com.seikoinstruments.sdk.thermalprinter), for tests and tries here. There is no printer:
 * connect accepts any Bluetooth address and each drawer opened afterwards is recorded in OPENED
 * as "address DRAWER_1 ON_OFF_TIME_400" for a test to read; opening a drawer before connecting
 * fails as on the device.
 */
package com.seikoinstruments.sdk.thermalprinter;

import com.seikoinstruments.sdk.thermalprinter.printerenum.DrawerNum;
import com.seikoinstruments.sdk.thermalprinter.printerenum.PulseWidth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrinterManager {

    public static final List<String> OPENED = Collections.synchronizedList(new ArrayList<String>());

    private String address;

    /** model is the printer model code, secure asks for an encrypted Bluetooth link. */
    public void connect(int model, String address, boolean secure) throws PrinterException {
        if (address == null || address.isEmpty()) {
            throw new PrinterException("No printer address");
        }
        this.address = address;
    }

    public void openDrawer(DrawerNum drawer, PulseWidth pulseWidth) throws PrinterException {
        if (address == null) {
            throw new PrinterException("Not connected");
        }
        OPENED.add(address + " " + drawer + " " + pulseWidth);
    }

    public void disconnect() throws PrinterException {
        address = null;
    }
}
