package cz.fenviren.ecoparkingcz.core.thread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.interfaces.DownloadImageInterface;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads one image in the background and hands the decoded Bitmap to the DownloadImageInterface
 * that started it (the JAC dialogs show it in their image view). The result is null when the
 * download or decoding failed. Same download as the task of TabPrinterFragment1, for http and
 * https addresses.
 */
public class DownloadImagesTask extends AsyncTask<String, Void, Bitmap> {

    private final DownloadImageInterface listener;

    public DownloadImagesTask(DownloadImageInterface listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        if (params == null || params.length == 0 || params[0] == null) {
            return null;
        }
        return downloadImage(params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (listener != null) {
            listener.onAccept(result);
        }
    }

    private Bitmap downloadImage(String url) {
        Bitmap bm = null;
        HttpURLConnection conn = null;
        try {
            // Opened like every server call, so the server setting of NetworkingUtils applies. An
            // https address keeps the platform's default trust and host name checks.
            conn = NetworkingUtils.INSTANCE.openConnection(url);
            conn.connect();
            InputStream in = conn.getInputStream();
            BufferedInputStream buf = new BufferedInputStream(in);
            // decodeStream returns null when the data is not a decodable image.
            bm = BitmapFactory.decodeStream(buf);
            buf.close();
            in.close();
        } catch (IOException | ClassCastException | IllegalArgumentException e) {
            Log.e("DownloadImagesTask", "Error getting the image from server : " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bm;
    }
}
