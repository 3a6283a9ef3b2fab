/*
 * Stand-in for firebase-ml-vision's FirebaseVisionImageMetadata
 * (com.google.firebase.ml.vision.common), for tests and tries here: format, size and rotation of a
 * raw camera frame.
 */
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {

    /** Camera preview frames in NV21 (android.graphics.ImageFormat.NV21). */
    public static final int IMAGE_FORMAT_NV21 = 17;

    final int format;
    final int width;
    final int height;
    /** 0..3: quarter turns clockwise. */
    final int rotation;

    private FirebaseVisionImageMetadata(int format, int width, int height, int rotation) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public static class Builder {
        private int format = IMAGE_FORMAT_NV21;
        private int width;
        private int height;
        private int rotation;

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            if (width <= 0 || height <= 0 || rotation < 0 || rotation > 3) {
                throw new IllegalArgumentException("Bad frame size or rotation");
            }
            return new FirebaseVisionImageMetadata(format, width, height, rotation);
        }
    }
}
