/*
 * Stand-in for Google Sign-In's SignInButton (play-services-base): a plain button; the app sets
 * its click listener.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public static final int SIZE_STANDARD = 0;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
    }
}
