/*
 * Stand-in for the Seiko thermal printer SDK's PulseWidth
 * (com.seikoinstruments.sdk.thermalprinter.printerenum), for tests and tries here: how long the
 * drawer kick pulse is on and off, in ms.
 */
package com.seikoinstruments.sdk.thermalprinter.printerenum;

public enum PulseWidth {
    ON_OFF_TIME_400
}
