// Stand-in for Firebase Auth's PhoneAuthProvider, the phone-number sign-in service: verifyPhoneNumber
// makes a random 6-digit code for the number, "sends" it (written to android.util.Log, tag
// "PhoneAuthProvider", as the SMS text) and hands the callbacks a new verification id through
// onCodeSent. A number that is not 7 to 15 digits (an optional leading +, spaces and dashes
// allowed) goes to onVerificationFailed. Codes live in memory for this process.
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        if (phoneNumber == null || !phoneNumber.replaceAll("[\\s-]", "").matches("\\+?\\d{7,15}")) {
            callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "The format of the phone number provided is incorrect."));
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(verificationId, code);
        Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": " + code + " is your verification code.");
        callbacks.onCodeSent(verificationId, new ForceResendingToken());
    }

    /** True when the credential carries the code sent for its verification id; a code signs in once. */
    boolean useCode(PhoneAuthCredential credential) {
        return credential.verificationId != null && credential.getSmsCode() != null
                && sentCodes.remove(credential.verificationId, credential.getSmsCode());
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
