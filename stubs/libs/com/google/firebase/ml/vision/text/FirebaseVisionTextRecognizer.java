/*
 * Stand-in for firebase-ml-vision's FirebaseVisionTextRecognizer
 * (com.google.firebase.ml.vision.text), for tests and tries here. It recognizes nothing: every
 * image processed yields the text in textInPicture, which nothing sets, so it finds no text and the
 * plate is typed. After close, processing fails.
 */
package com.google.firebase.ml.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;

public class FirebaseVisionTextRecognizer implements Closeable {

    public static volatile FirebaseVisionText textInPicture;

    private volatile boolean closed;

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        if (closed) {
            return Tasks.forException(new FirebaseMLException("The text recognizer is closed"));
        }
        FirebaseVisionText text = textInPicture;
        if (text == null) {
            text = new FirebaseVisionText(Collections.<FirebaseVisionText.TextBlock>emptyList());
        }
        return Tasks.forResult(text);
    }

    @Override
    public void close() throws IOException {
        closed = true;
    }
}
