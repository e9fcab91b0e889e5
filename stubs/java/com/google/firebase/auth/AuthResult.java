/*
 * Stand-in for Firebase Auth's AuthResult: the result of a successful sign-in. The user is
 * the phone number the code was sent to (the app only calls getUser and ignores it).
 */
package com.google.firebase.auth;

public class AuthResult {

    private final String user;

    AuthResult(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }
}
