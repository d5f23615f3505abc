package com.lannoria.platform.model;

/**
 * 平台的支付信息
 */
public class ZenPayInfo {
}
