/*
 * Sine-based easing curves. Each factory returns a new stateless Interpolator that maps 0..1
 * progress through a quarter or half cosine wave, ending exactly at 0 and 1.
 */
package com.norlarex.orderconfirmation.anim.interpolator;

import android.view.animation.Interpolator;

public class SinusoidalInterpolator {

    public SinusoidalInterpolator() {
    }

    public Interpolator easeIn()
    {
        return new EaseIn();
    }

    public Interpolator easeOut()
    {
        return new EaseOut();
    }

    public Interpolator easeInOut()
    {
        return new EaseInOut();
    }

    private static class EaseIn implements Interpolator
    {
        @Override
        public float getInterpolation(float input)
        {
            // Computes 1 - cos(xπ/2): an input of 0.5 gives about 0.293.
            return (float) (-Math.cos(input * (Math.PI / 2)) + 1);
        }
    }

    private static class EaseOut implements Interpolator
    {
        @Override
        public float getInterpolation(float input)
        {
            // Computes sin(xπ/2): an input of 0.5 gives about 0.707.
            return (float) Math.sin(input * (Math.PI / 2));
        }
    }

    private static class EaseInOut implements Interpolator
    {
        @Override
        public float getInterpolation(float input)
        {
            // Follows half a cosine period: an input of 0.25 gives about 0.146 and 0.5 gives 0.5.
            return (float) (-0.5 * (Math.cos(Math.PI * input) - 1));
        }
    }
}
