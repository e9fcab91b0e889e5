/*
 * Stand-in for Firebase's FirebaseTooManyRequestsException (the SMS quota is used up). The app
 * only tests for it with instanceof; the phone-auth stand-in has no quota and never raises it.
 */
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {

    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
