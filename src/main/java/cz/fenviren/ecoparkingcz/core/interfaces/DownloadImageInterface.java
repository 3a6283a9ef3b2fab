/*
 * Callback interface that receives one Bitmap through onAccept.
 */
package cz.fenviren.ecoparkingcz.core.interfaces;

import android.graphics.Bitmap;

public interface DownloadImageInterface {
    void onAccept(Bitmap resource);
}
