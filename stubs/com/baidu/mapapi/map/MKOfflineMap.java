// Stand-in for Baidu map SDK 2.x MKOfflineMap: a "download" completes at once and is kept for this instance.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

import java.util.ArrayList;

public class MKOfflineMap {

    private MKOfflineMapListener listener;
    private final ArrayList<MKOLUpdateElement> downloads = new ArrayList<MKOLUpdateElement>();

    public boolean init(BMapManager manager, MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    public MKOLUpdateElement getUpdateInfo(int cityId) {
        for (MKOLUpdateElement e : downloads) {
            if (e.cityID == cityId) {
                return e;
            }
        }
        return null;
    }

    /** Every city downloaded (or started), or null when there is none. */
    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return downloads.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(downloads);
    }

    /** Downloads the city's map; the listener then hears onGetOfflineMapState(0, cityId) on the main thread. */
    public boolean start(final int cityId) {
        MKOLUpdateElement e = getUpdateInfo(cityId);
        if (e == null) {
            e = new MKOLUpdateElement();
            e.cityID = cityId;
            e.cityName = cityName(cityId);
            downloads.add(e);
        }
        e.ratio = 100;
        e.update = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetOfflineMapState(0, cityId);
                }
            }
        });
        return true;
    }

    /** Nothing to pause: a download here is complete as soon as it starts. */
    public boolean pause(int cityId) {
        return getUpdateInfo(cityId) != null;
    }

    /** The city's name as the location setting ssd.location gives it with that city code, else the code. */
    private static String cityName(int cityId) {
        String[] f = System.getProperty("ssd.location", "").split(",", 7);
        return f.length > 5 && f[5].trim().equals(String.valueOf(cityId)) ? f[4].trim() : String.valueOf(cityId);
    }
}
