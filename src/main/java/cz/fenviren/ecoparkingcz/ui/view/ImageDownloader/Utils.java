/*
 * Copies one stream to another in 1024-byte chunks until end of stream, wrapping any exception in
 * a RuntimeException; neither stream is closed.
 */
package cz.fenviren.ecoparkingcz.ui.view.ImageDownloader;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			byte[] bytes = new byte[1024];

			while (true) {
				int count = is.read(bytes, 0, 1024);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
