package HS;

import android.view.MotionEvent;

/** Tells whether a touch reached the app through another window drawn over it. */
public final class MotionTags {
    private MotionTags() {
    }

    /** "obscured" or "partially obscured" when a window covered the touch, else "". */
    public static String getObscuredLabel(MotionEvent event) {
        int flags = event.getFlags();
        if ((flags & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) return "obscured";
        if ((flags & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) return "partially obscured";
        return "";
    }
}
