/*
 * Stand-in for Firebase Auth's FirebaseAuth: there is no sign-in service here. signInWithCredential
 * returns a real Task (play-services-tasks) that succeeds when the credential's code is the one
 * PhoneAuthProvider sent for its verification id, and otherwise fails with
 * FirebaseAuthInvalidCredentialsException.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<AuthResult>();
        String phoneNumber = PhoneAuthProvider.getInstance().phoneNumberFor(credential);
        if (phoneNumber != null) {
            source.setResult(new AuthResult(phoneNumber));
        } else {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "The verification code is not the one sent"));
        }
        return source.getTask();
    }
}
