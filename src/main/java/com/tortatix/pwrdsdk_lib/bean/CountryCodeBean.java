package com.tortatix.pwrdsdk_lib.bean;

/**
 * 手机号国家区号列表
 */
public class CountryCodeBean {
}
