/*
 * A VK API request that asks for one user id together with the photo_200 field and parses the
 * reply into a VKUser. parse reads the "response" JSON array into a list with Gson and returns the
 * entry whose id equals the requested userId.
 */
package com.tortatix.pwrdsdk_login.vk;

import sdk.base.lib.util.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vk.api.sdk.requests.VKRequest;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class UserGetRequest extends VKRequest<VKUser> {

    /**
     * Kept so parse can pick the matching entry out of the returned array.
     */
    private int userId;

    public UserGetRequest(@NotNull String method, int userId) {
        super(method);
        this.userId = userId;
        addParam("user_ids", userId);
        addParam("fields", "photo_200");
        Logger.info(getParams().toString());
    }

    @Override
    public VKUser parse(@NotNull JSONObject r) throws Exception {

        Logger.info("VkUser JSONObject: " + r.toString());
        Logger.info("VkUser JSONObject Response: " + r.getJSONArray("response").toString());

        Gson gson = new Gson();
        List<VKUser> vkUsers = gson.fromJson(r.getJSONArray("response").toString(), new TypeToken<List<VKUser>>() {
        }.getType());

        Logger.info("vkUsers list: " + vkUsers.toString());
        Logger.info("userId " + userId);

        // If no entry matches, an empty VKUser is returned rather than null; if several match, the
        // last one wins.
        VKUser user = new VKUser();

        for (VKUser element:
                vkUsers) {
            if (element.getId() == userId){
                user = element;
            }
        }

        return user;
    }
}
