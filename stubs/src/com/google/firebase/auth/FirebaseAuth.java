// Stand-in for Firebase Auth's FirebaseAuth, the sign-in service: signInWithCredential succeeds when
// the credential's code is the one PhoneAuthProvider sent for its verification id (once), and otherwise
// fails with FirebaseAuthInvalidCredentialsException. Tasks are the served play-services-tasks ones.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (PhoneAuthProvider.getInstance().useCode(credential)) {
            return Tasks.<AuthResult>forResult(new AuthResult() {
            });
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                "The sms verification code used to create the phone auth credential is invalid."));
    }
}
