/*
 * An immutable share request built through its Builder. Each setter stores one value and returns
 * the builder for chaining, and build copies all of them into final fields. Values never set keep
 * their defaults: platform, type and scene are 0, and the URI and link are null, so an unset type
 * shares the link.
 */
package com.tortatix.pwrdsdk_share.factory;

import android.net.Uri;

/**
 * What to share and where: the platform code (see SharePlatformFactory), the share type (0 a link
 * in webLink, 2 an image at imgUri), and the scene, which only WeChat reads (0 a chat, 1 Moments).
 */
public class ShareObj {

    private final int sharePlatform;
    private final int shareType;
    private final int shareScene;
    private final Uri imgUri;
    private final String webLink;

    /**
     * Copies the builder's values at build time, so later setter calls on the same builder do not
     * change this object.
     */
    private ShareObj(Builder builder) {
        sharePlatform = builder.sharePlatform;
        shareType = builder.shareType;
        shareScene = builder.shareScene;
        imgUri = builder.imgUri;
        webLink = builder.webLink;
    }

    public int getSharePlatform() {
        return sharePlatform;
    }

    public int getShareType() {
        return shareType;
    }

    public int getShareScene() {
        return shareScene;
    }

    public Uri getImgUri() {
        return imgUri;
    }

    public String getWebLink() {
        return webLink;
    }

    /**
     * A builder can be reused: each build makes a new ShareObj from the values set so far.
     */
    public static class Builder {
        private int sharePlatform;
        private int shareType;
        private int shareScene;
        private Uri imgUri;
        private String webLink;

        public Builder setSharePlatform(int sharePlatform) {
            this.sharePlatform = sharePlatform;
            return this;
        }

        public Builder setShareType(int shareType) {
            this.shareType = shareType;
            return this;
        }

        public Builder setShareScene(int shareScene) {
            this.shareScene = shareScene;
            return this;
        }

        public Builder setImgUri(Uri imgUri) {
            this.imgUri = imgUri;
            return this;
        }

        public Builder setWebLink(String webLink) {
            this.webLink = webLink;
            return this;
        }

        public ShareObj build() {
            return new ShareObj(this);
        }
    }
}
