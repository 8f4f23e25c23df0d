/*
 * Checks that a LoginBean parsed by Gson from server-style JSON keeps every field after a trip
 * through a Parcel inside a Bundle, stored under the key bind_hint_loginbean. The test writes the
 * Bundle to a Parcel, rewinds and reads it back, then compares each field, including the nested
 * thirdUsers list and the long createTime.
 */
package com.tortatix.pwrdsdk_lib.bean;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginBeanTest {

    @Test
    public void serverBeanSurvivesTheBundleThatCarriesItToTheBindHintScreen() {
        String json = "{\"uid\":\"1001\",\"token\":\"tk\",\"username\":\"Ann\",\"avatar\":\"a.png\","
                + "\"loginType\":0,\"inheritCode\":\"IC\",\"thirdUsers\":[{\"thirdType\":2}],"
                + "\"clientDeleted\":0,\"recoverExpireMessage\":\"m\",\"useOpenBindLogic\":1,"
                + "\"isNewCreate\":1,\"exist\":1,\"createTime\":1700000000}";
        // Gson fills the fields from their JSON names, so a wrong value after the trip points to
        // the Parcelable write or read.
        LoginBean bean = new Gson().fromJson(json, LoginBean.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bind_hint_loginbean", bean);

        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Rewinds to the start; reading from the write position would find no data.
        parcel.setDataPosition(0);
        Bundle read = Bundle.CREATOR.createFromParcel(parcel);
        // The read Bundle keeps its own copy of the data, so the source parcel is recycled before
        // the lookup.
        parcel.recycle();
        // Set before getParcelable so the Bundle can load LoginBean's class when it unparcels its
        // contents.
        read.setClassLoader(LoginBean.class.getClassLoader());
        LoginBean copy = read.getParcelable("bind_hint_loginbean");

        assertEquals("1001", copy.getUid());
        assertEquals("tk", copy.getToken());
        assertEquals("Ann", copy.getUsername());
        assertEquals("a.png", copy.getAvatar());
        assertEquals(0, copy.getLoginType());
        assertEquals("IC", copy.getInheritCode());
        assertEquals(1, copy.getThirdUsers().size());
        assertEquals(2, copy.getThirdUsers().get(0).getThirdType());
        assertEquals(0, copy.getClientDeleted());
        assertEquals("m", copy.getRecoverExpireMessage());
        assertEquals(1, copy.getUseOpenBindLogic());
        assertEquals(1, copy.getIsNewCreate());
        assertEquals(1, copy.getExist());
        // The L suffix matches the long getter, so the long overload of assertEquals is used.
        assertEquals(1700000000L, copy.getCreateTime());
    }
}
