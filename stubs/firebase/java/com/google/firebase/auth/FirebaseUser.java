/*
 * Stand-in for Firebase Authentication's signed-in user (see PhoneAuthProvider): the verified
 * phone number only.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
