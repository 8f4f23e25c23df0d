package com.tortatix.pwrdsdk_lib.moudle.record.recorder2;

import java.util.Map;

/**
 * 事件记录接口
 */
public interface EventSender {

    /**
     * 初始化sdk
     */
    void initAdSdk();
    /**
     * open
     */
    void recordOpen();
    /**
     * 直接记录事件
     *
     * @param event 事件
     * @param map   参数
     */
    void recordEventRaw(String event, Map<String, Object> map);
    /**
     * 记录New_Login
     *
     * @param uid 用户id
     */
    void recordNewLogin(String uid);

    /**
     * In AdEventSender the last two arguments go straight to trackPurchase as its first two
     * parameters. Only uid, roleid and serverid are put in the map.
     */
    void recordFacebookPurchase(String uid, String roleId, String serverId, String amount, String currency);

    /**
     * 记录Login
     *
     * @param uid 用户id
     */
    void recordLogin(String uid);
    /**
     * 记录带版本号事件
     *
     * @param event 事件
     * @param map   参数
     */
    void recordEventWithVersion(String event, Map<String, Object> map);
    /**
     * 带角色信息记录
     */
    void recordAppsFlyerRevenue(String uid, String roleId, String serverId, String amount, String currency);
    /**
     * 记录First_pay
     */
    void recordFirstPay(String uid, String roleId, String serverId);

    /**
     * 附带当前用户uid记录事件
     * @param event 事件
     * @param map 参数
     */
    void recordLoginWithParams(String event, Map<String, String> map);
}
