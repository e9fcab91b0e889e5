/*
 * Stand-in for Firebase Auth's PhoneAuthCredential: a verification id with the code the user
 * typed for it. FirebaseAuth.signInWithCredential checks the code against the one sent.
 */
package com.google.firebase.auth;

public class PhoneAuthCredential {

    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    String getVerificationId() {
        return verificationId;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
