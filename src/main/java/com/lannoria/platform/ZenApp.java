/*
 * Holds the platform base info given at construction and hands it back unchanged.
 */
package com.lannoria.platform;

import com.lannoria.platform.model.ZenBaseInfo;

/**
 * 平台应用, 持有平台的基础信息
 */
public class ZenApp {

    private final ZenBaseInfo mBaseInfo;

    public ZenApp(ZenBaseInfo baseInfo) {
        mBaseInfo = baseInfo;
    }

    public ZenBaseInfo getBaseInfo() {
        return mBaseInfo;
    }
}
