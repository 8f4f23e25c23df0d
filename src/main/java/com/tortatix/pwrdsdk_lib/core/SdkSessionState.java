/*
 * Holds state shared across the SDK: server config (languages, URLs, legal and privacy data), the
 * registered game callbacks and listeners, the current user and role, and flags such as
 * auto-login, init-finished and activity-details-busy. A lazily created singleton, double-checked
 * under the class lock with a volatile field, gives callers the same object. clearInstance drops
 * that object, so the next getInstance starts from defaults. Fields are plain and are accessed
 * only through setters and getters; getDomainConfig and getGameInfo are the only getters that
 * create a value on demand.
 */
package com.tortatix.pwrdsdk_lib.core;

import androidx.annotation.NonNull;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.bean.AIHelpConfigBean;
import com.tortatix.pwrdsdk_lib.bean.GameDomainConfig;
import com.tortatix.pwrdsdk_lib.bean.GameInfo;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.PrivacyContentBean;
import com.tortatix.pwrdsdk_lib.bean.PrivacyStateBean;
import com.tortatix.pwrdsdk_lib.bean.RoleInfo;
import com.tortatix.pwrdsdk_lib.bean.ThirdInfo;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.bean.param_bean.RecordEvent;
import com.tortatix.pwrdsdk_lib.ui.ActivityMigrationCodeLogin;
import com.tortatix.pwrdsdk_lib.ui.FragmentLegalTerms;
import com.tortatix.pwrdsdk_lib.ui.FragmentPhone;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;

import java.util.List;
import java.util.Map;

/**
 * SDK运行中需要在多个类之间共享的状态信息
 */
public class SdkSessionState {
    /**
     * Declared volatile so that a thread seeing a non-null instance also sees it fully
     * constructed, which the unlocked first check in getInstance relies on.
     */
    private volatile static SdkSessionState instance;

    private SdkSessionState() {
    }

    public static SdkSessionState getInstance() {
        // The first check without the lock keeps the usual path lock-free; the second check inside
        // the lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SdkSessionState.class) {
                if (instance == null) {
                    instance = new SdkSessionState();
                }
            }
        }
        return instance;
    }

    /**
     * 隐私状态信息
     * */
    private PrivacyStateBean privacyState;

    /**
     * 隐私政策内容
     * */
    private PrivacyContentBean privacyContent;


    private RecordEvent recordEvent;

    /**
     * 协议状态：0、1或2，由setLegalState计算
     */
    private int legalState = 0;
    /**
     * 服务端配置的语言列表
     */
    private List<String> languages;

    private String helpUrl;

    /**
     * 用户同意隐私的标识
     */
    private boolean privacyAgreed = false;

    /**
     * 初始化是否完成标识
     */
    private boolean initFinished = false;

    private String translateKey;

    /**
     * 服务端配置的默认语言
     */
    private String defaultLanguage;

    /**
     * 推送协议的文本
     */
    private String pushContract;

    private String platformKey;

    private List<Integer> loginTypes;
    /**
     * 登录回调
     */
    private IPwrdSdkAPICallback.IPwrdLoginCallback loginCallback;
    /**
     * 登出回调
     */
    private IPwrdSdkAPICallback.IPwrdLogoutCallback logoutCallback;
    /**
     * 支付回调
     */
    private IPwrdSdkAPICallback.IPwrdPayCallback payCallback;
    /**
     * 活动详情回调
     */
    private IPwrdSdkAPICallback.IPwrdGetActivityDetailCallback activityDetailCallback;

    /**
     * 手机号相关回调
     */
    private FragmentPhone.PhoneResultListener phoneResultListener;
    /**
     * 用户协议与隐私政策的回调
     */
    private FragmentLegalTerms.LegalTermsCallback legalTermsCallback;
    /**
     * 第三方账号信息
     */
    private ThirdInfo thirdInfo;

    /**
     * Both nickname and uid start as empty strings rather than null, so getNickname and getUid
     * return "" until set; the setters can still store null.
     */
    private String nickname = "";

    private String termsUrl;
    private String uid = "";

    /**
     * 用户信息
     */
    private UserInfo userInfo;

    /**
     * 当前游戏信息
     */
    private GameInfo gameInfo;

    /**
     * 扫码迁移标识
     */
    private boolean accountMigrated = false;

    /**
     * 游戏角色信息
     */
    private RoleInfo roleInfo;

    /**
     * 隐私政策的地址
     */
    private String privacyUrl;

    /**
     * 自动登陆标识
     */
    private boolean autoLogin = false;

    /**
     * 超时时间（秒）
     */
    private int timeoutSeconds = 5;

    /**
     * 翻译语言表
     */
    private Map<String, String> translateLanguages;
    /**
     * Left null here; getDomainConfig creates it on first read.
     */
    private GameDomainConfig domainConfig;

    /**
     * 活动详情打开中标识
     * */
    private boolean activityDetailsBusy = false;

    /**
     * ai客服配置bean
     */
    private AIHelpConfigBean aiHelpConfig;

    /**
     * 扫码登录监听
     */
    private ActivityMigrationCodeLogin.MCodeLoginListener mCodeLoginListener;

    /**
     * 重置单例实例
     */
    public void clearInstance() {
        // Only the static reference is cleared: code still holding the old object keeps its
        // values, while the next getInstance builds a new object with every field at its default.
        instance = null;
    }

    /**
     * 清除手机号回调
     * */
    public void clearPhoneResultListener() {
        // After this, getPhoneResultListener returns null until a new listener is set.
        phoneResultListener = null;
    }

    /**
     * LoginCallbackProxy clears this on every login outcome.
     */
    public void setAutoLogin(boolean b) {
        autoLogin = b;
    }

    public void setInitFinished(boolean b) {
        initFinished = b;
    }

    public void setAccountMigrated(boolean b) {
        accountMigrated = b;
    }

    /**
     * ActivityDetailCallbackProxy clears this on each activity-detail outcome.
     */
    public void setActivityDetailsBusy(boolean b) {
        activityDetailsBusy = b;
    }

    public void setPrivacyUrl(String url) {
        privacyUrl = url;
    }

    public void setPlatformKey(String key) {
        platformKey = key;
    }

    public void setTermsUrl(String url) {
        termsUrl = url;
    }

    public void setPrivacyState(PrivacyStateBean state) {
        privacyState = state;
    }

    public void setPrivacyContent(PrivacyContentBean content) {
        privacyContent = content;
    }

    /**
     * Maps the two flags to 0, 1 or 2. userLegal 0 gives 0 whatever vistorLegal is; userLegal 1
     * gives 1 with vistorLegal 0 and 2 with vistorLegal 1. Any other pair, for example (2, 0) or
     * (1, 5), leaves legalState at its previous value.
     */
    public void setLegalState(int userLegal, int vistorLegal) {
        if (userLegal == 0) {
            legalState = 0;
        } else if (userLegal == 1) {
            if (vistorLegal == 0) {
                legalState = 1;
            } else if (vistorLegal == 1) {
                legalState = 2;
            }
        }
    }

    public void setRecordEvent(RecordEvent recordEvent) {
        this.recordEvent = recordEvent;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public void setPushContract(String pushContract) {
        this.pushContract = pushContract;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public void setHelpUrl(String url) {
        helpUrl = url;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLoginTypes(List<Integer> loginTypes) {
        this.loginTypes = loginTypes;
    }

    /**
     * Stored in seconds; getTimeoutMillis multiplies it by 1000.
     */
    public void setTimeoutSeconds(int seconds) {
        timeoutSeconds = seconds;
    }

    public void setPrivacyAgreed(boolean agreed) {
        privacyAgreed = agreed;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public void setLoginCallback(IPwrdSdkAPICallback.IPwrdLoginCallback callback) {
        loginCallback = callback;
    }

    public void setLogoutCallback(IPwrdSdkAPICallback.IPwrdLogoutCallback callback) {
        logoutCallback = callback;
    }

    public void setPayCallback(IPwrdSdkAPICallback.IPwrdPayCallback callback) {
        payCallback = callback;
    }

    public void setPhoneResultListener(FragmentPhone.PhoneResultListener listener) {
        phoneResultListener = listener;
    }

    /**
     * Stored as passed; ActivityDetailCallbackProxy keeps its own reference and does not read this
     * field.
     */
    public void setActivityDetailCallback(IPwrdSdkAPICallback.IPwrdGetActivityDetailCallback callback) {
        activityDetailCallback = callback;
    }

    public void setLegalTermsCallback(FragmentLegalTerms.LegalTermsCallback callback) {
        legalTermsCallback = callback;
    }

    public void setTranslateKey(String translateKey) {
        this.translateKey = translateKey;
    }

    public void setTranslateLanguages(Map<String, String> map) {
        translateLanguages = map;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAiHelpConfig(AIHelpConfigBean aiHelpConfig) {
        this.aiHelpConfig = aiHelpConfig;
    }

    /**
     * Builds a new UserInfo from loginBean, which must not be null, and replaces the old one, so
     * nothing from a previous UserInfo is kept. The int login type is stored as its decimal
     * string, for example 3 becomes "3".
     */
    public void updateUserInfo(LoginBean loginBean) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUid(loginBean.getUid());
        userInfo.setToken(loginBean.getToken());
        userInfo.setName(loginBean.getUsername());
        userInfo.setAvatar(loginBean.getAvatar());
        userInfo.setType(String.valueOf(loginBean.getLoginType()));
        userInfo.setInheritCode(loginBean.getInheritCode());
        userInfo.setThirdUsers(ConvertUtil.convertThirdUsers(loginBean.getThirdUsers()));
        this.userInfo = userInfo;
    }

    public void clearUserInfo() {
        userInfo = null;
    }

    public void setThirdInfo(ThirdInfo thirdInfo) {
        this.thirdInfo = thirdInfo;
    }

    /**
     * Only updates an existing UserInfo; before updateUserInfo or after clearUserInfo the code is
     * discarded.
     */
    public void setInheritCode(String inheritCode) {
        if (userInfo != null) {
            userInfo.setInheritCode(inheritCode);
        }
    }

    public void setMCodeLoginListener(ActivityMigrationCodeLogin.MCodeLoginListener listener) {
        mCodeLoginListener = listener;
    }

    public Map<String, String> getTranslateLanguages() {
        // Returns the stored map itself, not a copy. It is null until setTranslateLanguages is
        // called with a map.
        return translateLanguages;
    }

    public GameDomainConfig getDomainConfig() {
        // Created on the first call and kept afterwards, so this getter never returns null and
        // returns the same object until the instance is cleared.
        if (domainConfig == null) {
            domainConfig = new GameDomainConfig();
        }
        return domainConfig;
    }

    @NonNull
    public GameInfo getGameInfo() {
        // Uses the same lazy creation as getDomainConfig, which is what lets this getter be marked
        // @NonNull.
        if (gameInfo == null) {
            gameInfo = new GameInfo();
        }
        return gameInfo;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public ThirdInfo getThirdInfo() {
        return thirdInfo;
    }

    public String getTranslateKey() {
        return translateKey;
    }

    /**
     * Null before updateUserInfo and after clearUserInfo.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isInitFinished() {
        return initFinished;
    }

    public boolean isAccountMigrated() {
        return accountMigrated;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public boolean isPrivacyAgreed() {
        return privacyAgreed;
    }

    public boolean isActivityDetailsBusy() {
        return activityDetailsBusy;
    }

    public AIHelpConfigBean getAiHelpConfig() {
        return aiHelpConfig;
    }

    public IPwrdSdkAPICallback.IPwrdGetActivityDetailCallback getActivityDetailCallback() {
        return activityDetailCallback;
    }

    public String getPlatformKey() {
        return platformKey;
    }

    public String getPushContract() {
        return pushContract;
    }

    public IPwrdSdkAPICallback.IPwrdLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public FragmentLegalTerms.LegalTermsCallback getLegalTermsCallback() {
        return legalTermsCallback;
    }

    public String getNickname() {
        return nickname;
    }

    public List<Integer> getLoginTypes() {
        return loginTypes;
    }

    public IPwrdSdkAPICallback.IPwrdLogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public String getUid() {
        return uid;
    }

    public ActivityMigrationCodeLogin.MCodeLoginListener getMCodeLoginListener() {
        return mCodeLoginListener;
    }

    /**
     * 超时时间，以毫秒返回
     */
    public int getTimeoutMillis() {
        // With the default of 5 this returns 5000. The multiplication is in int, so values above
        // 2147483 seconds wrap around.
        return timeoutSeconds * 1000;
    }

    public IPwrdSdkAPICallback.IPwrdPayCallback getPayCallback() {
        return payCallback;
    }

    public FragmentPhone.PhoneResultListener getPhoneResultListener() {
        return phoneResultListener;
    }

    public PrivacyContentBean getPrivacyContent() {
        return privacyContent;
    }

    /**
     * 0, 1 or 2 as set by setLegalState; 0 before any call.
     */
    public int getLegalState() {
        return legalState;
    }

    public PrivacyStateBean getPrivacyState() {
        return privacyState;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public RecordEvent getRecordEvent() {
        return recordEvent;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

}
