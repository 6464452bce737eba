// Stand-in for Baidu map SDK 2.x MKGeneralListener.
package com.baidu.mapapi;

public interface MKGeneralListener {
    void onGetNetworkState(int error);

    void onGetPermissionState(int error);
}
