// Stand-in for Baidu location SDK LocationClient: a "GPS device" whose fix comes from the system property ssd.location.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Starts the client; one fix follows. */
    public void start() {
        started = true;
        report();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one more fix: 0 when asked, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        report();
        return 0;
    }

    /**
     * Posts the fix in ssd.location = "latitude,longitude,radius,direction,city,cityCode,address" (unset: no fix)
     * to every listener registered when it arrives, unless stopped by then.
     */
    private void report() {
        String setting = System.getProperty("ssd.location");
        if (setting == null || setting.trim().isEmpty()) {
            return;
        }
        final BDLocation fix = BDLocation.parse(setting);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                        l.onReceiveLocation(fix);
                    }
                }
            }
        });
    }
}
