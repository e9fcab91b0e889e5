/*
 * Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: raised by the stand-in
 * when a phone number is not a phone number, and when a typed code is not the one sent.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
