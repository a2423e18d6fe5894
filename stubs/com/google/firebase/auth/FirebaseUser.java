/*
 * Stand-in for Firebase Authentication's user (see FirebaseAuth in this folder).
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String mEmail;

    FirebaseUser(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }
}
