/*
 * Result codes a plugin reports: one success and three failure kinds.
 */
package com.lannoria.platform.define;

/**
 * 插件回调给平台的结果码
 */
public enum ZenErrorCode {
    SUCCEED,
    SDK_PAY_ILLEGAL_ARGUMENT,
    SDK_PAY_FAILURE,
    SDK_LOGIN_FAILURE
}
