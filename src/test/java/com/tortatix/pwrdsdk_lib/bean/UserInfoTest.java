/*
 * Checks that UserInfo.clone copies deeply: the copy gets its own thirdUsers list and its own
 * ThirdUser entries. Changing the copy's type, one entry's thirdType, or the list's size leaves
 * the original as it was, while the uid carries over.
 */
package com.tortatix.pwrdsdk_lib.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UserInfoTest {

    @Test
    public void cloneCopiesThirdUsersSoEditingTheCopyLeavesTheOriginal() throws Exception {
        UserInfo.ThirdUser thirdUser = new UserInfo.ThirdUser();
        thirdUser.setThirdType("2");
        List<UserInfo.ThirdUser> thirdUsers = new ArrayList<>();
        thirdUsers.add(thirdUser);
        UserInfo userInfo = new UserInfo();
        userInfo.setUid("1001");
        userInfo.setType("2");
        userInfo.setThirdUsers(thirdUsers);

        UserInfo copy = userInfo.clone();
        copy.setType("third");
        copy.getThirdUsers().get(0).setThirdType("google");
        copy.getThirdUsers().add(new UserInfo.ThirdUser());

        // assertNotSame only proves the list object is new; the size and thirdType checks on the
        // original prove the elements were copied as well.
        assertNotSame(userInfo.getThirdUsers(), copy.getThirdUsers());
        assertEquals("1001", copy.getUid());
        assertEquals("2", userInfo.getType());
        assertEquals(1, userInfo.getThirdUsers().size());
        assertEquals("2", userInfo.getThirdUsers().get(0).getThirdType());
    }
}
