/*
 * Holds the current account's id, token, name, avatar, type strings, inherit code and bound
 * third-party entries; AccountBinder reads the uid and token of the session's instance to start a
 * bind. clone copies the third-user list and each entry, so a copy's entries can change without
 * touching the original, while the strings are shared, which needs no copying since String is
 * immutable.
 */
package com.tortatix.pwrdsdk_lib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录的用户信息
 */
public class UserInfo implements Cloneable {
    private String uid;
    private String token;
    private String name;
    private String avatar;
    /**
     * 登录类型，"0" 为游客
     */
    private String type;
    private String thirdType;
    private String inheritCode;
    private List<ThirdUser> thirdUsers;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThirdType() {
        return thirdType;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public void setInheritCode(String inheritCode) {
        this.inheritCode = inheritCode;
    }

    public List<ThirdUser> getThirdUsers() {
        return thirdUsers;
    }

    /**
     * Stores the given list as is; clone is the shown way to get an independent list.
     */
    public void setThirdUsers(List<ThirdUser> thirdUsers) {
        this.thirdUsers = thirdUsers;
    }

    /**
     * The third-party list and its entries are copied too, so changing the copy's entries leaves
     * this object's entries as they were.
     */
    @Override
    public UserInfo clone() throws CloneNotSupportedException {
        // super.clone copies every field's reference, thirdUsers included, so without the steps
        // below the copy and the original would share one list.
        UserInfo copy = (UserInfo) super.clone();
        // A null list stays null in the copy.
        if (thirdUsers != null) {
            // Sized to the source list; entries keep their order.
            copy.thirdUsers = new ArrayList<>(thirdUsers.size());
            for (ThirdUser thirdUser : thirdUsers) {
                // ThirdUser.clone is shallow, which is enough because its only field is an
                // immutable String; a null entry throws NullPointerException here.
                copy.thirdUsers.add(thirdUser.clone());
            }
        }
        return copy;
    }

    /**
     * 绑定的第三方账号
     */
    public static class ThirdUser implements Cloneable {
        /**
         * 第三方登录类型
         */
        private String thirdType;

        public String getThirdType() {
            return thirdType;
        }

        public void setThirdType(String thirdType) {
            this.thirdType = thirdType;
        }

        @Override
        public ThirdUser clone() throws CloneNotSupportedException {
            // Public and returning ThirdUser so UserInfo.clone can call it directly;
            // CloneNotSupportedException cannot occur because the class implements Cloneable.
            return (ThirdUser) super.clone();
        }
    }
}
