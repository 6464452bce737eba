// Stand-in for Baidu map SDK 2.x MKOLUpdateElement (state of one city's offline map).
package com.baidu.mapapi.map;

public class MKOLUpdateElement {
    public String cityName;
    public int cityID;
    public int ratio;
    public boolean update;
}
