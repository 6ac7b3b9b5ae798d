package br.com.brilerel.haven.deviceprofiling;

import br.com.brilerel.haven.collector.LocationData;

import org.json.JSONObject;

/** The GPS answer of GpsInfoRequest: keeps the position and wakes the waiting collector. */
class GpsInfoCallback implements LocationData.CallBack {
    private final Runnable waiting;

    GpsInfoCallback(GpsInfoRequest owner, Runnable waiting) {
        this.waiting = waiting;
    }

    @Override
    public void onGetInfo(JSONObject data) {
        DeviceProfilingCollectors.locationInfo = data;
        synchronized (waiting) {
            waiting.notifyAll();
        }
    }
}
