package com.tortatix.activity.models;

import org.json.JSONObject;

/**
 * The image messages "uploadImg" (imagePath given), "uploadImgPicker" (the user picks or takes one)
 * and "imgPicker" (the picked image comes back as Base64): {"url","fieldName","imagePath",
 * "maxWidth","maxHeight","quality","params":object or a=1&b=2,"signKey","appId","clientDataFlag"}.
 */
public class UploadParams extends BaseInfo {

    private final String url;
    private final String fieldName;
    private final String imagePath;
    private final String maxWidth;
    private final String maxHeight;
    private final String quality;
    private final String params;
    private final String signKey;
    private final String appId;
    private final String clientDataFlag;

    UploadParams(String json, JSONObject object) {
        super(json, object);
        url = object.optString("url");
        fieldName = object.optString("fieldName");
        imagePath = object.optString("imagePath");
        maxWidth = object.optString("maxWidth");
        maxHeight = object.optString("maxHeight");
        quality = object.optString("quality");
        params = object.optString("params");
        signKey = object.optString("signKey");
        appId = object.optString("appId");
        clientDataFlag = object.optString("clientDataFlag");
    }

    public String getUrl() {
        return url;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getMaxWidth() {
        return maxWidth;
    }

    public String getMaxHeight() {
        return maxHeight;
    }

    public String getQuality() {
        return quality;
    }

    public String getParams() {
        return params;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getClientDataFlag() {
        return clientDataFlag;
    }
}
