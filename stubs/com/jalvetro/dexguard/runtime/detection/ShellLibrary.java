// A plain stand-in of the app-protection runtime's file check, not the real thing: reads every file the app was installed from and counts those missing or damaged.
package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class ShellLibrary {
    private ShellLibrary() {
    }

    /**
     * Checks the app's installed files (base and split archives): each must open as an archive and
     * every entry must read back whole with its recorded checksum. Returns {@code r} when all are
     * intact, else {@code r} plus the number of files that are missing or damaged.
     */
    static int shell(Context context, int r) {
        ApplicationInfo info = context.getApplicationInfo();
        List<String> files = new ArrayList<>();
        files.add(info.sourceDir);
        if (info.splitSourceDirs != null) {
            for (String split : info.splitSourceDirs) {
                files.add(split);
            }
        }
        int damaged = 0;
        for (String file : files) {
            if (file == null || !intact(file)) {
                damaged++;
            }
        }
        return r + damaged;
    }

    private static boolean intact(String file) {
        byte[] buffer = new byte[8192];
        try (ZipFile zip = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                try (InputStream in = zip.getInputStream(entry)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        crc.update(buffer, 0, n);
                    }
                }
                if (entry.getCrc() != -1 && crc.getValue() != entry.getCrc()) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
