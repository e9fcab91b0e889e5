/*
 * Stand-in for Firebase's FirebaseException: the base of the errors that the Firebase Auth
 * stand-in (com.google.firebase.auth) reports to the app's verification callbacks.
 */
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }
}
