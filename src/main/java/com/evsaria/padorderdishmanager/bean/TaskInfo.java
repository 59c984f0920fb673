/*
 * Describes one request for RequestAction: the address to post to and the form parameters, kept in
 * the order they were added.
 */
package com.evsaria.padorderdishmanager.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次接口请求：地址与表单参数
 */
public class TaskInfo {
    /**
     * RequestAction does not read cacheOpened or cacheKey.
     */
    public boolean cacheOpened;
    public String cacheKey;
    private String requestAction;
    /**
     * Adding an existing key replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addParam(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    /**
     * Returns the live map, so changes made by the caller change the request.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void setRequestAction(String requestAction) {
        this.requestAction = requestAction;
    }

    public String getRequestAction() {
        return requestAction;
    }
}
