// Stand-in for Google Play services' GoogleSignIn (not served here). There is no Google account on
// this host unless system property "sf.google_account" names an e-mail address; then that account
// is signed in, with ID token "stub-google:" + e-mail (checked by the stub server) and the part of
// the address before '@' as its display name.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** Options of the sign-in screen last started with GoogleSignInClient.getSignInIntent(). */
    static GoogleSignInOptions requested = GoogleSignInOptions.DEFAULT_SIGN_IN;

    /**
     * The answer of the sign-in screen started with GoogleSignInClient.getSignInIntent(): no data
     * means the user cancelled it.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return failed("Sign-in cancelled");
        return signIn(requested);
    }

    static Task<GoogleSignInAccount> signIn(GoogleSignInOptions options) {
        String email = System.getProperty("sf.google_account", "").trim();
        if (email.isEmpty()) return failed("No Google account on this device");
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        source.setResult(new GoogleSignInAccount(options.requestEmail ? email : null,
                options.serverClientId != null ? "stub-google:" + email : null, name));
        return source.getTask();
    }

    private static Task<GoogleSignInAccount> failed(String message) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        source.setException(new Exception(message));
        return source.getTask();
    }
}
