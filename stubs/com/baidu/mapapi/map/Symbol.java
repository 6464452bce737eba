// Stand-in for Baidu map SDK 2.x Symbol (line style of a Graphic).
package com.baidu.mapapi.map;

public class Symbol {

    public class Color {
        public int red;
        public int green;
        public int blue;
        public int alpha;
    }

    Color lineColor;
    int lineWidth;

    public void setLineSymbol(Color color, int width) {
        lineColor = color;
        lineWidth = width;
    }
}
