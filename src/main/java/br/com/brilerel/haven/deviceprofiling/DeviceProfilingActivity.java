/*
 * Base activity that, for every touch dispatched to it, stores the label MotionTags derives from
 * the event through DeviceProfilingCollectors.setOverlay before passing the event on to normal
 * dispatch. The two static counters are rewritten on each touch and decide which dispatch branch
 * runs.
 */
package br.com.brilerel.haven.deviceprofiling;

import HS.MotionTags;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import proguard.annotation.Keep;

@Keep
public abstract class DeviceProfilingActivity extends AppCompatActivity {
    /**
     * Always stored modulo 128, so it stays in 0..127; it is derived from counter on each touch.
     */
    private static int sequenceState = 0;
    private static int counter = 1;

    @Override
    public void attachBaseContext(Context ctx) {
        super.attachBaseContext(ctx);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int current = counter;
        // (a & b) + (a | b) equals a + b, so with counter at 1 step is 84, which is even, so the
        // first branch runs.
        int step = (current & 0x53) + (current | 0x53);
        sequenceState = step % 128;
        if ((step % 2 != 0 ? 8 : 47) == 47) {
            // register last touch event
            DeviceProfilingCollectors.setOverlay(MotionTags.getObscuredLabel(ev));
            boolean handled = super.dispatchTouchEvent(ev);
            int after = counter;
            // This is the same sum written another way, after + 0x27, which gives 40 when counter
            // is 1.
            int nextStep = (after ^ 0x27) - ~((after & 0x27) << 1) - 1;
            sequenceState = nextStep % 128;
            int parity = nextStep % 2;
            return handled;
        }
        DeviceProfilingCollectors.setOverlay(MotionTags.getObscuredLabel(ev));
        super.dispatchTouchEvent(ev);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
