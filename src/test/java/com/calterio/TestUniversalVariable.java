package com.calterio;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.Settings;
import androidx.lifecycle.ProcessLifecycleOwner;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric runs tests with Test&lt;ApplicationClass&gt; when that class exists.
 * On a device the manifest's content providers (PicassoProvider, ProcessLifecycleOwnerInitializer...)
 * are created before Application.onCreate(); Robolectric only creates them lazily, on first use.
 */
public class TestUniversalVariable extends UniversalVariable {
    @Override
    public void onCreate() {
        // Reset first, so the lifecycle provider created below initialises again for this new
        // Application.
        resetProcessLifecycle();
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // providers is null when the manifest declares none.
            for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
                // An authority may list several names separated by ';'. Asking for the first is
                // enough to create the provider.
                getContentResolver().acquireContentProviderClient(p.authority.split(";")[0]);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Robolectric leaves ANDROID_ID null; every request URL-encodes it
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        super.onCreate();
    }

    /** lifecycle-process keeps per-process statics; every Robolectric test has a new Application in the same JVM. */
    private static void resetProcessLifecycle() {
        try {
            ((AtomicBoolean) ReflectionHelpers.getStaticField(
                    Class.forName("androidx.lifecycle.LifecycleDispatcher"), "sInitialized")).set(false);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // ProcessLifecycleOwner.get() returns the one instance shared by all tests.
        Object owner = ProcessLifecycleOwner.get();
        // Zero counters with pause and stop already sent match a process where no activity has
        // started yet.
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
    }
}
