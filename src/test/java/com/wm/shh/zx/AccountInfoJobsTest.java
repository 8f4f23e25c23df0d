/*
 * Drives the SDK's translation, location and user-info calls through PwrdSdkFacade against the
 * local server that UnityStart brings up, with a fresh game launched before each test and closed
 * after it. Answers come back asynchronously through callbacks that append to a list, so each
 * check first uses waitFor to poll until the expected number of answers has arrived. close also
 * clears the translate URL, which only the translate test sets, so later tests read the default.
 */
package com.wm.shh.zx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.account.LoginApi;
import com.tortatix.pwrdsdk_lib.account.PwrdSdkFacade;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.utils.DomainUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Translation, the user's location and the user's info, from the start. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoJobsTest {

    private UnityStart game;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void launch() throws Exception {
        game = UnityStart.launch();
    }

    @After
    public void close() {
        // setTranslateUrl is a static call, so without this reset the URL of this test's server
        // would still be set when the next test class runs.
        DomainUtils.setTranslateUrl(null);
        game.close();
    }

    @Test
    public void translateAnswersTheTranslationOrTheServersError() {
        // The translate path is appended to the server's base URL so the SDK's request reaches the
        // server's translate route.
        DomainUtils.setTranslateUrl(game.server.baseUrl() + "/language/translate/v2");
        IPwrdSdkAPICallback.IPwrdTranslateCallback callback = new IPwrdSdkAPICallback.IPwrdTranslateCallback() {
            @Override
            public void onSuccess(String text) {
                heard.add("translated " + text);
            }

            @Override
            public void onFail(String msg) {
                heard.add("failed " + msg);
            }
        };
        PwrdSdkFacade.translate(game.activity, "bonjour", callback);
        assertTrue(game.waitFor(() -> heard.size() == 1));
        // The system language (English here) is among the shipped translate languages.
        assertEquals("translated [en] bonjour", heard.get(0));

        // An empty text comes back as a failure; only the "failed " prefix is checked because the
        // rest of the line is the server's message.
        PwrdSdkFacade.translate(game.activity, "", callback);
        assertTrue(game.waitFor(() -> heard.size() == 2));
        assertTrue(heard.get(1), heard.get(1).startsWith("failed "));
    }

    @Test
    public void locationComesFromTheServerThenFromItsCache() {
        List<HashMap<String, String>> found = new ArrayList<>();
        PwrdSdkFacade.getUserLocationInfo(game.activity, found::add);
        assertTrue(game.waitFor(() -> found.size() == 1));
        assertEquals("127.0.0.1", found.get(0).get("ip"));
        assertEquals("localhost", found.get(0).get("city"));
        assertEquals("US", found.get(0).get("countryCode"));
        // The first answer is written to a file named IpLocationData in the app's files dir;
        // waiting for that file makes sure the second call reads the cache instead of racing the
        // write.
        assertTrue(game.waitFor(() -> new File(game.activity.getFilesDir(), "IpLocationData").exists()));

        PwrdSdkFacade.getUserLocationInfo(game.activity, found::add);
        assertTrue(game.waitFor(() -> found.size() == 2));
        assertEquals(found.get(0), found.get(1));
        // One location POST across both calls shows that the second answer came from the cache,
        // not from the server.
        assertEquals(1, Collections.frequency(game.server.requests, "POST /sdk/getIpLocationData"));
    }

    @Test
    public void userInfoNamesAGuestAndAThirdPartyAccount() {
        LoginApi.guestLogin(game.activity, false);
        // The login message holds tab-separated fields with the uid first.
        String uid = game.awaitMessage("AndroidHelper.onLogin").split("\t")[0];
        UserInfo guest = PwrdSdkFacade.getUserInfo(game.activity);
        assertEquals(uid, guest.getUid());
        assertEquals("ge", guest.getType());
        assertEquals("Guest " + uid, guest.getName());
        assertEquals("", guest.getThirdType());

        LoginApi.thirdLoginByGame(game.activity, "naver", true);
        // Waiting for a second onLogin message makes sure the third-party login has finished
        // before getUserInfo reads the account.
        assertTrue(game.waitFor(() -> game.messages("AndroidHelper.onLogin").size() == 2));
        UserInfo naver = PwrdSdkFacade.getUserInfo(game.activity);
        assertEquals("third", naver.getType());
        assertEquals("naver", naver.getThirdType());
        assertEquals(1, naver.getThirdUsers().size());
        assertEquals("naver", naver.getThirdUsers().get(0).getThirdType());
    }
}
