/*
 * Animation interpolator giving a damped oscillation: 1 − e^(−t/amplitude)·cos(frequency·t), which
 * is 0 at t=0 and settles toward 1.
 */
package com.evrobex.likeedownloadergreen.views;

import android.view.animation.Interpolator;

public class BouncyInterpolator implements Interpolator {
    public static final double AMPLITUDE_DEFAULT = 0.2;
    public static final int FREQUENCY_DEFAULT = 20;

    double mAmplitude = 1;
    double mFrequency = 10;

    public BouncyInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public float getInterpolation(float time) {
        // With amplitude 0.2 and frequency 20, t=1 gives e^−5 ≈ 0.0067 times cos 20 ≈ 0.408, so
        // the output is about 0.997.
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
