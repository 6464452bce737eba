// Stand-in for Baidu map SDK 2.x BMapManager (no map engine to start: every call succeeds).
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        return true;
    }

    public boolean start() {
        return true;
    }

    public boolean stop() {
        return true;
    }

    public void destroy() {
    }
}
