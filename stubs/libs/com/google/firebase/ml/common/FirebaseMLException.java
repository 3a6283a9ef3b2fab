/*
 * Stand-in for firebase-ml-vision's FirebaseMLException (com.google.firebase.ml.common), for tests
 * and tries here: a detector could not run.
 */
package com.google.firebase.ml.common;

public class FirebaseMLException extends Exception {
    public FirebaseMLException(String message) {
        super(message);
    }
}
