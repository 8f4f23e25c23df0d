package com.tortatix.pwrdsdk_share.factory;

/**
 * Platform codes as the callers pass them: ShareActionProcessor maps the web page's types to 12
 * (scene 1 or 0), 1, 16 and 9, and any other type to 3; SDKService shares to 1, 16 and 9.
 */
public class SharePlatformFactory {

    public static final int FACEBOOK = 1;
    /** The system share sheet: the user picks the app. */
    public static final int SYSTEM = 3;
    public static final int VK = 9;
    public static final int WECHAT = 12;
    public static final int INSTAGRAM = 16;

    static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    static final String VK_PACKAGE = "com.vkontakte.android";

    /**
     * A new platform for the code, or null when the code names none.
     */
    public static SharePlatform create(int platform) {
        switch (platform) {
            case FACEBOOK:
                return new FacebookSharePlatform();
            case SYSTEM:
                return new IntentSharePlatform(null);
            case VK:
                return new IntentSharePlatform(VK_PACKAGE);
            case WECHAT:
                return new WeChatSharePlatform();
            case INSTAGRAM:
                return new IntentSharePlatform(INSTAGRAM_PACKAGE);
            default:
                return null;
        }
    }
}
