/*
 * Single-method callback through which a plugin reports a result code and message.
 */
package com.lannoria.plugin.sdk;

import com.lannoria.platform.define.ZenErrorCode;

/**
 * 插件回调, 由平台实现
 */
public interface IPluginCallback {

    void onFinished(ZenErrorCode code, String msg);
}
