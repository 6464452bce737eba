// Stand-in for xUtils 2 BitmapDisplayConfig: passed to BitmapLoadCallBack.onLoadCompleted; no settings are used.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
