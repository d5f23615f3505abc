/*
 * Carrier kinds an adapter can record; only MOBILE exists.
 */
package com.lannoria.platform.config;

/**
 * 运营商类型
 */
public enum CarrierType {
    MOBILE
}
