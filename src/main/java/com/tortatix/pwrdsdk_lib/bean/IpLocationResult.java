/*
 * Four read-only strings for an address lookup: ip, country, region and city; any field never
 * filled in reads as null.
 */
package com.tortatix.pwrdsdk_lib.bean;

/**
 * ip 归属地查询结果
 */
public class IpLocationResult {
    private String ip;
    private String country;
    private String region;
    private String city;

    public String getIp() {
        return ip;
    }

    public String getCountry() {
        return country;
    }

    public String getRegion() {
        return region;
    }

    public String getCity() {
        return city;
    }
}
