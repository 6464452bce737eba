// Stand-in for Baidu map SDK 2.x MKOfflineMapListener.
package com.baidu.mapapi.map;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
