/*
 * Starts JPush with its debug mode tied to isDebug, then sets the xUtils LogUtils levels from the
 * same flag, with info logging turned off in every case.
 */
package com.sm.ssd;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.util.LogUtils;

//应用程序运行控制，主要放置一些初始化，调试设置等
public class AppController {
    public static boolean isDebug=true;
    public static void initAppController(Context ctx){
        JPushInterface.setDebugMode(isDebug);
        JPushInterface.init(ctx);

        LogUtils.allowD=isDebug;
        LogUtils.allowE=isDebug;
        LogUtils.allowI=false;
        LogUtils.allowV=isDebug;
        LogUtils.allowW=isDebug;
    }
}
