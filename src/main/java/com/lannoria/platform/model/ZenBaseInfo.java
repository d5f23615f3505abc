/*
 * Holds the platform server address, set once by the constructor with no setter.
 */
package com.lannoria.platform.model;

/**
 * 平台的基础信息
 */
public class ZenBaseInfo {

    // 平台服务器, host:port
    private final String mHost;

    public ZenBaseInfo(String host) {
        mHost = host;
    }

    public String getHost() {
        return mHost;
    }
}
