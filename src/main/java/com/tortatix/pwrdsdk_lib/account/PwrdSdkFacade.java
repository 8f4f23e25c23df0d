/*
 * Static entry points the game calls into the SDK, most of them gated by CallGuard.shouldBlock
 * with a call name and by SdkConfigChecker.checkGameInitialized, then recording an event through
 * GameRecord and handing off to a platform helper, a request in LibApiRequests or a manager.
 * Shared state lives in the SdkSessionState singleton: init stores the login and logout callbacks,
 * and later calls read the logged-in UserInfo, the GameInfo, the translate key, cached languages
 * and a busy marker for activity details. init has to run first, since most methods return early,
 * with no callback, when the initialized check fails. Network replies come back through observers
 * that forward results to the game's callbacks, mostly on the main thread.
 */
package com.tortatix.pwrdsdk_lib.account;

import sdk.base.lib.net.observer.TypedResponseObserver;
import sdk.base.lib.res.ConfigUtils;
import sdk.base.lib.util.CallGuard;
import sdk.base.lib.util.ExtraJsonCodec;
import sdk.base.lib.util.Logger;
import sdk.base.lib.util.SpHelper;
import sdk.base.lib.util.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.appsflyer.AppsFlyerLib;
import com.tortatix.activity.ActivityConfig;
import com.tortatix.pwrdsdk_base.exception.AppUninstallException;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.bean.ActivityBean;
import com.tortatix.pwrdsdk_lib.bean.ActivityListBean;
import com.tortatix.pwrdsdk_lib.bean.GameInfo;
import com.tortatix.pwrdsdk_lib.bean.GetConfigBean;
import com.tortatix.pwrdsdk_lib.bean.IpLocationResult;
import com.tortatix.pwrdsdk_lib.bean.RoleInfo;
import com.tortatix.pwrdsdk_lib.bean.TranslateBean;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.callback.ActivityDetailCallbackProxy;
import com.tortatix.pwrdsdk_lib.callback.LoginCallbackProxy;
import com.tortatix.pwrdsdk_lib.pay.GatewayPayType;
import com.tortatix.pwrdsdk_lib.core.FileCache;
import com.tortatix.pwrdsdk_lib.core.SdkSessionState;
import com.tortatix.pwrdsdk_lib.jsbridge.ActivitySdkManager;
import com.tortatix.pwrdsdk_lib.cafe.NaverCafeManager;
import com.tortatix.pwrdsdk_lib.obb.ObbFileManager;
import com.tortatix.pwrdsdk_lib.moudle.permission.PermissionManager;
import com.tortatix.pwrdsdk_lib.moudle.record.GameRecord;
import com.tortatix.pwrdsdk_lib.net.LibApiRequests;
import com.tortatix.pwrdsdk_lib.net.observer.GameLogoutObserver;
import com.tortatix.pwrdsdk_lib.net.observer.GetConfigObserver;
import com.tortatix.pwrdsdk_lib.net.observer.base.GameObserver;
import com.tortatix.pwrdsdk_lib.aihelp.AIHelpPlatform;
import com.tortatix.pwrdsdk_lib.aihelp.NotificationAssistPlatform;
import com.tortatix.pwrdsdk_lib.aihelp.PayAssistPlatform;
import com.tortatix.pwrdsdk_lib.aihelp.SdkInitializer;
import com.tortatix.pwrdsdk_lib.utils.ConvertUtil;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtil;
import com.tortatix.pwrdsdk_lib.utils.FileCacheUtil;
import com.tortatix.pwrdsdk_lib.utils.LanguageUtil;
import com.tortatix.pwrdsdk_lib.utils.PreconditionCheck;
import com.tortatix.pwrdsdk_lib.utils.SdkConfigChecker;
import com.tortatix.pwrdsdk_share.ShareListener;
import com.tortatix.pwrdsdk_share.ThirdShareManager;
import com.tortatix.pwrdsdk_share.factory.ShareObj;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;

import org.json.JSONObject;

/*暴露出来给游戏使用的接口*/
public class PwrdSdkFacade {

	/**
	 * Runs four config checks in order; the first one that fails logs a warning and returns, so
	 * SdkInitializer.init is not reached and the init callback is never called. The login callback
	 * is stored wrapped in LoginCallbackProxy, and both callbacks are stored before
	 * SdkInitializer.init runs.
	 */
	public static void init(Activity activity, IPwrdSdkAPICallback.IPwrdInitCallback callback,
							IPwrdSdkAPICallback.IPwrdLoginCallback loginCallback, IPwrdSdkAPICallback.IPwrdLogoutCallback logoutCallback) {
		if (!SdkConfigChecker.checkAppTheme(activity)) {
			Logger.warn("---BusinessPlatform---game's theme is error!");
			return;
		}
		if (!SdkConfigChecker.checkFacebookProvider(activity)) {
			Logger.warn("---BusinessPlatform---game's fb provider is error!");
			return;
		}
		if (!SdkConfigChecker.checkConfigKeys(activity)) {
			Logger.warn("---BusinessPlatform---pwrd_config is error!");
			return;
		}
		if (!SdkConfigChecker.checkGoogleServicesConfig(activity)) {
			Logger.warn("---BusinessPlatform---google_server.json is error!");
			return;
		}
		// Unlike the four checks above, the result of the deep-link check is ignored, so it never
		// stops init.
		SdkConfigChecker.checkDeepLink(activity);
		SdkSessionState.getInstance().setLoginCallback(new LoginCallbackProxy(loginCallback));
		SdkSessionState.getInstance().setLogoutCallback(logoutCallback);
		// Saved under the same preference key that getDeviceIds reads back as "af_id".
		SpHelper.put("preference_param_appsflyer_id",
				AppsFlyerLib.getInstance().getAppsFlyerUID(activity));
		SdkInitializer.init(activity, callback);
	}

	/**
	 * CallGuard runs before the initialized check. With nobody logged in the uid passed on is an
	 * empty string, so the FAQ still opens.
	 */
	public static void openAiHelpFaq(Activity activity, String roleId, String roleName, String serverId, IPwrdSdkAPICallback.IOpenAIHelpCallback callback) {
		if (CallGuard.shouldBlock("openAIHelpFAQS")) {
			return;
		}

		if (!SdkConfigChecker.checkGameInitialized(activity, "openAIHelpFAQS")) {
			return;
		}
		GameRecord.getEventStore().callOpenAIHelpFAQS();
		UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
		AIHelpPlatform.openFaq(activity, userInfo == null ? "" : userInfo.getUid(), roleId, roleName, serverId, callback);
	}

	/**
	 * Before init this returns an empty map rather than null. Afterwards it holds four keys: two
	 * computed from the device, and "adid" and "af_id" read from preferences, which hold whatever
	 * SpHelper returns if nothing was saved.
	 */
	public static Map<String, String> getDeviceIds(Context context) {
		if (!SdkConfigChecker.checkGameInitialized(context, "getDFUniqueIDs")) {
			return new HashMap<>(1);
		}
		Map<String, String> map = new HashMap<>(4);
		map.put("ndid", DeviceInfoUtil.getDeviceId(context));
		map.put("adid", SpHelper.get("preference_param_advertising_id"));
		map.put("af_id", SpHelper.get("preference_param_appsflyer_id"));
		map.put("udid", DeviceInfoUtil.getDfgaUdid(context));
		return map;
	}

	public static void share(final Context context, final ShareObj shareObj, final IPwrdSdkAPICallback.IShareCallback shareCallback) {
		if (CallGuard.shouldBlock("shareOtherPlatforms")) {
			return;
		}

		if (!SdkConfigChecker.checkGameInitialized(context, "shareOtherPlatforms")) {
			return;
		}

		// Invalid share parameters end the call here with no callback to the game.
		if (!PreconditionCheck.checkShareParams(shareObj)) {
			return;
		}
		// The share attempt is recorded before sharing starts, and each listener method below
		// records the result as "cancel", "failed" or "success" after notifying the optional
		// callback.
		GameRecord.getEventStore().recordShareOtherPlatforms(ConvertUtil.toSharePlatformName(shareObj.getSharePlatform()));
		ThirdShareManager.getInstance().share(context, shareObj, new ShareListener() {
			@Override
			public void onShareCancel() {
				if (shareCallback != null) {
					shareCallback.onShareCancel();
				}
				GameRecord.getEventStore().recordShareResult(ConvertUtil.toSharePlatformName(shareObj.getSharePlatform()), "cancel");
			}

			@Override
			public void onShareFailed(Throwable throwable) {
				// A missing target app shows a toast, but only when a tip text exists for that
				// platform; the game still receives onShareFail either way.
				if (throwable instanceof AppUninstallException) {
					if (!TextUtils.isEmpty(ConvertUtil.getAppNotInstalledTip(context, shareObj.getSharePlatform()))) {
						ToastUtil.show(ConvertUtil.getAppNotInstalledTip(context, shareObj.getSharePlatform()));
					}
				}

				if (shareCallback != null) {
					shareCallback.onShareFail();
				}
				GameRecord.getEventStore().recordShareResult(ConvertUtil.toSharePlatformName(shareObj.getSharePlatform()), "failed");
			}

			@Override
			public void onShareSuccess() {
				if (shareCallback != null) {
					shareCallback.onShareSuccess();
				}
				GameRecord.getEventStore().recordShareResult(ConvertUtil.toSharePlatformName(shareObj.getSharePlatform()), "success");
			}
		});
	}

	public static void getProductList(Context context, ArrayList<String> skus, IPwrdSdkAPICallback.IPwrdGetProductsCallback appDetailsCallback) {
		if (CallGuard.shouldBlock("getProductList")) {
			return;
		}

		if (!SdkConfigChecker.checkGameInitialized(context, "getProductList")) {
			return;
		}
		// The Context is cast to Activity, so calling this with a non-Activity Context throws
		// ClassCastException.
		PayAssistPlatform.queryProducts((Activity) context, skus,false,appDetailsCallback);
	}

	public static void addCash(Context context, String productId,String gameOrderId,
							   String roleId,String serverId,String callbackUrl,String extraInfo, IPwrdSdkAPICallback.IPwrdPayCallback payCallback
		,boolean isGameObserver) {
		// Only CallGuard gates payment here; there is no initialized check, and every argument
		// goes unchanged to PayAssistPlatform.pay.
		if (CallGuard.shouldBlock("gameAddCash")) {
			return;
		}
		Logger.debug("---BusinessPlatform---productId :" + productId);
		PayAssistPlatform.pay(context, productId,gameOrderId,
				roleId,serverId,callbackUrl,extraInfo,payCallback,isGameObserver);
	}

	public static void openCommunity(final Context context) {
		if (!SdkConfigChecker.checkGameInitialized(context, "openCommunityByGame")) {
			return;
		}

		UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
		// Requires a logged-in user; without one the call only logs a warning.
		if (userInfo == null) {
			Logger.warn("---BusinessPlatform---openCommunityByGame : userInfo or roleInfo is null !!");
			return;
		}

		NaverCafeManager.start(context);
	}

	/**
	 * A missing role or user ends the call silently, with no callback. callback is dereferenced in
	 * both result paths, so it must be non-null.
	 */
	public static void getActivityList(final Context context, RoleInfo roleInfo, final IPwrdSdkAPICallback.IPwrdGetActivityListCallback callback, final boolean usePopup) {
		if (!SdkConfigChecker.checkGameInitialized(context, "getActivityList")) {
			return;
		}

		if (roleInfo == null) {
			Logger.warn("---BusinessPlatform---getActivityList roleInfo is null");
			return;
		}

		UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
		if (userInfo == null) {
			Logger.warn("---BusinessPlatform---getActivityList userInfo is null");
			return;
		}

		// The request carries the session uid and token together with the role's server, id,
		// level, vip, offline time and extra params.
		LibApiRequests.fetchActivityList(context, userInfo.getUid(), userInfo.getToken(), roleInfo.getServerId(), roleInfo.getRoleId(), roleInfo.getLevel(), roleInfo.getVip(), roleInfo.getOfflineTime(), roleInfo.getParams(), new GameObserver<ActivityListBean>(context) {

			@Override
			protected String setTag() {
				return context.toString();
			}

			@Override
			protected void onError(int errorCode, String msg) {
				if (usePopup) {
					// For errorCode -1 the toast shows a localized hint instead of the server
					// message; other codes show msg. The toast appears only when usePopup is true,
					// while callback.onFail always gets the original code and message.
					String tip = errorCode == -1 ? ConfigUtils.getLocalizedString(context, "global_lib_warm_prompt_hint") : msg;
					ToastUtil.show(tip);
				}
				callback.onFail(errorCode, msg);
			}

			@Override
			protected void onSuccess(ActivityListBean data) {
				// Null data or a null activity list is reported as an empty list, so
				// callback.onSuccess never receives null.
				List<ActivityBean> activityList = new ArrayList<>();
				if (null != data && data.getActivities() != null) {
					callback.onSuccess(data.getActivities());
				} else {
					callback.onSuccess(activityList);
				}
			}
		});
	}

	public static void getActivityDetails(final Activity activity, ActivityConfig.Builder builder, RoleInfo roleInfo, final ActivityBean bean, final IPwrdSdkAPICallback.IPwrdGetActivityDetailCallback callback, final boolean usePopup) {
		if (CallGuard.shouldBlock("getActivityDetails")) {
			return;
		}

		if (!SdkConfigChecker.checkGameInitialized(activity, "getActivityDetails")) {
			return;
		}
		// While this busy marker is set, further calls
		// return here with no callback. It is set before any other work, so a second call made
		// during the list fetch is dropped.
		if (SdkSessionState.getInstance().isActivityDetailsBusy()) {
			return;
		}

		// From here on every early return has to clear the marker again, as the null checks and
		// the empty-list paths below do.
		SdkSessionState.getInstance().setActivityDetailsBusy(true);

		if (SdkSessionState.getInstance().getUserInfo() == null || roleInfo == null) {
			SdkSessionState.getInstance().setActivityDetailsBusy(false);
			Logger.warn("---BusinessPlatform---getActivityDetails : userInfo or roleInfo is null !!");
			return;
		}
		// The role fields are written into the GameInfo object held by the session singleton, so
		// later readers of getGameInfo see this role.
		GameInfo gameInfo = SdkSessionState.getInstance().getGameInfo();
		gameInfo.setRoleId(roleInfo.getRoleId());
		gameInfo.setLevel(roleInfo.getLevel());
		gameInfo.setServerId(roleInfo.getServerId());
		gameInfo.setVip(roleInfo.getVip());
		gameInfo.setOfflineTime(roleInfo.getOfflineTime());
		// The extra params are encoded only when present and non-empty; otherwise any value set by
		// an earlier call stays in GameInfo.
		if (roleInfo.getParams() != null && roleInfo.getParams().size() > 0) {
			String extraInfo = new JSONObject(roleInfo.getParams()).toString();
			gameInfo.setExtraJSONInfo(ExtraJsonCodec.encode(extraInfo));
		}
		// The game callback is kept in the session rather than captured, and the list-failure path
		// below reads it back from there.
		SdkSessionState.getInstance().setActivityDetailCallback(new ActivityDetailCallbackProxy(callback));

		// With no bean given, the activity list is fetched and the first entry is opened; with a
		// bean, its template URL is opened directly.
		if (bean == null) {
			getActivityList(activity, roleInfo, new IPwrdSdkAPICallback.IPwrdGetActivityListCallback() {
				@Override
				public void onFail(int errorCode, String msg) {
					if (SdkSessionState.getInstance().getActivityDetailCallback() != null) {
						SdkSessionState.getInstance().getActivityDetailCallback().onFail(errorCode, msg);
					}
				}

				@Override
				public void onSuccess(List<ActivityBean> activityBeanList) {
					ActivityBean activityBean;

					// An empty list or a first entry without a template URL clears the busy marker
					// and only logs; the game's detail callback is not called.
					if (activityBeanList == null || activityBeanList.size() == 0) {
						Logger.warn("---BusinessPlatform---getActivityDetails: activities is empty!");
						SdkSessionState.getInstance().setActivityDetailsBusy(false);
						return;
					}

					activityBean = activityBeanList.get(0);

					if (activityBean == null || TextUtils.isEmpty(activityBean.getTemplateUrl())) {
						Logger.warn("---BusinessPlatform---getActivityDetails: activity is null or templateUrl is null");
						SdkSessionState.getInstance().setActivityDetailsBusy(false);
						return;
					}
					ActivitySdkManager.openActivity(activity, builder, activityBean.getTemplateUrl(), true);
				}
			}, usePopup);
		} else {
			ActivitySdkManager.openActivity(activity, builder, bean.getTemplateUrl(), true);
		}
	}

	public static void translate(final Activity activity, final String text, final IPwrdSdkAPICallback.IPwrdTranslateCallback callback) {
		if (!SdkConfigChecker.checkGameInitialized(activity, "translateByPwrd")) {
			return;
		}

		// With no translate key yet, the config is fetched and applied first, then the text is
		// translated. applyConfig runs before finishInit. A config failure reaches the
		// caller only as its message.
		if (TextUtils.isEmpty(SdkSessionState.getInstance().getTranslateKey())) {
			LibApiRequests.fetchConfig(activity, true)
					.subscribe(new GetConfigObserver(activity, new GetConfigObserver.GetConfigCallback() {
						@Override
						public void onFail(int errorCode, String msg) {
							// Only the message of a config failure reaches the translate callback;
							// the error code is dropped.
							callback.onFail(msg);
						}

						@Override
						public void onConfigLoaded(GetConfigBean configBean) {
							SdkInitializer.applyConfig(activity, configBean);
							SdkInitializer.finishInit(activity, configBean);
							translateText(activity, text, callback);
						}
					}));
		} else {
			translateText(activity, text, callback);
		}
	}

	/**
	 * The language map is loaded on the io scheduler and observed on the main thread. The
	 * translate request is sent from onNext, so it goes out only after a map has been loaded; a
	 * failed load goes to onError instead.
	 */
	private static void translateText(final Activity activity, final String text, final IPwrdSdkAPICallback.IPwrdTranslateCallback callback) {
		Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
			@Override
			public void subscribe(ObservableEmitter<Map<String, String>> emitter) throws Exception {
				loadTranslations(activity, emitter);
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Map<String, String>>() {
					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(Map<String, String> split) {
						LibApiRequests.translate(activity, text, new TypedResponseObserver<TranslateBean>() {
							@Override
							protected String setTag() {
								return activity.toString();
							}

							@Override
							protected void onFail(String s) {
								callback.onFail(s);
							}

							@Override
							protected void onSuccess(TranslateBean translateBean) {
								Logger.debug("---BusinessPlatform---" + translateBean.toString());
								// The first translation's text is returned; null data or an empty
								// translation list is reported as "unknown error".
								if (translateBean.getData() != null && !translateBean.getData().getTranslations().isEmpty()) {
									callback.onSuccess(translateBean.getData().getTranslations().get(0).getTranslatedText());
								} else {
									callback.onFail("unknown error");
								}
							}
						});
					}

					@Override
					public void onError(Throwable e) {
						Logger.error("---BusinessPlatform---", e);
						callback.onFail("unknown error");
					}

					@Override
					public void onComplete() {
					}
				});
	}

	/**
	 * Emits exactly one map and then completes. The session copy is used first; otherwise the file
	 * cache is read and the result is stored in the session, so later calls skip the file.
	 */
	private static void loadTranslations(Activity activity, ObservableEmitter<Map<String, String>> emitter) throws Exception {
		Map<String, String> translateLanguages = SdkSessionState.getInstance().getTranslateLanguages();
		if (translateLanguages != null) {
			emitter.onNext(translateLanguages);
		} else {
			Map<String, String> map = FileCache.getInstance().loadTranslateLanguage(activity);
			if (map == null) {
				// Thrown inside Observable.create's subscribe, so RxJava delivers it to the
				// observer's onError rather than to the caller.
				throw new Exception("translate_language_json_map is null!");
			}
			SdkSessionState.getInstance().setTranslateLanguages(map);
			emitter.onNext(map);
		}
		emitter.onComplete();
	}

	/**
	 * Uses the same CallGuard, initialized check and empty-uid fallback as openAiHelpFaq, but
	 * opens through AIHelpPlatform.openElva.
	 */
	public static void openAiHelpAlt(Activity activity, String roleId, String roleName, String serverId, IPwrdSdkAPICallback.IOpenAIHelpCallback callback) {
		if (CallGuard.shouldBlock("openAIHelpElva")) {
			return;
		}

		if (!SdkConfigChecker.checkGameInitialized(activity, "openAIHelpElva")) {
			return;
		}
		GameRecord.getEventStore().callOpenAIHelpElva();
		UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
		AIHelpPlatform.openElva(activity, userInfo == null ? "" : userInfo.getUid(), roleId, roleName, serverId, callback);
	}

	public static void getExternalFiles(Activity activity, String cmsKey, IPwrdSdkAPICallback.IPwrdGetExternalFilesCallback callback) {
		// Only the initialized check gates this; cmsKey and callback go unchanged to
		// ObbFileManager.
		if (!SdkConfigChecker.checkGameInitialized(activity, "getExternalFilesStatus")) {
			return;
		}
		GameRecord.getEventStore().getObb();
		ObbFileManager.fetchObbFiles(activity, cmsKey, callback);
	}

	public static void openUrl(Activity activity, ActivityConfig.Builder builder, String url, boolean barState) {
		if (CallGuard.shouldBlock("openUrlByGame")) {
			return;
		}

		if (!SdkConfigChecker.checkGameInitialized(activity, "openUrlByGame")) {
			return;
		}

		if (!url.contains("barStyle") && barState) {
			HttpUrl httpUrl = HttpUrl.parse(url);
			// HttpUrl.parse returns null for URLs it cannot parse, such as non-http schemes, and
			// those are opened unchanged.
			if (httpUrl != null) {
				url = httpUrl.newBuilder()
						.addQueryParameter("barStyle", Base64.encodeToString("{\"barState\":\"1\"}".getBytes(), Base64.DEFAULT))
						.toString();
			}
		}
		// The false passed here differs from the true passed by getActivityDetails for template
		// URLs.
		ActivitySdkManager.openActivity(activity, builder, url, false);
	}

	public static void registerPush(Context context, String roleId, String serverId) {
		// The user is read before the CallGuard check, and this method has no initialized check;
		// without a logged-in user it shows a fixed toast and returns.
		UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();

		if (CallGuard.shouldBlock("registerPwrdPush")) {
			return;
		}

		if (userInfo == null) {
			ToastUtil.show("user not logged in!");
			return;
		}

		// A new RoleInfo holding only role id and server id replaces whatever role the session
		// held.
		RoleInfo roleInfo = new RoleInfo.Builder().setRoleId(roleId).setServerId(serverId).build();
		SdkSessionState.getInstance().setRoleInfo(roleInfo);

		NotificationAssistPlatform.registerPush(context, userInfo.getUid(), roleId, serverId, 1);
	}

	public static void setLanguage(Context context, Locale locale) {
		if (!SdkConfigChecker.checkGameInitialized(context, "setLanguage")) {
			return;
		}
		// Stores the chosen locale as a string in preferences; the session language list is not
		// changed.
		SpHelper.put("preference_param_game_set_language", LanguageUtil.localeToString(locale));
		GameRecord.getEventStore().callSetLanguage();
	}

	/**
	 * Warning: This method can not use before gameInitialize
	 */
	public static List<Locale> getLocalLanguages(Context context) {
		if (!SdkConfigChecker.checkGameInitialized(context, "getLocalLanguages")) {
			return new ArrayList<>(1);
		}
		GameRecord.getEventStore().callGetLocalLanguages();
		List<Locale> localeList = new ArrayList<>();
		// If the session has no languages yet, the result is an empty list and a warning is
		// logged, rather than null.
		if (null != SdkSessionState.getInstance().getLanguages()) {
			for (String lang : SdkSessionState.getInstance().getLanguages()) {
				localeList.add(LanguageUtil.stringToLocale(lang));
			}
		} else {
			Logger.warn("---BusinessPlatform---getLocalLanguages must call after sdk init");
		}
		return localeList;
	}

	public static UserInfo getUserInfo(Context context) {
		if (!SdkConfigChecker.checkGameInitialized(context, "getUserInfo")) {
			return null;
		}
		GameRecord.getEventStore().callGetUserInfo();
		UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
		// Without a logged-in user null is returned, as it is after a failed clone.
		if (userInfo == null) {
			return userInfo;
		}

		UserInfo resultUserInfo = null;
		try {
			resultUserInfo = (UserInfo) userInfo.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			Logger.warn("---BusinessPlatform---getUserInfo cloneNotSupportedException : " + e.getMessage());
		} catch (Exception e) {
			Logger.error("---BusinessPlatform---getUserInfo Exception : ", e);
		}

		if (resultUserInfo == null) {
			return null;
		}
		String accountType = resultUserInfo.getType();
		// Account type "0" becomes "ge" and its name becomes the localized guest label plus the
		// uid, e.g. uid 1234 gives "<guest label> 1234"; any other type becomes "third" with a
		// named third type.
		if (String.valueOf(0).equals(accountType)) {
			resultUserInfo.setType("ge");
			String name = String.format("%s %s",
					ConfigUtils.getLocalizedString(LanguageUtil.applyLocale(context, LanguageUtil.getCurrentLocale(context)), "global_lib_guest"),
					resultUserInfo.getUid()
			);
			resultUserInfo.setName(name);
		} else {
			resultUserInfo.setType("third");
			// The numeric type is read from the session's userInfo because resultUserInfo's type
			// was just overwritten with "third". A type string that is not an integer makes
			// Integer.parseInt throw NumberFormatException.
			resultUserInfo.setThirdType(ConvertUtil.toThirdTypeName(Integer.parseInt(userInfo.getType())));
		}
		// Null third type, avatar and name are returned as empty strings.
		resultUserInfo.setThirdType(resultUserInfo.getThirdType() == null ? "" : resultUserInfo.getThirdType());
		resultUserInfo.setAvatar(resultUserInfo.getAvatar() == null ? "" : resultUserInfo.getAvatar());
		resultUserInfo.setName(resultUserInfo.getName() == null ? "" : resultUserInfo.getName());
		List<UserInfo.ThirdUser> thirdUsers = resultUserInfo.getThirdUsers();
		if (thirdUsers != null && !thirdUsers.isEmpty()) {
			// Each linked account's numeric third type is replaced with its name, using the same
			// conversion as the main account.
			for (UserInfo.ThirdUser thirdUser : thirdUsers) {
				String sdkType = thirdUser.getThirdType();
				thirdUser.setThirdType(ConvertUtil.toThirdTypeName(Integer.parseInt(sdkType)));
			}
		}
		return resultUserInfo;
	}

	public static int getVersionCode(Context context) {
		// Returns whatever GatewayPayType.readGatewayPayType yields; there is no gate or
		// initialized check.
		return GatewayPayType.readGatewayPayType(context);
	}

	public static void logout(Context context) {
		if (CallGuard.shouldBlock("logout")) {
			return;
		}

		if (!SdkConfigChecker.checkGameInitialized(context, "logout")) {
			return;
		}
		// The logout event is recorded even when nobody is logged in; in that case no request is
		// sent and this method calls no callback.
		GameRecord.getEventStore().callLogout();
		UserInfo userInfo = SdkSessionState.getInstance().getUserInfo();
		if (userInfo == null) {
			return;
		}
		// The token and uid of the current user go to the token-delete request, whose reply is
		// handled by GameLogoutObserver.
		LibApiRequests.deleteToken(context, userInfo.getToken(), userInfo.getUid(),
				new GameLogoutObserver(context));
	}

	public static void requestPermissions(Activity activity, boolean showReason, String[] permissions, LinkedHashMap<String, String> description, final IPwrdSdkAPICallback.IPwrdPermissionCallback callback) {

		// No gate or initialized check applies; the denied, denied-without-asking and granted
		// lists reach the game unchanged, so callback must be non-null.
		PermissionManager.request(activity, showReason, permissions, description, new PermissionManager.PermissionCallback() {
			@Override
			public void onPermissionResult(List<String> deniedPermissions, List<String> deniedAndNotAsk, List<String> grantedPermissions) {
				callback.onPermissionResult(deniedPermissions, deniedAndNotAsk, grantedPermissions);
			}
		});
	}


	public static void getUserLocationInfo(Context context, final IPwrdSdkAPICallback.IPwrdGetUserLocationInfoCallback callback) {
		if (!SdkConfigChecker.checkGameInitialized(context, "getUserLocationInfo")) {
			return;
		}

		// The cached location is tried first, and a null cached map is reported as an empty map.
		// If the cache load fails, the location is fetched over the network.
		FileCache.getInstance().loadIpLocationData(context, new FileCacheUtil.LoadCallback<HashMap<String, String>>() {
			@Override
			public void onSuccess(HashMap<String, String> locationInfo) {
				final HashMap<String, String> result = locationInfo == null ? new HashMap<String, String>(1) : locationInfo;
				callback.onFinish(result);
			}

			@Override
			public void onFail(Throwable e) {
				LibApiRequests.fetchIpLocation(context, new GameObserver<IpLocationResult>(context) {
					@Override
					protected void onSuccess(IpLocationResult data) {
						HashMap<String, String> resultMap = ConvertUtil.toLocationMap(data);
						// The system locale's country is put after the conversion, so it replaces
						// any countryCode the converted result held. The callback runs before the
						// map is saved, and the saved map lets a later call be served from the
						// cache.
						resultMap.put("countryCode", LanguageUtil.getSystemLocale().getCountry());
						callback.onFinish(resultMap);
						FileCache.getInstance().saveIpLocationData(context, resultMap);
					}

					@Override
					protected void onError(int errorCode, String msg) {
						// On a network error the game still gets a map, holding only countryCode
						// from the system locale; nothing is cached, so the next call tries the
						// network again.
						HashMap<String, String> resultMap = new HashMap<>();
						resultMap.put("countryCode", LanguageUtil.getSystemLocale().getCountry());
						callback.onFinish(resultMap);
					}

					@Override
					protected String setTag() {
						return context.toString();
					}
				});
			}
		});
	}

}
