/*
 * Holds the current switches in one static FeatureFlagValues, which setFeatureFlagInit replaces
 * whole; readers see whichever object is there when they look. Each switch is an optBoolean
 * lookup, so a missing or unreadable key reads as false, and the nested groups read their
 * sub-objects the same way.
 */
package br.com.brilerel.haven.deviceprofiling.featureflag;

import android.content.Context;

import org.json.JSONObject;

/**
 * Which collectors the profiling server switched on for this session, from the part of its answer
 * to the init event that DeviceProfiling hands over (under a hidden key). Until that answer comes,
 * every collector is off.
 */
public final class FeatureFlag {
    /**
     * Starts from an empty object, which is what makes every switch false before the first init.
     */
    public static FeatureFlagValues featureFlagValues = new FeatureFlagValues(new JSONObject());

    public static void setFeatureFlagInit(JSONObject flags, Context context) {
        featureFlagValues = new FeatureFlagValues(flags);
    }

    public static final class FeatureFlagValues {
        private final JSONObject flags;

        FeatureFlagValues(JSONObject flags) {
            // Keeps the given object itself, not a copy, so later changes to it show through the
            // getters.
            this.flags = flags;
        }

        public boolean isCamera() {
            return flags.optBoolean("camera");
        }

        public boolean isGeo() {
            return flags.optBoolean("geo");
        }

        public boolean isHardware() {
            return flags.optBoolean("hardware");
        }

        public boolean isLocalThreatDetection() {
            return flags.optBoolean("localThreatDetection");
        }

        public boolean isMobileSensor() {
            return flags.optBoolean("mobileSensor");
        }

        public boolean isMobileState() {
            return flags.optBoolean("mobileState");
        }

        public ClientThreatDetection getClientThreatDetection() {
            // Builds a new wrapper on each call, looking the sub-object up again every time.
            return new ClientThreatDetection(part("clientThreatDetection"));
        }

        public RootDetails getRootDetails() {
            return new RootDetails(part("rootDetails"));
        }

        /**
         * An absent or non-object entry gives an empty object, so the nested getters never see
         * null. For example, with {"geo":true,"rootDetails":{"suAccess":true}}, isGeo and
         * getRootDetails().isSuAccess() are true, while isCamera and isSuspectFolders are false.
         */
        private JSONObject part(String name) {
            JSONObject part = flags.optJSONObject(name);
            return part != null ? part : new JSONObject();
        }
    }

    public static final class ClientThreatDetection {
        private final JSONObject flags;

        ClientThreatDetection(JSONObject flags) {
            this.flags = flags;
        }

        public boolean hasOverlay() {
            return flags.optBoolean("overlay");
        }

        public boolean hasMalware() {
            return flags.optBoolean("malware");
        }
    }

    public static final class RootDetails {
        private final JSONObject flags;

        RootDetails(JSONObject flags) {
            this.flags = flags;
        }

        public boolean isSuspectFolders() {
            return flags.optBoolean("suspectFolders");
        }

        public boolean isSuAccess() {
            return flags.optBoolean("suAccess");
        }

        public boolean isHasCyanogen() {
            return flags.optBoolean("hasCyanogen");
        }
    }
}
