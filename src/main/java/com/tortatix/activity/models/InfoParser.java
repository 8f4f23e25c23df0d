package com.tortatix.activity.models;

import org.json.JSONObject;

/**
 * Parses a page message into the model of its funcname. Text that is not a JSON object gives a
 * BaseInfo with no funcname.
 */
public class InfoParser {

    public static BaseInfo parse(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (Exception e) {
            return new BaseInfo(json, new JSONObject());
        }
        switch (object.optString("funcname")) {
            case "ajax":
                return new AjaxInfo(json, object);
            case "share":
                return new ShareInfo(json, object);
            case "custom":
                return new CustomInfo(json, object);
            case "log":
                return new LogInfo(json, object);
            case "database":
                return new DatabaseInfo(json, object);
            case "safariOpen":
                return new SafariInfo(json, object);
            case "uploadImg":
            case "uploadImgPicker":
            case "imgPicker":
                return new UploadParams(json, object);
            default:
                return new BaseInfo(json, object);
        }
    }
}
