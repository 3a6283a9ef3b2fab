/*
 * Runs the on-device Firebase text recognizer on frames passed in by VisionProcessorBase and
 * examines every recognized element. While the static scanning flag is set, elements whose
 * bounding box overlaps detectionArea and that match one of two short alphanumeric patterns are
 * drawn on the overlay. A matching part is joined with the previous distinct part, kept in
 * prev_lp_no across frames, when that one matched the other pattern, and the joined text is put
 * into the output EditText. stop closes the detector.
 */
package cz.fenviren.ecoparkingcz.core.ocr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.widget.EditText;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import cz.fenviren.ecoparkingcz.R;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Recognizes licence plate parts in camera frames and joins two consecutive matching
 * parts into the output field.
 */
public class TextRecognitionProcessor extends VisionProcessorBase<FirebaseVisionText> {

    private static final String TAG = "TextRecognitionPCS";

    /**
     * Static, so one flag covers every instance; when false, onSuccess still clears the overlay
     * but reads no elements.
     */
    public static boolean scanning = true;
    /**
     * Compared directly with the recognizer's bounding boxes, which are not translated to overlay
     * coordinates first.
     */
    public static Rect detectionArea = new Rect(10,20,30, 40);
    /**
     * Must be an Activity whose layout has R.id.output, because onSuccess casts it and looks up
     * that view.
     */
    private Context previewCtx;

    /**
     * Null until the first matching part, so that part alone never produces output; it survives
     * between frames, so the two halves may come from different frames.
     */
    private String prev_lp_no = null;

    /**
     * Both patterns match the whole string, uppercase letters and digits only: "1A2" fits the
     * first, "3456" the second, and "1a2" neither.
     */
    private Pattern czRegex1 = Pattern.compile("^[A-Z0-9]{2,3}$");
    private Pattern czRegex2 = Pattern.compile("^[A-Z0-9]{4,5}$");
    private final FirebaseVisionTextRecognizer detector;

    public TextRecognitionProcessor(Context context) {
        previewCtx = context;
        FirebaseVision fbVision = FirebaseVision.getInstance();
        detector = fbVision.getOnDeviceTextRecognizer();
    }

    @Override
    public void stop() {
        try {
            detector.close();
        } catch (IOException e) {
            Log.e(TAG, "Exception thrown while trying to close Text Detector: " + e);
        }
    }

    @Override
    protected Task<FirebaseVisionText> detectInImage(FirebaseVisionImage image) {
        return detector.processImage(image);
    }

    @Override
    protected void onSuccess(FirebaseVisionText results, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {
        graphicOverlay.clear();
        List<FirebaseVisionText.TextBlock> blocks = results.getTextBlocks();
        for (int i = 0; i < blocks.size(); i++) {
            List<FirebaseVisionText.Line> lines = blocks.get(i).getLines();
            for (int j = 0; j < lines.size(); j++) {
                List<FirebaseVisionText.Element> elements = lines.get(j).getElements();
                for (int k = 0; k < elements.size(); k++) {
                    String element_text = elements.get(k).getText();
                    if(scanning) {
                        Log.d("DETECT", elements.get(k).getBoundingBox().toShortString());
                        if (elements.get(k).getBoundingBox().intersect(detectionArea)) {
                            if (czRegex1.matcher(element_text).matches()) {
                                GraphicOverlay.Graphic textGraphic = new TextGraphic(graphicOverlay, elements.get(k));
                                graphicOverlay.add(textGraphic);
                                // Repeats of the same part are ignored, so they neither rewrite
                                // the output nor replace the stored part. Example: "1A2" then
                                // "3456" writes "1A23456", and the reverse order writes "34561A2".
                                if (!element_text.equals(prev_lp_no)) {
                                    EditText output = (EditText) ((Activity) previewCtx).findViewById(R.id.output);
                                    if (prev_lp_no != null && czRegex2.matcher(prev_lp_no).matches()) {
                                        StringBuilder lp_no = new StringBuilder();
                                        lp_no.append(prev_lp_no).append(element_text);
                                        output.setText(lp_no.toString());
                                        Log.d(TAG, lp_no.toString());
                                    }
                                    // Stored even when nothing was joined, so two short parts in a
                                    // row just replace each other.
                                    prev_lp_no = element_text;
                                }
                            } else if (czRegex2.matcher(element_text).matches()) {
                                GraphicOverlay.Graphic textGraphic = new TextGraphic(graphicOverlay, elements.get(k));
                                graphicOverlay.add(textGraphic);
                                if (!element_text.equals(prev_lp_no)) {
                                    EditText output = (EditText) ((Activity) previewCtx).findViewById(R.id.output);
                                    if (prev_lp_no != null && czRegex1.matcher(prev_lp_no).matches()) {
                                        StringBuilder lp_no = new StringBuilder();
                                        lp_no.append(prev_lp_no).append(element_text);
                                        output.setText(lp_no.toString());
                                        Log.d(TAG, lp_no.toString());
                                    }
                                    prev_lp_no = element_text;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onFailure(Exception e) {
        Log.w(TAG, "Text detection failed."+e);
    }
}
