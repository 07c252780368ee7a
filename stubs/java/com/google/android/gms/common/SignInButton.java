// Stand-in for Google Play services' SignInButton (not served here): the Google sign-in button of
// activity_login, a plain button that the activity gives its click listener.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }
}
