package com.tortatix.pwrdsdk_lib.bean;

import java.util.List;

/**
 * 手机号国家区号列表
 */
public class CountryCodeBean {
    private List<CountryCode> countryCodes;

    public List<CountryCode> getCountryCodes() {
        return countryCodes;
    }

    /**
     * One country: its code as shown (e.g. "JP") and the calling code sent as "countryCode"
     * (e.g. "81").
     */
    public static class CountryCode {
        private String country;
        private String countryCode;

        public String getCountry() {
            return country;
        }

        public String getCountryCode() {
            return countryCode;
        }
    }
}
