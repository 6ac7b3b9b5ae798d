package br.com.brilerel.haven.deviceprofiling;

import android.annotation.SuppressLint;

import br.com.brilerel.haven.collector.LocationData;

 class DeviceProfilingCollectors$2 extends Object implements Runnable {
    private static int stateCounter = 1;
    private static int stateValue;
    final LocationData val$locationData;

    static {
        stateValue = 0;
    }

    DeviceProfilingCollectors$2(LocationData localLocationData) {
        this.val$locationData = localLocationData;
    }

    private void requestGpsInfo(LocationData paramLocationData, Runnable paramRunnable) {
        paramLocationData.getGPSInfo(new GpsInfoCallback(this, paramRunnable));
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

        synchronized (this) {
            try {
                DeviceProfilingCollectors$2 localRequestGpsInfo = this;
                DeviceProfilingCollectors.mainHandler.post(
                        () -> localRequestGpsInfo.requestGpsInfo(val$locationData, localRequestGpsInfo));
                wait();
            } catch (InterruptedException localInterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
