package com.tortatix.pwrdsdk_lib.bean;

/**
 * 隐私政策内容
 */
public class PrivacyContentBean {
}
