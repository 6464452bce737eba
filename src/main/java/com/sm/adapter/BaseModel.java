package com.sm.adapter;

import com.sm.util.JsonUtil;

public class BaseModel {
    /**
     * Hands the runtime instance to JsonUtil, so subclasses share this conversion.
     */
    protected String toJson(){
       return JsonUtil.toJson(this);
    }
}
