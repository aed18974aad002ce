/*
 * Fourth-power easing curves. The factories return new stateless Interpolators for a fast start
 * (fourth root), a slow start (fourth power), or a symmetric blend of both halves, all fixed at 0
 * and 1.
 */
package com.norlarex.orderconfirmation.anim.interpolator;

import android.view.animation.Interpolator;

public class EaseInterpolator {

    public EaseInterpolator() {
    }

    public Interpolator to()
    {
        return new EaseTo();
    }

    public Interpolator from()
    {
        return new EaseFrom();
    }

    public Interpolator fromTo()
    {
        return new EaseFromTo();
    }

    private static class EaseTo implements Interpolator
    {
        @Override
        public float getInterpolation(float input)
        {
            // The fourth root rises quickly: an input of 0.5 gives about 0.841.
            return (float) Math.pow(input, 0.25);
        }
    }

    private static class EaseFrom implements Interpolator
    {
        @Override
        public float getInterpolation(float input)
        {
            // An input of 0.5 gives only 0.0625, so most of the movement happens late.
            return (float) (Math.pow(input, 4));
        }
    }

    private static class EaseFromTo implements Interpolator
    {
        @Override
        public float getInterpolation(float input)
        {
            // Doubling the input splits progress into two halves, each running a quartic over
            // 0..1.
            float tmpInput = input / 0.5f;

            if (tmpInput < 1)
            {
                return (float) (0.5 * Math.pow(tmpInput, 4));
            }

            // tmpInput -= 2 takes effect before Math.pow reads tmpInput, so this is 1 - 0.5·(t -
            // 2)⁴. An input of 0.5 gives 0.5 and an input of 1 gives 1.
            return (float) (-0.5 * ((tmpInput -= 2) * Math.pow(tmpInput, 3) - 2));
        }
    }
}
