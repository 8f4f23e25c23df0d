package com.tortatix.pwrdsdk_lib.bean;

/**
 * 账号登录过的设备列表
 */
public class DeviceList {
}
