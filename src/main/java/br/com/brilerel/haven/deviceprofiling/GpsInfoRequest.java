/*
 * Fetches a GPS fix for a caller thread. run posts the LocationData request to mainHandler and
 * blocks on this object until GpsInfoCallback stores the result and calls notifyAll; the callback
 * gets this object as its waiting Runnable.
 */
package br.com.brilerel.haven.deviceprofiling;

import android.annotation.SuppressLint;

import br.com.brilerel.haven.collector.LocationData;

 class GpsInfoRequest extends Object implements Runnable {
    private static int stateCounter = 1;
    private static int stateValue;
    final LocationData locationData;

    static {
        stateValue = 0;
    }

    GpsInfoRequest(LocationData locationData) {
        this.locationData = locationData;
    }

    private void requestGpsInfo(LocationData locationData, Runnable waiting) {
        locationData.getGPSInfo(new GpsInfoCallback(this, waiting));
        // stateCounter keeps its starting value of 1, so next is 88 and stateValue 88, and the
        // even check returns.
        int counter = stateCounter;
        int overlap = counter & 0x57;
        int doubled = (counter ^ 0x57 | overlap) << 1;
        int negated = -((counter | 0x57) & ~overlap);
        // next == counter + 0x57
        int next = (doubled & negated) + (negated | doubled);
        stateValue = next % 128;
        if (next % 2 == 0) {
            return;
        }
        // an odd counter ends in an ArithmeticException
        int trap = 56 / 0;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void run() {

        // Posting while holding the monitor means the callback, which must lock the same object to
        // notify, cannot run notifyAll before wait releases the lock.
        synchronized (this) {
            try {
                GpsInfoRequest request = this;
                DeviceProfilingCollectors.mainHandler.post(
                        () -> request.requestGpsInfo(locationData, request));
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
