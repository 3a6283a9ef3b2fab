/*
 * Stand-in for android_serialport_api.SerialPort, for tests and tries here. There is no serial
 * device: the bytes written to a port are kept in WRITTEN under the device path for a test to
 * read.
 */
package android_serialport_api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SerialPort {

    public static final Map<String, ByteArrayOutputStream> WRITTEN = Collections.synchronizedMap(new HashMap<String, ByteArrayOutputStream>());

    private final OutputStream outputStream;
    private boolean closed;

    /** Opens device at baudrate; flags are the open(2) flags. */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        final ByteArrayOutputStream out;
        synchronized (WRITTEN) {
            ByteArrayOutputStream existing = WRITTEN.get(device.getPath());
            if (existing == null) {
                existing = new ByteArrayOutputStream();
                WRITTEN.put(device.getPath(), existing);
            }
            out = existing;
        }
        outputStream = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                if (closed) {
                    throw new IOException("Port is closed");
                }
                synchronized (out) {
                    out.write(b);
                }
            }
        };
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        closed = true;
    }
}
