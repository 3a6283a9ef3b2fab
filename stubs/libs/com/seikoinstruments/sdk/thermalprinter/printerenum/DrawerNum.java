/*
 * Stand-in for the Seiko thermal printer SDK's DrawerNum
 * (com.seikoinstruments.sdk.thermalprinter.printerenum), for tests and tries here: the cash
 * drawer connector.
 */
package com.seikoinstruments.sdk.thermalprinter.printerenum;

public enum DrawerNum {
    DRAWER_1, DRAWER_2
}
