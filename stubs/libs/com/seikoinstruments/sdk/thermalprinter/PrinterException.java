/*
 * Stand-in for the Seiko thermal printer SDK's PrinterException
 * (com.seikoinstruments.sdk.thermalprinter), for tests and tries here.
 */
package com.seikoinstruments.sdk.thermalprinter;

public class PrinterException extends Exception {
    public PrinterException(String message) {
        super(message);
    }
}
