/*
 * Stand-in for TheGlowingLoader library's loading animation view, which no registry here serves.
 * The app only shows and hides it, so it is a plain view; its layout gives it a colour.
 */
package com.varunest.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TheGlowingLoader extends View {
    public TheGlowingLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
