/*
 * Holds one user as Gson maps it from a users.get response: each serialized name binds one JSON
 * key to a field, and the getters and toString only read those fields back.
 */
package com.tortatix.pwrdsdk_login.vk;

import com.google.gson.annotations.SerializedName;

/**
 * One element of the users.get "response" array. The photo is the "photo_200" field, the one
 * UserGetRequest asks for.
 */
public class VKUser {
    /**
     * A key missing from the JSON leaves its field at the Java default, 0 for the id and null for
     * the strings.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("first_name")
    private String first_name;
    @SerializedName("last_name")
    private String last_name;
    @SerializedName("photo_200")
    private String photo;

    public int getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getPhoto() {
        return photo;
    }

    @Override
    public String toString() {
        // Labels the photo with its JSON key photo_200 rather than the field name.
        return "VKUser{" +
                "id=" + id +
                ", first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", photo_200='" + photo + '\'' +
                '}';
    }
}
