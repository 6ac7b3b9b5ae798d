package br.com.brilerel.haven;

import android.content.Context;

import br.com.brilerel.haven.deviceprofiling.enums.EnvTypes;

/**
 * The device-profiling SDK of one environment: its profiling session and its session store.
 * Built with the app's context first; later builds for another environment reuse that context.
 */
public class HavenSDK {
    private static Context appContext;

    public final HavenHSE HSE;
    public final br.com.brilerel.haven.deviceprofiling.DeviceProfiling DeviceProfiling;

    public HavenSDK(Context context, EnvTypes envType) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.HSE = new HavenHSE(appContext);
        this.DeviceProfiling = new br.com.brilerel.haven.deviceprofiling.DeviceProfiling(appContext, this, envType);
    }

    public HavenSDK(EnvTypes envType) {
        this(appContext, envType);
    }
}
