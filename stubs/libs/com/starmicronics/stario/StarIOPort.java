/*
 * Stand-in for StarIO's StarIOPort (com.starmicronics.stario), for tests and tries here. There is
 * no printer: a port named "BT:…", "TCP:…" or "USB:…" opens, any other name (or none) fails, and
 * the bytes written to a port are kept in WRITTEN under the port name for a test to read.
 */
package com.starmicronics.stario;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StarIOPort {

    public static final Map<String, ByteArrayOutputStream> WRITTEN = Collections.synchronizedMap(new HashMap<String, ByteArrayOutputStream>());

    private final String portName;
    private boolean released;

    private StarIOPort(String portName) {
        this.portName = portName;
    }

    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context) throws StarIOPortException {
        if (portName == null || !(portName.startsWith("BT:") || portName.startsWith("TCP:") || portName.startsWith("USB:"))) {
            throw new StarIOPortException("Cannot open port " + portName);
        }
        return new StarIOPort(portName);
    }

    public static void releasePort(StarIOPort port) throws StarIOPortException {
        if (port != null) {
            port.released = true;
        }
    }

    public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
        if (released) {
            throw new StarIOPortException("Port " + portName + " is released");
        }
        synchronized (WRITTEN) {
            ByteArrayOutputStream out = WRITTEN.get(portName);
            if (out == null) {
                out = new ByteArrayOutputStream();
                WRITTEN.put(portName, out);
            }
            out.write(data, offset, size);
        }
    }
}
