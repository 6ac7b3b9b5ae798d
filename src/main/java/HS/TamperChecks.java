package HS;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** Signs that the app was installed by hand or runs under a hooking tool. */
public final class TamperChecks {
    private TamperChecks() {
    }

    /** Whether no installer is recorded for the app (installed from a file rather than a store). */
    public static boolean isSideloaded(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return context.getPackageManager().getInstallerPackageName(context.getPackageName()) == null;
            }
            return context.getPackageManager().getInstallSourceInfo(context.getPackageName())
                    .getInstallingPackageName() == null;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** Whether the process maps memory that is writable and executable at once (injected code). */
    public static boolean hasSuspiciousMapping() {
        try (BufferedReader maps = new BufferedReader(new FileReader("/proc/self/maps"))) {
            for (String line = maps.readLine(); line != null; line = maps.readLine()) {
                String[] fields = line.split("\\s+");
                if (fields.length > 1 && fields[1].startsWith("rwx")) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /**
     * Whether the current stack enters one class's main method more than once (a re-entered start).
     * An app's main thread always holds two different mains (ZygoteInit's, ActivityThread's): no re-entry.
     */
    public static boolean isStackTraceSuspicious() {
        java.util.Set<String> entered = new java.util.HashSet<>();
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (frame.getMethodName().equals("main") && !entered.add(frame.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
