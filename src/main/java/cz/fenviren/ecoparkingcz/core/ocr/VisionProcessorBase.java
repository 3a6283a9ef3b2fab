package cz.fenviren.ecoparkingcz.core.ocr;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract base class for vision frame processors. Subclasses need to implement {@link
 * #onSuccess(Object, FrameMetadata, GraphicOverlay)} to define what they want to with the detection
 * results and {@link #detectInImage(FirebaseVisionImage)} to specify the detector object.
 *
 * @param <T> The type of the detected feature.
 */
public abstract class VisionProcessorBase<T> implements VisionImageProcessor {

    // Set while a frame is being processed; new frames are dropped meanwhile.
    private final AtomicBoolean shouldThrottle = new AtomicBoolean(false);

    @Override
    public void process(
            ByteBuffer data, final FrameMetadata frameMetadata, final GraphicOverlay graphicOverlay) {
        // While a frame is being processed, new frames are dropped, not queued.
        if (shouldThrottle.get()) {
            return;
        }
        // The byte buffer is assumed to be in NV21 format.
        FirebaseVisionImageMetadata metadata =
                new FirebaseVisionImageMetadata.Builder()
                        .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                        .setWidth(frameMetadata.getWidth())
                        .setHeight(frameMetadata.getHeight())
                        .setRotation(frameMetadata.getRotation())
                        .build();

        FirebaseVisionImage image = FirebaseVisionImage.fromByteBuffer(data, metadata);
        detectInVisionImage(image, frameMetadata, graphicOverlay);
    }

    @Override
    public void process(final Bitmap bitmap, final GraphicOverlay graphicOverlay) {
        if (shouldThrottle.get()) {
            return;
        }
        FirebaseVisionImage image = FirebaseVisionImage.fromBitmap(bitmap);
        // The bitmap path passes null metadata, so onSuccess implementations must accept a null
        // frameMetadata.
        detectInVisionImage(image, null /* frameMetadata */, graphicOverlay);
    }

    @Override
    public void process(Image image, int rotation, GraphicOverlay graphicOverlay) {
        if (shouldThrottle.get()) {
            return;
        }
        // Only width and height are recorded here. Rotation goes straight to fromMediaImage.
        FrameMetadata metaData =
                new FrameMetadata.Builder().setWidth(image.getWidth()).setHeight(image.getHeight()).build();
        FirebaseVisionImage firebaseVisionImage =
                FirebaseVisionImage.fromMediaImage(image, rotation);
        detectInVisionImage(firebaseVisionImage, metaData, graphicOverlay);
    }

    /**
     * Starts detection and reports the outcome to the subclass. Both outcomes clear the throttle,
     * so one lost frame cannot stop processing.
     */
    private void detectInVisionImage(
            FirebaseVisionImage image,
            final FrameMetadata metadata,
            final GraphicOverlay graphicOverlay) {
        detectInImage(image)
                .addOnSuccessListener(
                        new OnSuccessListener<T>() {
                            @Override
                            public void onSuccess(T results) {

                                // Cleared before the subclass runs, so an exception in its
                                // callback cannot leave frames blocked.
                                shouldThrottle.set(false);
                                VisionProcessorBase.this.onSuccess(results, metadata, graphicOverlay);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                shouldThrottle.set(false);
                                VisionProcessorBase.this.onFailure(e);
                            }
                        });
        // Begin throttling until this frame of input has been processed, either in onSuccess or
        // onFailure.
        shouldThrottle.set(true);
    }

    /**
     * Does nothing here. Subclasses that hold a detector release it by overriding this.
     */
    @Override
    public void stop() {

    }

    protected abstract Task<T> detectInImage(FirebaseVisionImage image);

    /**
     * Callback that executes with a successful detection result.
     *
     * @param results detected features
     * @param frameMetadata information about frame e.g. width, height
     * @param graphicOverlay graphic overlay view for displaying detection results
     */
    protected abstract void onSuccess(
            T results,
            FrameMetadata frameMetadata,
            GraphicOverlay graphicOverlay);

    protected abstract void onFailure(Exception e);

}
