/*
 * Robolectric shadow that replaces Toast.makeText: a null text becomes an empty string before
 * ShadowToast.makeText builds the toast, and any other text passes through unchanged.
 */
package com.alvelio.menu;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's Toast (robolectric.properties names it for every test): on Android
 * Toast.makeText takes a null text (UiDialogs.showToastInternal passes null and then sets the
 * text from a string resource); Robolectric's makeText dereferences it. This one takes it as
 * empty, as a TextView does.
 */
@Implements(Toast.class)
public class ShadowNullTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Delegates to ShadowToast's own static makeText, so the toast is recorded as for any
        // other text.
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
