/*
 * Stand-in for firebase-ml-vision's FirebaseVisionText (com.google.firebase.ml.vision.text), for
 * tests and tries here: recognized text as blocks of lines of elements (words), each element with
 * its bounding box in image coordinates. The stand-in recognizer gives an empty one (no text).
 */
package com.google.firebase.ml.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseVisionText {

    private final List<TextBlock> textBlocks;

    public FirebaseVisionText(List<TextBlock> textBlocks) {
        this.textBlocks = Collections.unmodifiableList(new ArrayList<>(textBlocks));
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {
        private final List<Line> lines;

        public TextBlock(List<Line> lines) {
            this.lines = Collections.unmodifiableList(new ArrayList<>(lines));
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final List<Element> elements;

        public Line(List<Element> elements) {
            this.elements = Collections.unmodifiableList(new ArrayList<>(elements));
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element {
        private final String text;
        private final Rect boundingBox;

        public Element(String text, Rect boundingBox) {
            this.text = text;
            this.boundingBox = new Rect(boundingBox);
        }

        public String getText() {
            return text;
        }

        /** A new copy on each call, so a caller may change it. */
        public Rect getBoundingBox() {
            return new Rect(boundingBox);
        }
    }
}
