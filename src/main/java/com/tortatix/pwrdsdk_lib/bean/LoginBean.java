/*
 * Account data that can be read through getters and passed between Android components as a
 * Parcelable. The parcel constructor reads values in exactly the order writeToParcel writes them,
 * and the nested ThirdUser list goes out through writeTypedList and comes back through
 * ThirdUser.CREATOR. Int markers read 0 and strings null when the source leaves them out.
 */
package com.tortatix.pwrdsdk_lib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 登录、绑定等接口返回的账号信息
 */
public class LoginBean implements Parcelable {
    private String uid;
    private String token;
    private String username;
    private String avatar;
    private int loginType;
    private String inheritCode;
    private List<ThirdUser> thirdUsers;
    private int clientDeleted;
    private String recoverExpireMessage;
    private int useOpenBindLogic;
    private int isNewCreate;
    private int exist;
    /**
     * 账号创建时间，单位秒
     */
    private long createTime;

    public LoginBean() {
    }

    /**
     * The reads must mirror writeToParcel one for one: thirteen values in the same order and of
     * the same types. A field added in one place but not at the same position in the other makes
     * every later value come from the wrong bytes.
     */
    protected LoginBean(Parcel in) {
        uid = in.readString();
        token = in.readString();
        username = in.readString();
        avatar = in.readString();
        loginType = in.readInt();
        inheritCode = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null, so a bean without
        // third users stays null after the round trip rather than becoming an empty list.
        thirdUsers = in.createTypedArrayList(ThirdUser.CREATOR);
        clientDeleted = in.readInt();
        recoverExpireMessage = in.readString();
        useOpenBindLogic = in.readInt();
        isNewCreate = in.readInt();
        exist = in.readInt();
        createTime = in.readLong();
    }

    /**
     * writeTypedList first writes a count and then writes each ThirdUser through its own
     * writeToParcel, which is what ThirdUser.CREATOR reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(token);
        dest.writeString(username);
        dest.writeString(avatar);
        dest.writeInt(loginType);
        dest.writeString(inheritCode);
        dest.writeTypedList(thirdUsers);
        dest.writeInt(clientDeleted);
        dest.writeString(recoverExpireMessage);
        dest.writeInt(useOpenBindLogic);
        dest.writeInt(isNewCreate);
        dest.writeInt(exist);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Required by the Parcelable contract: createFromParcel delegates to the parcel constructor,
     * and newArray only allocates an empty array of the given size.
     */
    public static final Creator<LoginBean> CREATOR = new Creator<LoginBean>() {
        @Override
        public LoginBean createFromParcel(Parcel in) {
            return new LoginBean(in);
        }

        @Override
        public LoginBean[] newArray(int size) {
            return new LoginBean[size];
        }
    };

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getInheritCode() {
        return inheritCode;
    }

    public List<ThirdUser> getThirdUsers() {
        return thirdUsers;
    }

    /**
     * clientDeleted, useOpenBindLogic, isNewCreate and exist are int markers that read 0 when
     * unset, so an absent value and a 0 from the source look the same.
     */
    public int getClientDeleted() {
        return clientDeleted;
    }

    public String getRecoverExpireMessage() {
        return recoverExpireMessage;
    }

    public int getUseOpenBindLogic() {
        return useOpenBindLogic;
    }

    public int getIsNewCreate() {
        return isNewCreate;
    }

    public int getExist() {
        return exist;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * The token is left out, since this text goes to the log.
     */
    @Override
    public String toString() {
        // Besides the token, avatar, inheritCode and recoverExpireMessage are left out; thirdUsers
        // prints through each ThirdUser.toString, so the list shows only the third types.
        return "LoginBean{uid='" + uid + '\''
                + ", username='" + username + '\''
                + ", loginType=" + loginType
                + ", thirdUsers=" + thirdUsers
                + ", clientDeleted=" + clientDeleted
                + ", useOpenBindLogic=" + useOpenBindLogic
                + ", isNewCreate=" + isNewCreate
                + ", exist=" + exist
                + ", createTime=" + createTime + '}';
    }

    /**
     * 账号绑定的第三方账号
     */
    public static class ThirdUser implements Parcelable {
        private int thirdType;

        public ThirdUser() {
        }

        /**
         * ThirdUser parcels a single int, so this constructor and writeToParcel stay in step; a
         * new field must be added to both at the same position.
         */
        protected ThirdUser(Parcel in) {
            thirdType = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(thirdType);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * LoginBean's parcel constructor passes this to createTypedArrayList to rebuild each list
         * entry.
         */
        public static final Creator<ThirdUser> CREATOR = new Creator<ThirdUser>() {
            @Override
            public ThirdUser createFromParcel(Parcel in) {
                return new ThirdUser(in);
            }

            @Override
            public ThirdUser[] newArray(int size) {
                return new ThirdUser[size];
            }
        };

        /**
         * An int here, while UserInfo.ThirdUser keeps its third type as a String, so moving a
         * value between them needs a conversion.
         */
        public int getThirdType() {
            return thirdType;
        }

        @Override
        public String toString() {
            return "ThirdUser{thirdType=" + thirdType + '}';
        }
    }
}
