/*
 * Part of the stand-in for the SDK's own servers (see StandInServer): the one in-memory state the
 * endpoints read and change (accounts, tokens, orders, uploads, log events...), and the server-side
 * settings of the game (its key, the ids the config answer carries). Public, so tests can look at
 * what the SDK sent and change the settings.
 */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class SdkState {

    /** An account of the account server; uid is numeric text (the token list reads it as an int). */
    public static final class Account {
        public final String uid;
        /** Seconds; tests may set it back to age the account. */
        public long createTime;
        public String username = "";
        public String avatar = "";
        /** 0 for a guest, else the third-party type or the phone type it was made with. */
        public int loginType;
        /** Third-party types bound to this account, in binding order. */
        public final Set<Integer> thirdTypes = new LinkedHashSet<>();
        public String phone = "";
        public String inheritCode = "";
        /** Seconds when the user asked to delete the account; 0 while it is live. */
        public long deletedAt;
        public long lastLoginTime;
        public int loginCount;
        /** Events the server logged for this account (eventName, eventValue, eventValueForRecord). */
        public final List<Map<String, Object>> serverEvents = new ArrayList<>();

        Account(String uid, long createTime) {
            this.uid = uid;
            this.createTime = createTime;
        }
    }

    /** A login token; ndid is the device it was given to, when the request named one. */
    public static final class Token {
        public final String token;
        public final String uid;
        public final String ndid;
        public final long createTime;

        Token(String token, String uid, String ndid, long createTime) {
            this.token = token;
            this.uid = uid;
            this.ndid = ndid;
            this.createTime = createTime;
        }
    }

    /** An order, made by the account server (createOrder...) or the payment gateway. */
    public static final class Order {
        public final String id;
        /** "google", "onestore", "huawei" (account server) or "gateway-google", "gateway-onestore". */
        public final String channel;
        public final String uid;
        public final Map<String, String> params;
        public final long createTime;
        /** "created", then "confirmed" (confirmOrder), "submitted" (Huawei) or "paid" (gateway receipt). */
        public String status = "created";
        public String receipt = "";

        Order(String id, String channel, String uid, Map<String, String> params, long createTime) {
            this.id = id;
            this.channel = channel;
            this.uid = uid;
            this.params = params;
            this.createTime = createTime;
        }
    }

    /** A stored file: a cloud photo upload, an image a page uploaded, or an OBB file. */
    public static final class StoredFile {
        public final String name;
        public final String contentType;
        public final byte[] bytes;
        /** bucket, appid, form fields... as the upload gave them. */
        public final Map<String, String> meta;

        StoredFile(String name, String contentType, byte[] bytes, Map<String, String> meta) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
            this.meta = meta;
        }
    }

    /** One analytics event as uploaded: kind "client" or "monitor", the batch's device and the event. */
    public static final class LogEvent {
        public final String kind;
        public final Map<String, Object> device;
        public final Map<String, Object> event;

        LogEvent(String kind, Map<String, Object> device, Map<String, Object> event) {
            this.kind = kind;
            this.device = device;
            this.event = event;
        }
    }

    // ---------------------------------------------------------------- settings

    private volatile String gameKey = "test-game-key";
    private volatile String facebookAppId = "100000000000001";
    private volatile String afDevKey = "testAfDevKey";
    private volatile List<String> loginTypes = Arrays.asList("guest", "google", "fb");
    private volatile int kgLog;
    private volatile boolean aiHelpConfigured = true;
    private volatile int kgPrivacy;
    private volatile int privacyType;
    private volatile int phoneLoginType = 100;
    private volatile int useOpenBindLogic;
    private volatile int kgRoleLoginLog;
    private volatile long roleLoginLogInterval;
    private volatile List<String[]> countryCodes = Arrays.asList(
            new String[]{"US", "1"}, new String[]{"GB", "44"}, new String[]{"DE", "49"},
            new String[]{"FR", "33"}, new String[]{"JP", "81"}, new String[]{"KR", "82"});

    /** The game_key the account API's signs end with (the game's pwrdsdk_config game_key). */
    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public String getGameKey() {
        return gameKey;
    }

    /** The Facebook app id the config answer carries (adidFacebook); the SDK compares it with its own. */
    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    /** The AppsFlyer dev key the config answer carries; the SDK compares it with its own. */
    public void setAfDevKey(String afDevKey) {
        this.afDevKey = afDevKey;
    }

    public String getAfDevKey() {
        return afDevKey;
    }

    /** The login channel names the config answer offers. */
    public void setLoginTypes(List<String> loginTypes) {
        this.loginTypes = new ArrayList<>(loginTypes);
    }

    public List<String> getLoginTypes() {
        return loginTypes;
    }

    /** Whether the config answer carries the help-chat settings (aiHelpConfig); on by default. */
    public void setAiHelpConfigured(boolean aiHelpConfigured) {
        this.aiHelpConfigured = aiHelpConfigured;
    }

    public boolean isAiHelpConfigured() {
        return aiHelpConfigured;
    }

    /** The log switch (kgLog of the config and the switch answers): 1 on, 0 off. */
    public void setKgLog(int kgLog) {
        this.kgLog = kgLog;
    }

    public int getKgLog() {
        return kgLog;
    }

    /** The privacy switch and type of the config answer. */
    public void setPrivacy(int kgPrivacy, int privacyType) {
        this.kgPrivacy = kgPrivacy;
        this.privacyType = privacyType;
    }

    public int getKgPrivacy() {
        return kgPrivacy;
    }

    public int getPrivacyType() {
        return privacyType;
    }

    /** The role-login timer of the config answer: its switch (1 on) and its interval in ms; off by default. */
    public void setRoleLoginLog(int kgRoleLoginLog, long roleLoginLogInterval) {
        this.kgRoleLoginLog = kgRoleLoginLog;
        this.roleLoginLogInterval = roleLoginLogInterval;
    }

    public int getKgRoleLoginLog() {
        return kgRoleLoginLog;
    }

    public long getRoleLoginLogInterval() {
        return roleLoginLogInterval;
    }

    /** The loginType a phone account answers with. */
    public void setPhoneLoginType(int phoneLoginType) {
        this.phoneLoginType = phoneLoginType;
    }

    public int getPhoneLoginType() {
        return phoneLoginType;
    }

    /** 1: login answers carry useOpenBindLogic 1, so the SDK offers old guest accounts a bind. */
    public void setUseOpenBindLogic(int useOpenBindLogic) {
        this.useOpenBindLogic = useOpenBindLogic;
    }

    public int getUseOpenBindLogic() {
        return useOpenBindLogic;
    }

    /** The phone country list: pairs of region code and calling code. */
    public void setCountryCodes(List<String[]> countryCodes) {
        this.countryCodes = new ArrayList<>(countryCodes);
    }

    public List<String[]> getCountryCodes() {
        return countryCodes;
    }

    // ---------------------------------------------------------------- state

    public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, Token> tokens = Collections.synchronizedMap(new LinkedHashMap<>());
    /** "thirdType:thirdId" -> uid. */
    public final Map<String, String> thirdAccounts = Collections.synchronizedMap(new LinkedHashMap<>());
    /** "countryCode:phoneNumber" -> uid. */
    public final Map<String, String> phoneAccounts = Collections.synchronizedMap(new LinkedHashMap<>());
    /** "countryCode:phoneNumber" -> the last SMS code sent there. */
    public final Map<String, String> smsCodes = Collections.synchronizedMap(new LinkedHashMap<>());
    /** inherit code -> uid. */
    public final Map<String, String> inheritCodes = Collections.synchronizedMap(new LinkedHashMap<>());
    /** uid -> the push registration's fields (pushToken, gameRoleId, gameServerId, openPush). */
    public final Map<String, Map<String, String>> pushRegistrations = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The last privacy answer (notifyPrivacyRead's agree). */
    public volatile int privacyAgree;
    public final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Gateway receipts already credited (receipt text). */
    public final Set<String> creditedReceipts = Collections.synchronizedSet(new LinkedHashSet<>());
    /** Every analytics event uploaded, in order. */
    public final List<LogEvent> logEvents = Collections.synchronizedList(new ArrayList<>());
    /** Cloud photo uploads and page image uploads, by name (served at /uploads/<name>). */
    public final Map<String, StoredFile> uploads = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Survey answers the pages sent (their form fields). */
    public final List<Map<String, String>> surveyAnswers = Collections.synchronizedList(new ArrayList<>());
    /** package name -> its expansion files (served at /obb/download/<package>/<name>). */
    public final Map<String, List<StoredFile>> obbFiles = Collections.synchronizedMap(new LinkedHashMap<>());
    /** access token -> the account id a third-party platform stand-in gave it ("openid" for WeChat). */
    public final Map<String, String> platformTokens = Collections.synchronizedMap(new LinkedHashMap<>());

    private final AtomicLong nextUid = new AtomicLong(10000001L);
    private final AtomicLong nextOrder = new AtomicLong(1L);
    private final SecureRandom random = new SecureRandom();

    /** Adds an expansion file the OBB list answers for the package. */
    public void addObbFile(String packageName, String fileName, byte[] bytes) {
        obbFiles.computeIfAbsent(packageName, k -> Collections.synchronizedList(new ArrayList<>()))
                .add(new StoredFile(fileName, "application/octet-stream", bytes, new LinkedHashMap<>()));
    }

    /** The last SMS code sent to the number, or null. */
    public String lastSmsCode(String countryCode, String phoneNumber) {
        return smsCodes.get(countryCode + ":" + phoneNumber);
    }

    synchronized Account newAccount(int loginType) {
        Account account = new Account(String.valueOf(nextUid.getAndIncrement()), now());
        account.loginType = loginType;
        account.username = loginType == 0 ? "Guest" + account.uid : "";
        Map<String, Object> register = new LinkedHashMap<>();
        register.put("eventName", "register");
        register.put("eventValue", Collections.singletonMap("uid", account.uid));
        register.put("eventValueForRecord", Collections.singletonMap("uid", account.uid));
        account.serverEvents.add(register);
        accounts.put(account.uid, account);
        return account;
    }

    synchronized Token newToken(Account account, String ndid) {
        Token token = new Token(randomHex(16), account.uid, ndid, now());
        tokens.put(token.token, token);
        account.lastLoginTime = token.createTime;
        account.loginCount++;
        return token;
    }

    String newOrderId(String prefix) {
        return prefix + (System.currentTimeMillis() / 1000L) + String.format("%06d", nextOrder.getAndIncrement());
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return sb.toString();
    }

    String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }
}
