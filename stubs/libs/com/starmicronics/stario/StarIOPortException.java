/*
 * Stand-in for StarIO's StarIOPortException (com.starmicronics.stario), for tests and tries here:
 * a port could not be opened or written.
 */
package com.starmicronics.stario;

public class StarIOPortException extends Exception {
    public StarIOPortException(String message) {
        super(message);
    }
}
