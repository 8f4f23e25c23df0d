/*
 * Part of the stand-in for the SDK's own servers (see StandInServer): the endpoints the SDK calls.
 * This file holds the account server: every LibApiRequests call is a form POST to /sdk/<name>
 * (registered under the LibApiRequests method name and under the LibApiService method name it
 * calls), checked against its sign and answered in the StandardBaseResult envelope
 * {"code","message","messageType","result"}. The other servers are in ServiceEndpoints.
 *
 * Error codes: 10001 bad sign, 10002 missing parameter, 20001 bad token, 20002 no such account,
 * 20003 third-party account bound elsewhere, 20004 wrong SMS code, 20005 wrong inherit code,
 * 20006 account not deleted, 20007 no such device, 30001 no such order.
 */
package standin;

import static standin.Hashes.md5;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class SdkEndpoints {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An error answer of the account server. */
    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Call {
        Object handle(StandInServer.Request request) throws ApiError;
    }

    private SdkEndpoints() {
    }

    static void install(StandInServer server) {
        SdkState state = server.state;
        api(server, new String[]{"fetchKg", "getKg"}, r -> map("kgLog", state.getKgLog()));
        api(server, new String[]{"fetchConfig", "getConfig"}, r -> config(server));
        api(server, new String[]{"fetchPhoneCountryCodes", "getPhoneCountryCode"}, r -> countryCodes(state));
        api(server, new String[]{"notifyPrivacyRead"}, r -> {
            state.privacyAgree = "1".equals(r.param("agree")) ? 1 : 0;
            return map("agree", state.privacyAgree);
        });
        api(server, new String[]{"fetchPrivacyState", "getPrivacyState"}, r -> map(
                "agree", state.privacyAgree,
                "privacyContent", "Please read the privacy policy: " + server.baseUrl() + "/pages/privacy.html",
                "privacyContentDisagree", "The game can't be played without agreeing to the privacy policy."));
        api(server, new String[]{"requestSmsCode", "getSmsCode"}, r -> {
            String key = phoneKey(r);
            String code = state.randomDigits(6);
            state.smsCodes.put(key, code);
            return map("phoneNumber", r.param("phoneNumber"), "countryCode", r.param("countryCode"));
        });
        api(server, new String[]{"tokenLogin"}, r -> {
            SdkState.Token token = token(state, r.param("token"), r.param("uid"));
            SdkState.Account account = state.accounts.get(token.uid);
            account.lastLoginTime = SdkState.now();
            account.loginCount++;
            return loginBean(state, account, token.token, false);
        });
        api(server, new String[]{"guestLogin"}, r -> {
            SdkState.Account account = state.newAccount(0);
            return loginBean(state, account, state.newToken(account, ndid(r)).token, true);
        });
        api(server, new String[]{"newGuest"}, r -> {
            if (!r.param("uid").isEmpty() || !r.param("token").isEmpty()) {
                token(state, r.param("token"), r.param("uid"));
            }
            SdkState.Account account = state.newAccount(0);
            return loginBean(state, account, state.newToken(account, ndid(r)).token, true);
        });
        api(server, new String[]{"thirdLogin"}, r -> {
            int type = thirdType(r);
            String key = thirdKey(type, r);
            synchronized (state) {
                String uid = state.thirdAccounts.get(key);
                boolean created = uid == null;
                SdkState.Account account = created ? state.newAccount(type) : state.accounts.get(uid);
                if (created) {
                    account.thirdTypes.add(type);
                    state.thirdAccounts.put(key, account.uid);
                }
                account.loginType = type;
                takeThirdProfile(account, r);
                return loginBean(state, account, state.newToken(account, ndid(r)).token, created);
            }
        });
        api(server, new String[]{"fetchThirdUserInfo", "thirdGetUserInfo"}, r -> {
            int type = thirdType(r);
            if (!r.param("token").isEmpty() && !state.tokens.containsKey(r.param("token"))) {
                throw new ApiError(20001, "token invalid");
            }
            String uid = state.thirdAccounts.get(thirdKey(type, r));
            if (uid == null) {
                Map<String, Object> none = new LinkedHashMap<>();
                none.put("exist", 0);
                none.put("loginType", type);
                return none;
            }
            Map<String, Object> bean = loginBean(state, state.accounts.get(uid), "", false);
            bean.put("loginType", type);
            bean.put("exist", 1);
            return bean;
        });
        api(server, new String[]{"phoneLogin"}, r -> {
            String key = phoneKey(r);
            checkSmsCode(state, key, r.param("smsCode"));
            synchronized (state) {
                String uid = state.phoneAccounts.get(key);
                boolean created = uid == null;
                SdkState.Account account = created ? state.newAccount(state.getPhoneLoginType()) : state.accounts.get(uid);
                if (created) {
                    account.phone = key;
                    account.username = maskPhone(r.param("phoneNumber"));
                    state.phoneAccounts.put(key, account.uid);
                }
                account.loginType = state.getPhoneLoginType();
                return loginBean(state, account, state.newToken(account, ndid(r)).token, created);
            }
        });
        api(server, new String[]{"bindPhone", "phoneBind"}, r -> {
            SdkState.Token token = token(state, r.param("token"), r.param("uid"));
            String key = phoneKey(r);
            checkSmsCode(state, key, r.param("smsCode"));
            synchronized (state) {
                String owner = state.phoneAccounts.get(key);
                if (owner != null && !owner.equals(token.uid)) {
                    throw new ApiError(20003, "this phone number is bound to another account");
                }
                SdkState.Account account = state.accounts.get(token.uid);
                account.phone = key;
                account.loginType = state.getPhoneLoginType();
                state.phoneAccounts.put(key, account.uid);
                return loginBean(state, account, token.token, false);
            }
        });
        api(server, new String[]{"bindThird"}, r -> {
            SdkState.Token token = token(state, r.param("tokenGuest"), r.param("uidGuest"));
            int type = thirdType(r);
            String key = thirdKey(type, r);
            synchronized (state) {
                String owner = state.thirdAccounts.get(key);
                if (owner != null && !owner.equals(token.uid)) {
                    throw new ApiError(20003, "this account is bound to another user");
                }
                SdkState.Account account = state.accounts.get(token.uid);
                account.thirdTypes.add(type);
                account.loginType = type;
                takeThirdProfile(account, r);
                state.thirdAccounts.put(key, account.uid);
                return loginBean(state, account, token.token, false);
            }
        });
        api(server, new String[]{"recoverUser"}, r -> {
            SdkState.Account account = account(state, r.param("uid"));
            if (account.deletedAt == 0) {
                throw new ApiError(20006, "the account is not deleted");
            }
            account.deletedAt = 0;
            return loginBean(state, account, state.newToken(account, ndid(r)).token, false);
        });
        api(server, new String[]{"deleteWithoutRecover"}, r -> {
            SdkState.Token token = token(state, r.param("token"), r.param("uid"));
            synchronized (state) {
                state.accounts.remove(token.uid);
                state.tokens.values().removeIf(t -> t.uid.equals(token.uid));
                state.thirdAccounts.values().removeIf(token.uid::equals);
                state.phoneAccounts.values().removeIf(token.uid::equals);
                state.inheritCodes.values().removeIf(token.uid::equals);
                state.pushRegistrations.remove(token.uid);
            }
            return map("uid", token.uid);
        });
        api(server, new String[]{"registerPush", "registerPwrdPush"}, r -> {
            if (r.param("pushToken").isEmpty()) {
                throw new ApiError(10002, "pushToken is missing");
            }
            if (!r.param("uid").isEmpty()) {
                account(state, r.param("uid"));
            }
            Map<String, String> registration = new LinkedHashMap<>();
            for (String name : new String[]{"pushToken", "gameRoleId", "gameServerId", "openPush"}) {
                registration.put(name, r.param(name));
            }
            state.pushRegistrations.put(r.param("uid"), registration);
            return registration;
        });
        api(server, new String[]{"fetchDevices", "getDevices"}, r -> {
            SdkState.Token token = token(state, r.param("token"), r.param("uid"));
            Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
            synchronized (state.tokens) {
                for (SdkState.Token t : state.tokens.values()) {
                    if (t.uid.equals(token.uid) && !t.ndid.isEmpty()) {
                        Map<String, Object> device = devices.computeIfAbsent(t.ndid, k -> map("ndid", k, "loginCount", 0));
                        device.put("lastLoginTime", t.createTime);
                        device.put("loginCount", (Integer) device.get("loginCount") + 1);
                        device.put("current", t.token.equals(token.token) ? 1 : 0);
                    }
                }
            }
            return map("devices", new ArrayList<>(devices.values()));
        });
        api(server, new String[]{"deleteDevice"}, r -> {
            SdkState.Token token = token(state, r.param("token"), r.param("uid"));
            String ndid = r.param("ndid");
            if (ndid.isEmpty() || !state.tokens.values().removeIf(t -> t.uid.equals(token.uid) && t.ndid.equals(ndid))) {
                throw new ApiError(20007, "no such device");
            }
            return map("ndid", ndid);
        });
        api(server, new String[]{"deleteUser"}, r -> {
            SdkState.Token token = token(state, r.param("token"), r.param("uid"));
            SdkState.Account account = state.accounts.get(token.uid);
            account.deletedAt = SdkState.now();
            return map("uid", account.uid, "deleteTime", account.deletedAt);
        });
        api(server, new String[]{"fetchEventLog", "eventLogGet"}, r -> {
            SdkState.Token token = token(state, r.param("token"), r.param("uid"));
            Set<String> logged = new HashSet<>();
            try {
                JsonParser.parseString(r.param("eventsLogged").isEmpty() ? "[]" : r.param("eventsLogged"))
                        .getAsJsonArray().forEach(e -> logged.add(e.getAsString()));
            } catch (RuntimeException e) {
                throw new ApiError(10002, "eventsLogged is not a JSON array of names");
            }
            List<Map<String, Object>> unlogged = new ArrayList<>();
            for (Map<String, Object> event : state.accounts.get(token.uid).serverEvents) {
                if (!logged.contains(String.valueOf(event.get("eventName")))) {
                    unlogged.add(event);
                }
            }
            return map("eventsUnLogged", unlogged);
        });
        api(server, new String[]{"createInheritCode", "inheritCodeCreate"}, r -> {
            SdkState.Token token = token(state, r.param("token"), r.param("uid"));
            synchronized (state) {
                SdkState.Account account = state.accounts.get(token.uid);
                String code = r.param("inheritCode");
                if (code.isEmpty()) {
                    code = state.randomHex(4).toUpperCase();
                } else if (state.inheritCodes.containsKey(code) && !account.uid.equals(state.inheritCodes.get(code))) {
                    throw new ApiError(20005, "this inherit code is taken");
                }
                state.inheritCodes.values().removeIf(account.uid::equals);
                state.inheritCodes.put(code, account.uid);
                account.inheritCode = code;
                return map("uid", account.uid, "inheritCode", code);
            }
        });
        api(server, new String[]{"inheritCodeLogin"}, r -> {
            synchronized (state) {
                String code = r.param("inheritCode");
                String uid = state.inheritCodes.get(code);
                if (code.isEmpty() || uid == null || !uid.equals(r.param("uid"))) {
                    throw new ApiError(20005, "uid or inherit code is wrong");
                }
                SdkState.Account account = state.accounts.get(uid);
                state.inheritCodes.remove(code);
                account.inheritCode = "";
                return loginBean(state, account, state.newToken(account, ndid(r)).token, false);
            }
        });
        api(server, new String[]{"fetchTokenList", "getTokenList"}, r -> {
            String ndid = r.param("ndid");
            Map<String, SdkState.Token> latest = new LinkedHashMap<>();
            synchronized (state.tokens) {
                for (SdkState.Token t : state.tokens.values()) {
                    if (!ndid.isEmpty() && t.ndid.equals(ndid)) {
                        latest.put(t.uid, t);
                    }
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (SdkState.Token t : latest.values()) {
                SdkState.Account account = state.accounts.get(t.uid);
                if (account == null || account.deletedAt != 0) {
                    continue;
                }
                list.add(map("uid", Long.parseLong(account.uid), "token", t.token, "username", account.username,
                        "avatar", account.avatar, "lastLoginTime", account.lastLoginTime,
                        "loginCount", account.loginCount, "loginType", account.loginType));
            }
            return map("tokens", list);
        });
        api(server, new String[]{"deleteToken", "deleteTokenAsync", "tokenDelete"}, r -> {
            SdkState.Token token = token(state, r.param("token"), r.param("uid"));
            state.tokens.remove(token.token);
            return map("uid", token.uid);
        });
        api(server, new String[]{"createOrder"}, r -> createOrder(state, r, "google"));
        api(server, new String[]{"oneStoreCreateOrder"}, r -> createOrder(state, r, "onestore"));
        api(server, new String[]{"createHuaweiOrder", "huaweiCreateOrder"}, r -> createOrder(state, r, "huawei"));
        api(server, new String[]{"confirmOrder"}, r -> {
            token(state, r.param("token"), r.param("uid"));
            synchronized (state) {
                SdkState.Order order = state.orders.get(r.param("gatewayOrderId"));
                if (order == null || !order.uid.equals(r.param("uid"))) {
                    throw new ApiError(30001, "no such order");
                }
                boolean first = !"confirmed".equals(order.status);
                order.status = "confirmed";
                order.receipt = r.param("receiptAndroid");
                order.params.put("payType", r.param("payType"));
                order.params.put("receiptSignatureAndroid", r.param("receiptSignatureAndroid"));
                SdkState.Account account = state.accounts.get(order.uid);
                if (first && account != null && account.serverEvents.stream()
                        .noneMatch(e -> "first_purchase".equals(e.get("eventName")))) {
                    Map<String, String> value = new LinkedHashMap<>();
                    value.put("gatewayOrderId", order.id);
                    value.put("amount", order.params.get("orderAmount"));
                    value.put("currency", order.params.get("orderCurrency"));
                    account.serverEvents.add(map("eventName", "first_purchase", "eventValue", value,
                            "eventValueForRecord", value));
                }
                int flag = first ? 1 : 0;
                return map("firstConfirm", flag,
                        "addAfLog", flag, "afLogAmount", order.params.get("orderAmount"),
                        "afLogCurrency", order.params.get("orderCurrency"),
                        "addFacebookLog", flag, "facebookLogAmount", order.params.get("orderAmount"),
                        "facebookLogCurrency", order.params.get("orderCurrency"));
            }
        });
        api(server, new String[]{"submitHuaweiOrder", "huaweiSubmitOrder"}, r -> {
            synchronized (state) {
                String id = r.param("orderId");
                if (id.isEmpty() && !r.param("inAppPurchaseData").isEmpty()) {
                    // A restore sends no order id: the purchase carries it in its developer payload.
                    String payload = JsonParser.parseString(r.param("inAppPurchaseData")).getAsJsonObject()
                            .get("developerPayload").getAsString();
                    id = JsonParser.parseString(payload).getAsJsonObject().get("orderId").getAsString();
                }
                SdkState.Order order = state.orders.get(id);
                if (order == null) {
                    for (SdkState.Order o : state.orders.values()) {
                        if ("huawei".equals(o.channel) && id.equals(o.params.get("gameOrderId"))) {
                            order = o;
                        }
                    }
                }
                if (id.isEmpty() || order == null) {
                    throw new ApiError(30001, "no such order");
                }
                if (r.param("inAppPurchaseData").isEmpty()) {
                    throw new ApiError(10002, "inAppPurchaseData is missing");
                }
                order.status = "submitted";
                order.receipt = r.param("inAppPurchaseData");
                order.params.put("inAppDataSignature", r.param("inAppDataSignature"));
                return map("gatewayOrderId", order.id, "status", order.status);
            }
        });
        api(server, new String[]{"fetchActivityList", "getActivityList"}, r -> {
            SdkState.Token token = token(state, r.param("token"), r.param("uid"));
            String query = "?uid=" + enc(token.uid) + "&serverId=" + enc(r.param("gameServerId"))
                    + "&roleId=" + enc(r.param("gameRoleId")) + "&level=" + enc(r.param("gameRoleLevel"))
                    + "&appId=" + enc(r.param("appId"));
            String type = r.param("gameRoleVipLevel");
            List<Map<String, Object>> activities = new ArrayList<>();
            activities.add(map("activityType", type, "name", type.isEmpty() ? "activity" : type,
                    "templateUrl", server.baseUrl() + "/pages/activity.html" + query + "&type=" + enc(type)));
            activities.add(map("activityType", "survey", "name", "survey",
                    "templateUrl", server.baseUrl() + "/pages/survey.html" + query));
            return map("activities", activities);
        });
        api(server, new String[]{"fetchIpLocation", "getIpLocationData"}, r -> {
            boolean local = r.remote.startsWith("127.") || r.remote.equals("0:0:0:0:0:0:0:1") || r.remote.startsWith("10.")
                    || r.remote.startsWith("192.168.");
            return map("ip", r.remote, "country", local ? "" : "ZZ", "region", "", "city", local ? "localhost" : "");
        });
        api(server, new String[]{"getObbFiles"}, r -> {
            // key is the package name (ObbDownLoadClient); files are added with SdkState.addObbFile.
            String packageName = r.param("key");
            List<Map<String, Object>> list = new ArrayList<>();
            List<SdkState.StoredFile> files = state.obbFiles.getOrDefault(packageName, Collections.emptyList());
            synchronized (files) {
                for (SdkState.StoredFile f : files) {
                    list.add(map("fileName", f.name, "fileSize", (long) f.bytes.length, "fileUrl",
                            server.baseUrl() + "/obb/download/" + enc(packageName) + "/" + enc(f.name)));
                }
            }
            return map("files", list);
        });
        ServiceEndpoints.install(server);
    }

    /** Registers the account call under each name, with the sign check and the envelope. */
    private static void api(StandInServer server, String[] names, Call call) {
        StandInServer.Route route = r -> {
            Object result;
            try {
                if (!sign(r.params, server.state.getGameKey()).equals(r.param("sign"))) {
                    throw new ApiError(10001, "sign error");
                }
                result = call.handle(r);
            } catch (ApiError e) {
                return StandInServer.json(GSON.toJson(envelope(e.code, e.getMessage(), "TOAST", null)));
            }
            return StandInServer.json(GSON.toJson(envelope(0, "", "", result == null ? map() : result)));
        };
        for (String name : names) {
            server.route("/sdk/" + name, route);
        }
    }

    static Map<String, Object> envelope(int code, String message, String messageType, Object result) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("messageType", messageType);
        body.put("result", result);
        return body;
    }

    /** MD5 (lowercase hex) of the values ordered by name, "sign" left out, then the key. */
    static String sign(Map<String, String> params, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                text.append(e.getValue() == null ? "" : e.getValue());
            }
        }
        return md5(text.append(key).toString());
    }

    /** The config answer; every domain in it is this server. */
    private static Map<String, Object> config(StandInServer server) {
        SdkState state = server.state;
        String base = server.baseUrl();
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("domains", Collections.singletonList(base));
        config.put("activityProHosts", Collections.singletonList(base));
        config.put("languages", Arrays.asList("en", "de", "fr", "es", "pt"));
        config.put("languageDefault", "en");
        config.put("urlHelp", base + "/pages/help.html");
        config.put("urlProtocol", base + "/pages/protocol.html");
        config.put("urlPrivacy", base + "/pages/privacy.html");
        config.put("googleTranslateKey", translateKey(state));
        config.put("kgLog", state.getKgLog());
        config.put("kgPrivacy", state.getKgPrivacy());
        config.put("privacyType", state.getPrivacyType());
        config.put("networkTimeout", 10);
        config.put("aiHelpConfig", state.isAiHelpConfigured() ? map("appId", "aihelp-" + md5(state.getGameKey()).substring(0, 8),
                "appSecret", md5("aihelp" + state.getGameKey()), "domain", base, "showVip", "0") : null);
        config.put("loginTypes", state.getLoginTypes());
        config.put("privacyContent", map("content", "Please read the privacy policy: " + base + "/pages/privacy.html"));
        config.put("pushContract", map("content", "Notifications are sent with your agreement only."));
        config.put("adidFacebook", state.getFacebookAppId());
        config.put("appsFlyerConfig", map("devKey", state.getAfDevKey()));
        config.put("kgRoleLoginLog", state.getKgRoleLoginLog());
        config.put("roleLoginLogInterval", state.getRoleLoginLogInterval());
        config.put("timestamp", SdkState.now());
        return config;
    }

    /** The translation key the config hands out and the translate endpoint accepts. */
    static String translateKey(SdkState state) {
        return "tk-" + md5("translate" + state.getGameKey()).substring(0, 16);
    }

    private static Map<String, Object> countryCodes(SdkState state) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] pair : state.getCountryCodes()) {
            list.add(map("country", pair[0], "countryCode", pair[1]));
        }
        return map("countryCodes", list);
    }

    private static Map<String, Object> createOrder(SdkState state, StandInServer.Request r, String channel) throws ApiError {
        SdkState.Token token = token(state, r.param("token"), r.param("uid"));
        for (String name : new String[]{"gameOrderId", "productId"}) {
            if (r.param(name).isEmpty()) {
                throw new ApiError(10002, name + " is missing");
            }
        }
        Map<String, String> params = new LinkedHashMap<>(r.params);
        params.remove("sign");
        SdkState.Order order = new SdkState.Order(state.newOrderId("GW"), channel, token.uid, params, SdkState.now());
        state.orders.put(order.id, order);
        return map("gatewayOrderId", order.id);
    }

    /** The token, which must be live and, when uid is given, belong to it. */
    private static SdkState.Token token(SdkState state, String token, String uid) throws ApiError {
        SdkState.Token t = state.tokens.get(token);
        if (token.isEmpty() || t == null || (!uid.isEmpty() && !uid.equals(t.uid)) || !state.accounts.containsKey(t.uid)) {
            throw new ApiError(20001, "token invalid, please log in again");
        }
        return t;
    }

    private static SdkState.Account account(SdkState state, String uid) throws ApiError {
        SdkState.Account account = state.accounts.get(uid);
        if (account == null) {
            throw new ApiError(20002, "no such account");
        }
        return account;
    }

    private static Map<String, Object> loginBean(SdkState state, SdkState.Account account, String token, boolean created) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("uid", account.uid);
        bean.put("token", token);
        bean.put("username", account.username);
        bean.put("avatar", account.avatar);
        bean.put("loginType", account.loginType);
        bean.put("inheritCode", account.inheritCode);
        List<Map<String, Object>> thirdUsers = new ArrayList<>();
        for (int type : account.thirdTypes) {
            thirdUsers.add(map("thirdType", type));
        }
        bean.put("thirdUsers", thirdUsers);
        bean.put("clientDeleted", account.deletedAt != 0 ? 1 : 0);
        bean.put("recoverExpireMessage", account.deletedAt == 0 ? ""
                : "The account was deleted; it can be recovered until "
                + new java.util.Date((account.deletedAt + 15 * 24 * 3600L) * 1000L) + ".");
        bean.put("useOpenBindLogic", state.getUseOpenBindLogic());
        bean.put("isNewCreate", created ? 1 : 0);
        bean.put("exist", 1);
        bean.put("createTime", account.createTime);
        return bean;
    }

    private static int thirdType(StandInServer.Request r) throws ApiError {
        try {
            int type = Integer.parseInt(r.param("thirdType"));
            if (r.param("thirdId").isEmpty()) {
                throw new ApiError(10002, "thirdId is missing");
            }
            return type;
        } catch (NumberFormatException e) {
            throw new ApiError(10002, "thirdType is missing");
        }
    }

    private static String thirdKey(int type, StandInServer.Request r) {
        return type + ":" + r.param("thirdId");
    }

    private static void takeThirdProfile(SdkState.Account account, StandInServer.Request r) {
        if (!r.param("thirdUsername").isEmpty()) {
            account.username = r.param("thirdUsername");
        }
        if (!r.param("thirdAvatar").isEmpty()) {
            account.avatar = r.param("thirdAvatar");
        }
    }

    private static String phoneKey(StandInServer.Request r) throws ApiError {
        if (r.param("phoneNumber").isEmpty() || r.param("countryCode").isEmpty()) {
            throw new ApiError(10002, "phone number or country code is missing");
        }
        return r.param("countryCode") + ":" + r.param("phoneNumber");
    }

    private static void checkSmsCode(SdkState state, String key, String code) throws ApiError {
        if (code.isEmpty() || !code.equals(state.smsCodes.get(key))) {
            throw new ApiError(20004, "wrong verification code");
        }
        state.smsCodes.remove(key);
    }

    private static String maskPhone(String phone) {
        return phone.length() <= 4 ? phone : "****" + phone.substring(phone.length() - 4);
    }

    /** The device a request names (param or header "ndid"), else "". */
    private static String ndid(StandInServer.Request r) {
        return r.param("ndid").isEmpty() ? r.header("ndid") : r.param("ndid");
    }

    static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** An ordered map from name, value pairs. */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }
}
