/*
 * Stand-in for firebase-ml-vision's FirebaseVisionImage (com.google.firebase.ml.vision.common), for
 * tests and tries here: one picture for a detector, from a camera frame, a bitmap or a media image.
 * The stand-in recognizer does not look at the pixels, so only the size is kept.
 */
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

public class FirebaseVisionImage {

    private final int width;
    private final int height;

    private FirebaseVisionImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** An NV21 frame holds width x height bytes of luma and half that of chroma. */
    public static FirebaseVisionImage fromByteBuffer(ByteBuffer data, FirebaseVisionImageMetadata metadata) {
        if (metadata.format == FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21
                && data.remaining() < metadata.width * metadata.height * 3 / 2) {
            throw new IllegalArgumentException("The buffer is smaller than the frame");
        }
        return new FirebaseVisionImage(metadata.width, metadata.height);
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap.getWidth(), bitmap.getHeight());
    }

    /** rotation 0..3: quarter turns clockwise; a quarter or three quarter turn swaps the sides. */
    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        if (rotation % 2 == 1) {
            return new FirebaseVisionImage(image.getHeight(), image.getWidth());
        }
        return new FirebaseVisionImage(image.getWidth(), image.getHeight());
    }
}
