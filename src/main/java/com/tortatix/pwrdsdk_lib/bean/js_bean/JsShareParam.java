/*
 * Share request from a page, with the target address, a numeric platform type, the message type
 * and an image address; ints the page leaves out stay 0 and strings stay null.
 */
package com.tortatix.pwrdsdk_lib.bean.js_bean;

/**
 * 分享参数
 */
public class JsShareParam {
    private String webPageURL;
    private int platformType;
    /**
     * 1 分享图片，其他为分享链接
     */
    private int messageType;
    private String imageURL;

    public String getWebPageURL() {
        return webPageURL;
    }

    public int getPlatformType() {
        return platformType;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getImageURL() {
        return imageURL;
    }
}
