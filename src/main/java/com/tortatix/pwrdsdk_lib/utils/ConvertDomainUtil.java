package com.tortatix.pwrdsdk_lib.utils;

import sdk.base.lib.util.Logger;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ConvertDomainUtil {

    /**
     * 转换单个域名
     */
    public static String convertDomain(String domain) {
        Logger.debug("--ConvertDomainUtil--域名转换前：" + domain);
        if (TextUtils.isEmpty(domain)) {
            domain = "";
        } else if (!(domain.startsWith("http://") || domain.startsWith("https://"))) {
            domain = "https://" + domain;
        }
        Logger.debug("--ConvertDomainUtil--域名转换后：" + domain);
        return domain;
    }

    /**
     * 转换单个域名，带‘/’结尾
     */
    public static String convertDomainWithSlash(String domain) {
        Logger.debug("--ConvertDomainUtil--域名转换前：" + domain);
        if (TextUtils.isEmpty(domain)) {
            domain = "";
        } else if (!(domain.startsWith("https://") || domain.startsWith("http://"))) {
            domain = "https://" + domain + "/";
        } else {
            domain += "/";
        }
        Logger.debug("--ConvertDomainUtil--域名转换后：" + domain);
        return domain;
    }

    /**
     * 转换一组域名
     */
    public static List<String> convertDomains(List<String> domains) {
        List<String> domainList = new ArrayList<>();
        // Null or empty input yields a new empty list. Otherwise every entry, null included, is
        // converted in order, so nulls become empty strings and the size is kept.
        if (domains != null && !domains.isEmpty()) {
            for (String domain : domains) {
                domainList.add(ConvertDomainUtil.convertDomain(domain));
            }
        }
        return domainList;
    }
}
