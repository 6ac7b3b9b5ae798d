/*
 * Reads hardware facts on demand from system services, Build fields, kernel files and a
 * short-lived EGL context, and caches none of them, so every call queries again. The camera
 * methods ask the camera service each time and pass its CameraAccessException on. The JSON getters
 * build a new object on every call. The GPU strings need a GL context that is current on the
 * calling thread, and glString creates and tears down that context within one call.
 */
package HavenSDK;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** The device's hardware as the system reports it: cameras, SoC, GPU, battery, display, memory, CPU. */
public class HardwareInfo {
    private final Context context;

    public HardwareInfo(Context context) {
        this.context = context;
    }

    // Cameras

    private CameraManager cameras() {
        // Looked up again on every call rather than held in a field.
        return (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /** Each camera id with the way it faces. */
    public JSONObject getCameraSummary() throws CameraAccessException, JSONException {
        JSONObject summary = new JSONObject();
        for (String id : cameras().getCameraIdList()) {
            // LENS_FACING holds a LENS_FACING_* constant (front, back or external); -1 marks a
            // camera that does not report it.
            Integer facing = cameras().getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            // The keys are the camera service's id strings, for example "0" and "1".
            summary.put(id, facing == null ? -1 : facing);
        }
        return summary;
    }

    /** Each camera id with its flash and hardware level. */
    public JSONObject getCameraDetails() throws CameraAccessException, JSONException {
        JSONObject details = new JSONObject();
        for (String id : cameras().getCameraIdList()) {
            CameraCharacteristics characteristics = cameras().getCameraCharacteristics(id);
            details.put(id, new JSONObject()
                    .put("flash", Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)))
                    .put("level", characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)));
        }
        return details;
    }

    /**
     * This is the width of the largest JPEG output size of any camera, or 0 when no camera reports
     * sizes.
     */
    public int getCameraWidth() throws CameraAccessException {
        Size size = largestPicture();
        return size == null ? 0 : size.getWidth();
    }

    /**
     * Runs the same search as getCameraWidth, so the width and height describe one size only if
     * the camera list does not change between the two calls.
     */
    public int getCameraHeight() throws CameraAccessException {
        Size size = largestPicture();
        return size == null ? 0 : size.getHeight();
    }

    /**
     * Picks the JPEG size with the most pixels across all cameras. On a tie the size found first
     * is kept, because the comparison is strict.
     */
    private Size largestPicture() throws CameraAccessException {
        Size largest = null;
        for (String id : cameras().getCameraIdList()) {
            StreamConfigurationMap map = cameras().getCameraCharacteristics(id)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = map == null ? null : map.getOutputSizes(ImageFormat.JPEG);
            if (sizes == null) continue;
            for (Size size : sizes) {
                // The pixel counts are multiplied as long values, so width times height cannot
                // overflow int. For example, 4000 by 3000 counts as 12,000,000 pixels.
                if (largest == null || (long) size.getWidth() * size.getHeight() > (long) largest.getWidth() * largest.getHeight()) {
                    largest = size;
                }
            }
        }
        return largest;
    }

    // System on chip

    public String getSocName() {
        // This is the board's hardware name from the build, which is available on every API level.
        return Build.HARDWARE;
    }

    public String getSocModel() {
        // SOC_MODEL and SOC_MANUFACTURER exist from API 31 (S); earlier versions report
        // Build.UNKNOWN.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MODEL : Build.UNKNOWN;
    }

    public String getSocVendor() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Build.SOC_MANUFACTURER : Build.UNKNOWN;
    }

    public String getSocArchitecture() {
        // The first entry of SUPPORTED_ABIS is the most preferred ABI, for example "arm64-v8a".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public int getSocCoreCount() {
        // Counts the cores available to the runtime, which can be fewer than the physical count.
        return Runtime.getRuntime().availableProcessors();
    }

    /** The highest frequency of the first core in kHz (0 where the kernel does not say). */
    public long getSocFrequency() {
        // The file holds a single number in kHz, so "2841600" means 2.84 GHz.
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            return Long.parseLong(reader.readLine().trim());
        } catch (IOException | NumberFormatException | NullPointerException e) {
            return 0L;
        }
    }

    // GPU: the OpenGL ES driver's renderer and vendor, and the GL ES version the activity manager reports

    private ConfigurationInfo graphics() {
        // Fetched again for each use. reqGlEsVersion keeps the major version in its upper 16 bits,
        // so 0x30002 is GL ES 3.2.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo();
    }

    public String getGpuRenderer() {
        return glString(GLES20.GL_RENDERER);
    }

    public String getGpuVendor() {
        return glString(GLES20.GL_VENDOR);
    }

    /** A string of the GL ES driver, read in a 1x1 offscreen context ("" where none can be made). */
    private static String glString(int name) {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // If any step fails before a context exists, the method returns "" with nothing to
        // destroy. The chosen config must support GL ES 2 and offscreen pbuffer surfaces.
        if (display == null || display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, new int[2], 0, new int[2], 1)
                || !EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0)
                || count[0] == 0 || configs[0] == null) {
            return "";
        }
        // The context and the 1x1 pbuffer exist only so that glGetString has a current context to
        // read from.
        EGLContext gl = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        try {
            // If eglMakeCurrent fails, the value is null and "" is returned; the finally block
            // still runs.
            String value = EGL14.eglMakeCurrent(display, surface, surface, gl) ? GLES20.glGetString(name) : null;
            return value == null ? "" : value;
        } finally {
            // The context is unbound before the surface and context are destroyed, so the thread
            // holds no context afterwards.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, gl);
        }
    }

    public JSONObject getGpuDetails() throws JSONException {
        int version = graphics().reqGlEsVersion;
        // A zero version yields an empty object. Otherwise both the "3.2"-style string and the
        // packed number are kept.
        return version == 0 ? new JSONObject()
                : new JSONObject().put("glEsVersion", graphics().getGlEsVersion()).put("reqGlEsVersion", version);
    }

    // Battery, display, memory, CPU, screen

    public JSONObject getBatteryInfo() throws JSONException {
        // Registering a null receiver with the sticky ACTION_BATTERY_CHANGED filter only returns
        // the last broadcast, so there is nothing to unregister.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        JSONObject info = new JSONObject();
        // Without a sticky broadcast the object stays empty, and any extra missing from the
        // broadcast is recorded as -1.
        if (battery != null) {
            // The level is relative to the scale, so level 45 of scale 100 is 45%. The temperature
            // is in tenths of a degree Celsius, so 312 means 31.2.
            info.put("level", battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1))
                    .put("scale", battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1))
                    .put("status", battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1))
                    .put("plugged", battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1))
                    .put("temperature", battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1));
        }
        return info;
    }

    public JSONObject getDisplayInfo() throws JSONException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // These are pixels from the app's current display metrics. density is the scale factor
        // against 160 dpi, so 440 dpi gives 2.75.
        return new JSONObject().put("width", metrics.widthPixels).put("height", metrics.heightPixels)
                .put("density", metrics.density).put("xdpi", metrics.xdpi).put("ydpi", metrics.ydpi);
    }

    public JSONObject getMemoryInfo() throws JSONException {
        // getMemoryInfo fills this object in place; totalMem and availMem are in bytes.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        return new JSONObject().put("total", memory.totalMem).put("available", memory.availMem)
                .put("lowMemory", memory.lowMemory);
    }

    public JSONObject getCpuInfo() throws JSONException {
        // All ABIs are joined by commas, for example "arm64-v8a,armeabi-v7a,armeabi".
        return new JSONObject().put("abis", String.join(",", Build.SUPPORTED_ABIS)).put("cores", getSocCoreCount());
    }

    public JSONObject getScreenInfo() throws JSONException {
        Configuration config = context.getResources().getConfiguration();
        // The sizes are in dp and the orientation is a Configuration.ORIENTATION_* constant, so
        // these values change with rotation.
        return new JSONObject().put("widthDp", config.screenWidthDp).put("heightDp", config.screenHeightDp)
                .put("densityDpi", config.densityDpi).put("orientation", config.orientation);
    }
}
