/*
 * Stand-in for the phone sign-in part of Firebase Authentication (com.google.firebase:firebase-auth).
 * That library is not served here, and it needs Google's servers to send the SMS, so this small
 * replacement does the work locally: it makes the verification code itself and writes the "SMS"
 * to the log (tag "PhoneAuthSMS", message "code <6 digits> for <number>"). Only the members the app
 * calls are here.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PhoneAuthProvider {
    /** Log tag of the "SMS" that carries the code. */
    static final String SMS_TAG = "PhoneAuthSMS";

    private static final Pattern NUMBER = Pattern.compile("\\+[0-9]{8,15}");
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    private final SecureRandom random = new SecureRandom();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Pending verifications: verification id -> the latest code sent and its number. */
    private final Map<String, String[]> pending = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        send(phoneNumber, activity, callbacks, null);
    }

    /** A resend: a new code for the token's verification id; the earlier code stops working. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken token) {
        send(phoneNumber, activity, callbacks, token);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /** The number the credential's code was sent to, or null when the code does not match. */
    String check(PhoneAuthCredential credential) {
        synchronized (pending) {
            String[] sent = credential.verificationId == null ? null : pending.get(credential.verificationId);
            if (sent == null || credential.smsCode == null || !sent[0].equals(credential.smsCode)) {
                return null;
            }
            return sent[1];
        }
    }

    private void send(final String phoneNumber, final Activity activity,
                      final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        if (phoneNumber == null || !NUMBER.matcher(phoneNumber).matches()) {
            deliver(activity, new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "The format of the phone number provided is incorrect."));
                }
            });
            return;
        }
        final String verificationId = token != null ? token.verificationId : UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (pending) {
            pending.put(verificationId, new String[]{code, phoneNumber});
        }
        Log.i(SMS_TAG, "code " + code + " for " + phoneNumber);
        final ForceResendingToken next = new ForceResendingToken(verificationId);
        deliver(activity, new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, next);
            }
        });
    }

    /** Callbacks are bound to the activity: none are delivered once it is finishing. */
    private void deliver(final Activity activity, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || !activity.isFinishing()) {
                    callback.run();
                }
            }
        });
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        final String verificationId;

        ForceResendingToken(String verificationId) {
            this.verificationId = verificationId;
        }
    }
}
