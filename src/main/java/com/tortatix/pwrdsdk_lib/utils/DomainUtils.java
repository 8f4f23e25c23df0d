/*
 * Keeps two rotating lists of API base addresses: the game domain set, read through
 * getCurrentDomain and getNextDomain, and the activity domain list, filled by
 * updateActivityDomains. Each list has its own index, which the next-getters advance and wrap to
 * 0, so repeated calls cycle through every address. The game set is either the stored main domain
 * plus the session's assist domains, or a fixed main address, the given domains and a fixed backup
 * address. That second form is persisted encrypted and rebuilt by ensureDomainsLoaded whenever the
 * in-memory set is empty.
 */
package com.tortatix.pwrdsdk_lib.utils;

import sdk.base.lib.util.Logger;
import sdk.base.lib.util.SpHelper;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.pwrdsdk_lib.core.SdkSessionState;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DomainUtils {

    /**
     * Insertion-ordered and free of duplicates, so position in the set is the rotation order and a
     * domain given twice appears once. sIndex counts positions in this order.
     */
    private static LinkedHashSet<String> sDomains = new LinkedHashSet<>();
    private static int sIndex   = 0;

    /**
     * Position in activityDomains; only getActivityNextDomain advances it, and both getters wrap
     * it to 0 when out of range.
     */
    private static int activityIndex = 0;
    private static List<String> activityDomains = new ArrayList<>();

    public static synchronized void initGameDomains(Context context, List<String> domains) {
        String gameDomain = SpHelper.getString("preference_param_game_main_domain");
        // With a stored game main domain, that domain comes first, followed by the assist domains.
        // This branch does not persist the set.
        if (!TextUtils.isEmpty(gameDomain)) {
            sDomains.clear();
            // The stored main domain passes through decryptWithDeviceKey before use.
            sDomains.add(DeviceInfoUtil.decryptWithDeviceKey(gameDomain));
            // getDomainConfig() is dereferenced directly, so the session's domain config must be
            // set before this branch runs; the same holds in ensureDomainsLoaded.
            List<String> gameAssistDomainList = SdkSessionState.getInstance().getDomainConfig().getGameAssistDomains();
            if (gameAssistDomainList != null && gameAssistDomainList.size() > 0) {
                for (String gameAssistDomain : gameAssistDomainList) {
                    if (!TextUtils.isEmpty(gameAssistDomain)) {
                        sDomains.add(gameAssistDomain);
                    }
                }
            }
        } else {
            sDomains.clear();
            sDomains.add("https://api-main.example");
            if (domains != null && domains.size() > 0) {
                for (String domain : domains) {
                    if (!TextUtils.isEmpty(domain)) {
                        sDomains.add(domain);
                    }
                }
            }
            sDomains.add("https://api-backup.example");
            // The stored set contains the fixed main and backup addresses too. On reload,
            // ensureDomainsLoaded adds main, then the decrypted set, then backup, and
            // deduplication leaves the order as saved.
            SpHelper.putStringSet("preference_param_domain_list", encodeDomains(sDomains));
        }
        Logger.debug("---DomainUtils---sDomains : " + sDomains);
    }

    /**
     * Called only from the two synchronized game-domain getters, which hold the lock. It rebuilds
     * the set only when it is empty, such as in a new process before initGameDomains runs. Both
     * branches add at least one entry.
     */
    private static void ensureDomainsLoaded() {
        if (sDomains.isEmpty()) {
            String gameDomain = SpHelper.getString("preference_param_game_main_domain");
            if (!TextUtils.isEmpty(gameDomain)) {
                sDomains.add(DeviceInfoUtil.decryptWithDeviceKey(gameDomain));
                List<String> gameAssistDomainList = SdkSessionState.getInstance().getDomainConfig().getGameAssistDomains();
                if (gameAssistDomainList != null && !gameAssistDomainList.isEmpty()) {
                    for (String gameAssistDomain : gameAssistDomainList) {
                        if (!TextUtils.isEmpty(gameAssistDomain)) {
                            sDomains.add(gameAssistDomain);
                        }
                    }
                }
            } else {
                sDomains.add("https://api-main.example");
                Set<String> domainSet = SpHelper.getStringSet("preference_param_domain_list");
                sDomains.addAll(decodeDomains(domainSet));
                sDomains.add("https://api-backup.example");
            }
        }
    }

    public static synchronized String getCurrentDomain() {
        ensureDomainsLoaded();
        String currentDomain = "";
        int i = 0;
        // The set may have shrunk since sIndex was last set, for example after initGameDomains
        // with fewer domains, so an out-of-range index is reset to 0 before the walk.
        if (sIndex >= sDomains.size()) {
            sIndex = 0;
        }
        // A LinkedHashSet has no index access, so the loop walks in order, counting with i, until
        // it reaches sIndex.
        for (String domain : sDomains) {
            if (i++ == sIndex) {
                currentDomain = domain;
                break;
            }
        }
        Logger.debug("---DomainUtils--- currentDomain : " + currentDomain + " sIndex : " + sIndex);
        return currentDomain;
    }

    public static synchronized String getNextDomain() {
        ensureDomainsLoaded();
        String nextDomain = "";
        int i = 0;
        // The index advances before the read. With three domains and sIndex 2, the call wraps to 0
        // and returns the first domain.
        sIndex++;
        if (sIndex >= sDomains.size()) {
            sIndex = 0;
        }
        for (String domain : sDomains) {
            if (i++ == sIndex) {
                nextDomain = domain;
                break;
            }
        }
        Logger.debug("---DomainUtils--- nextDomain : " + nextDomain + " sIndex : " + sIndex);
        return nextDomain;
    }

    /**
     * Each non-empty entry passes through encryptWithDeviceKey before storage. decodeDomains
     * applies decryptWithDeviceKey on load.
     */
    private static Set<String> encodeDomains(Set<String> domains) {
        Set<String> encodeDomains;
        // Null or empty input gives an empty set instead of null, so the value handed to SpHelper
        // is never null.
        if (domains != null && domains.size() > 0) {
            encodeDomains = new LinkedHashSet<>(domains.size());
            for (String domain : domains) {
                if (!TextUtils.isEmpty(domain)) {
                    encodeDomains.add(DeviceInfoUtil.encryptWithDeviceKey(domain));
                }
            }
        } else {
            encodeDomains = new LinkedHashSet<>(1);
        }
        return encodeDomains;
    }

    private static Set<String> decodeDomains(Set<String> encodeDomains) {
        Set<String> decodeDomains;
        // A null or empty stored set yields an empty set, so the addAll in ensureDomainsLoaded
        // receives a set either way.
        if (encodeDomains != null && encodeDomains.size() > 0) {
            decodeDomains = new LinkedHashSet<>(encodeDomains.size());
            for (String encodeDomain : encodeDomains) {
                if (!TextUtils.isEmpty(encodeDomain)) {
                    decodeDomains.add(DeviceInfoUtil.decryptWithDeviceKey(encodeDomain));
                }
            }
        } else {
            decodeDomains = new LinkedHashSet<>(1);
        }
        return decodeDomains;
    }

    /**
     * 初始化活动域名
     */
    public static synchronized void updateActivityDomains(List<String> domains) {
        // Replaces the whole list, keeping order and dropping null or empty entries. activityIndex
        // is not reset here; the getters wrap it to 0 if it is now out of range.
        activityDomains.clear();

        if (domains != null) {
            for (String domain : domains) {
                if (!TextUtils.isEmpty(domain)) {
                    activityDomains.add(domain);
                }
            }
        }

        Logger.debug("---DomainUtils---updateActivityDomains : " + activityDomains);
    }

    /**
     * 当前活动的接口域名
     *
     * @return currentActivityDomain
     */
    public static synchronized String getActivityCurrentDomain() {
        // With no activity domains, both getters return "" and leave activityIndex unchanged.
        if (activityDomains.size() <= 0) {
            return "";
        }

        if (activityIndex >= activityDomains.size()) {
            activityIndex = 0;
        }

        String currentActivityDomain = activityDomains.get(activityIndex);
        Logger.debug("---DomainUtils---getActivityCurrentDomain : " + currentActivityDomain);
        return currentActivityDomain;
    }

    /**
     * 获取下一个活动接口域名
     *
     * @return nextActivityDomain
     */
    public static synchronized String getActivityNextDomain() {
        if (activityDomains.size() <= 0) {
            return "";
        }

        // For example, with [a, b] and activityIndex 1, the index wraps to 0 and a is returned.
        activityIndex++;

        if (activityIndex >= activityDomains.size()) {
            activityIndex = 0;
        }

        String nextActivityDomain = activityDomains.get(activityIndex);
        Logger.debug("---DomainUtils---activityNextDomain : " + nextActivityDomain);
        return nextActivityDomain;
    }

    public static boolean hasActivityDomains() {
        // True when the last updateActivityDomains call kept at least one non-empty entry.
        return activityDomains.size() > 0;
    }

    /**
     * Set by setTranslateUrl; null means the translate call keeps its own address.
     */
    private static String translateUrl;

    /**
     * Points the translate call at another server (e.g. a stand-in); null or "" goes back to the
     * call's own address.
     */
    public static synchronized void setTranslateUrl(String url) {
        translateUrl = TextUtils.isEmpty(url) ? null : url;
    }

    /**
     * The address set by setTranslateUrl, or defaultUrl when none is set.
     */
    public static synchronized String getTranslateUrl(String defaultUrl) {
        return translateUrl == null ? defaultUrl : translateUrl;
    }

}
