/*
 * Stand-in for Firebase Auth's PhoneAuthProvider: there is no SMS service here.
 * verifyPhoneNumber makes a 6-digit code, logs "SMS to <number>: <code>" with android.util.Log
 * (the SMS the phone would get) and calls onCodeSent on the main thread; a number that is not a
 * phone number (E.164: "+", then 8 to 15 digits) gets onVerificationFailed with
 * FirebaseAuthInvalidCredentialsException. The codes sent are kept for FirebaseAuth to check.
 * There is no automatic SMS retrieval, so onVerificationCompleted is never called.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthProvider";
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    // verification id -> {phone number, code sent}
    private final Map<String, String[]> sent = new ConcurrentHashMap<String, String[]>();
    private final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /** The timeout, activity and token change nothing here: each call sends a new code. */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken token) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{7,14}")) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "Not a phone number: " + phoneNumber));
                }
            });
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        sent.put(verificationId, new String[]{phoneNumber, code});
        Log.i(TAG, "SMS to " + phoneNumber + ": " + code);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        if (TextUtils.isEmpty(verificationId) || TextUtils.isEmpty(code)) {
            throw new IllegalArgumentException("A verification id and a code are needed");
        }
        return new PhoneAuthCredential(verificationId, code);
    }

    /** The number the credential's code was sent to, or null when it is not the code sent. */
    String phoneNumberFor(PhoneAuthCredential credential) {
        String[] numberAndCode = sent.get(credential.getVerificationId());
        if (numberAndCode != null && numberAndCode[1].equals(credential.getSmsCode())) {
            return numberAndCode[0];
        }
        return null;
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    /** Handed to onCodeSent, to be passed back when asking for the code again. */
    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
