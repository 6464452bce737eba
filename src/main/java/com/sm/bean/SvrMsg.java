package com.sm.bean;

/**
 * Result of an APIAnalysis parser: the "res" code and the parsed payload, if any.
 */
public class SvrMsg {
    public int Result;
    public Object SVRMsg;

    public int getResult() {
        return Result;
    }

    public Object getSVRMsg() {
        return SVRMsg;
    }
}
