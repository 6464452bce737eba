package com.sm.receiver;

import java.util.ArrayList;

/**
 * JPush audience: the aliases (salesman phones) to push to.
 */
public class Audience {
    private ArrayList<String> alias = new ArrayList<String>();

    public ArrayList<String> getAlias() {
        return alias;
    }
}
