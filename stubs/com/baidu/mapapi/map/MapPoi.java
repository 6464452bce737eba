// Stand-in for Baidu map SDK 2.x MapPoi (a tapped map POI; the stand-in map has none).
package com.baidu.mapapi.map;

public class MapPoi {
}
