package com.norraVik;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.animation.ValueAnimator;

import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * An animator repeats as often as it is told, as on a device (Robolectric's stops an endlessly repeating one after
 * its second run). Tests of screens that pace themselves by such an animator (the voice recorder's level bars count
 * the seconds) name this shadow in their {@code @Config(shadows)} and call {@link #install()}.
 */
@Implements(ValueAnimator.class)
public class DeviceAnimator extends ShadowValueAnimator {
    @RealObject
    private ValueAnimator animator;

    /** The display draws a frame every 16 ms, as a 60 Hz screen does. */
    public static void install() {
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Implementation
    @Override
    protected void setRepeatCount(int count) {
        reflector(Real.class, animator).setRepeatCount(count);
    }

    @ForType(ValueAnimator.class)
    interface Real {
        @Direct
        void setRepeatCount(int count);
    }
}
