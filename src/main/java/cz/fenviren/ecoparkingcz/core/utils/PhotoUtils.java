package cz.fenviren.ecoparkingcz.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.ui.activity.Customers.CustomerDetailAtivity;
import cz.fenviren.ecoparkingcz.ui.activity.Customers.CustomersActivity;

/**
 * Customer photo helpers: starts the camera for a new customer photo, loads a picked photo file
 * scaled down to the size the detail screen needs, and keeps the PNG bytes of the last photo
 * taken or picked (bitmapdata) until the customer is saved.
 */
public class PhotoUtils {

    /**
     * Request code of the camera intent; the customer screens read the photo from the result's
     * "data" extra under it.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * PNG bytes of the last customer photo, or null.
     */
    public static byte[] bitmapdata;

    /**
     * Starts the camera from the customer screen on top: the customer detail when it is open,
     * otherwise the customers list. Nothing happens when no camera app can take the intent.
     */
    public void dispatchTakePictureIntent() {
        Activity activity = customerActivity();
        if (activity == null) {
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        } else {
            App.log("No camera app for " + MediaStore.ACTION_IMAGE_CAPTURE);
        }
    }

    private static Activity customerActivity() {
        Context detail = CustomerDetailAtivity.getContext();
        if (detail instanceof Activity && !((Activity) detail).isFinishing()) {
            return (Activity) detail;
        }
        Context list = CustomersActivity.getContext();
        if (list instanceof Activity && !((Activity) list).isFinishing()) {
            return (Activity) list;
        }
        return null;
    }

    /**
     * Decodes the image file at about the requested size: the file is subsampled by the largest
     * power of two that keeps both sides at least reqWidth x reqHeight. Returns null when the
     * file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
