/*
 * Circular easing curves for Android animations. Each factory method returns a new stateless
 * Interpolator that maps progress 0..1 along a quarter-circle arc, and every curve maps 0 to 0 and
 * 1 to 1.
 */
package com.norlarex.orderconfirmation.anim.interpolator;

import android.view.animation.Interpolator;

public class CircularInterpolator {

    public CircularInterpolator() {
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
            // Computes 1 - sqrt(1 - x²), which starts slowly: an input of 0.5 gives about 0.134.
            return (float) -(Math.sqrt(1 - (input * input)) - 1);
        }
    }

    private static class EaseOut implements Interpolator
    {
        @Override
        public float getInterpolation(float input)
        {
            // Shifting to x - 1 mirrors the ease-in arc, so an input of 0.5 gives sqrt(0.75),
            // about 0.866.
            input -= 1;
            return (float) Math.sqrt(1 - Math.pow(input, 2));
        }
    }

    private static class EaseInOut implements Interpolator
    {

        @Override
        public float getInterpolation(float input)
        {
            // Doubling the input splits progress into halves. The first half is a scaled ease-in
            // that reaches 0.5 at the midpoint.
            if ((input /= 0.5f) < 1) return (float) (-0.5 * (Math.sqrt(1 - (input * input)) - 1));
            // The subtraction runs before the right-hand operand is read, so this squares t - 2.
            // For example, an input of 0.5 gives 0.5 and an input of 1 gives 1.
            return (float) (0.5 * (Math.sqrt(1 - (input -= 2) * input) + 1));
        }
    }
}
