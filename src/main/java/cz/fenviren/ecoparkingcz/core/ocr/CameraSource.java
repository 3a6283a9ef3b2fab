package cz.fenviren.ecoparkingcz.core.ocr;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.firebase.ml.common.FirebaseMLException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The back camera as the source of frames for text recognition: start opens it, shows its preview
 * on the given surface and hands every preview frame (NV21) with its size and rotation to the
 * frame processor, whose results go to the graphic overlay. stop closes the camera, release also
 * stops the processor. Without a back camera start fails with an IOException.
 */
public class CameraSource {

    private static final String TAG = "CameraSource";

    private final Activity activity;
    private final GraphicOverlay graphicOverlay;
    private final Object processorLock = new Object();
    private VisionImageProcessor frameProcessor;

    private Camera camera;
    private Camera.Size previewSize;
    /** Quarter turns clockwise that bring a frame upright on the display. */
    private int rotation;

    public CameraSource(Activity activity, GraphicOverlay overlay) {
        this.activity = activity;
        this.graphicOverlay = overlay;
        if (graphicOverlay != null) {
            graphicOverlay.clear();
        }
    }

    /**
     * Replaces the frame processor; the one it replaces is stopped.
     */
    public void setMachineLearningFrameProcessor(VisionImageProcessor processor) {
        synchronized (processorLock) {
            if (frameProcessor != null) {
                frameProcessor.stop();
            }
            frameProcessor = processor;
        }
    }

    /**
     * Opens the back camera and starts its preview on the surface. Does nothing when it already
     * runs.
     */
    public synchronized void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("Could not find a back camera.");
        }

        Camera opened;
        try {
            opened = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Could not open the camera.", e);
        }

        try {
            Camera.Parameters parameters = opened.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            opened.setParameters(parameters);
            previewSize = opened.getParameters().getPreviewSize();

            int degrees = (info.orientation - displayDegrees() + 360) % 360;
            opened.setDisplayOrientation(degrees);
            rotation = degrees / 90;

            opened.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    processFrame(data);
                }
            });
            opened.setPreviewDisplay(holder);
            opened.startPreview();
        } catch (IOException | RuntimeException e) {
            opened.release();
            throw e instanceof IOException ? (IOException) e : new IOException("Could not start the camera.", e);
        }
        camera = opened;
    }

    private int displayDegrees() {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private void processFrame(byte[] data) {
        synchronized (processorLock) {
            if (frameProcessor == null || previewSize == null) {
                return;
            }
            FrameMetadata metadata = new FrameMetadata.Builder()
                    .setWidth(previewSize.width)
                    .setHeight(previewSize.height)
                    .setRotation(rotation)
                    .build();
            try {
                frameProcessor.process(ByteBuffer.wrap(data), metadata, graphicOverlay);
            } catch (FirebaseMLException e) {
                Log.e(TAG, "Failed to process the frame.", e);
            }
        }
    }

    /** Size of the frames, null before the camera started. */
    public synchronized Camera.Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /** Stops the preview and closes the camera. */
    public synchronized void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Closes the camera and stops the frame processor. */
    public void release() {
        stop();
        synchronized (processorLock) {
            if (frameProcessor != null) {
                frameProcessor.stop();
                frameProcessor = null;
            }
        }
    }
}
