package com.calterio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a screen's background task has delivered its result (bounded). */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier done) {
        // At most 400 rounds with 25 ms sleeps, about 10 s of wall time. A condition that is
        // already true returns after one idle.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives background threads time to post their results to the looper.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out waiting for the screen");
    }
}
