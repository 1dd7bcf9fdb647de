/*
 * Tests the saved-account cache, the encrypted key-value store, the SDK preferences and the
 * conversion of a public user to an LDUser, all under Robolectric. Each test starts with
 * TestHost.reset. The login helper builds a LoginInfo and an LDUser whose fields are all derived
 * from the id, then saves them through saveLogin. The ids helper flattens a user list into one
 * "id:password" string, so order and stored passwords can be checked with one assertion. Several
 * tests read back through a new UserInfoCache, which shows the data comes from the share file and
 * not from the writing instance.
 */
package com.ld.sdk.cache;

import static org.junit.Assert.*;

import com.ld.sdk.core.LDUser;
import com.ld.sdk.core.bean.LoginInfo;
import com.ld.sdk.core.bean.PublicUserInfo;
import com.ld.sdk.internal.LDNative;
import com.ld.sdk.util.DensityUtil;
import com.ld.sdk.util.EncryptedStore;
import com.obsatix.notifylib.TestHost;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    /**
     * Token, image and nickname are built from the id ("t", "img" and "nick" before it), so a
     * later assertion can trace a field back to its user. For example, id "b" gives token "tb" and
     * image "imgb".
     */
    private static void login(UserInfoCache c, String id, String email, boolean nameMode, boolean remember, String pwd) {
        LoginInfo info = new LoginInfo();
        info.isUserNameMode = nameMode;
        info.rememberPwd = remember;
        info.password = pwd;
        c.saveLogin(info, new LDUser(id, "t" + id, null, "type", "img" + id, "nick" + id, null, email,
                false, false, "", "", "", "", "", 0));
    }

    private static String ids(List<PublicUserInfo> us) {
        StringBuilder sb = new StringBuilder();
        // A null password would print as "null", so an expected entry such as "b:" means the cache
        // stored an empty string.
        for (PublicUserInfo u : us) sb.append(u.ldUserId).append(':').append(u.password).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void savedLoginsReadBackInNewInstance() {
        login(UserInfoCache.getInstance(), "a", "a@x", true, true, "pa");
        // User b is saved with name mode off and no email. It reads back first because it logged
        // in last.
        login(UserInfoCache.getInstance(), "b", null, false, true, "pb");
        assertTrue(UserInfoCache.getShareFile().exists());
        // A fresh instance proves the list was read back from the share file rather than from the
        // cache that wrote it.
        List<PublicUserInfo> us = new UserInfoCache().loadUsers();
        // User b logged in without name mode and its password reads back empty, while a keeps
        // "pa".
        assertEquals("b: a:pa", ids(us));
        assertEquals("tb", us.get(0).ldUserToken);
        assertEquals("imgb", us.get(0).headPortraitUrl);
    }

    @Test
    public void accountsFileMovesInsideAndBadContentLoadsNothing() throws Exception {
        boolean external = DensityUtil.isExternalAvailable;
        // This is a static flag, so the finally block restores it and other tests see the value
        // they expect.
        DensityUtil.isExternalAvailable = true;
        try {
            Context app = RuntimeEnvironment.getApplication();
            File old = new File(app.getExternalFilesDir(null), "ldsdk_users.json");
            // The legacy file holds plain JSON in the external files dir.
            Files.write(old.toPath(), "[{\"ldUserId\":\"a\",\"password\":\"pa\"}]".getBytes());
            // Loading reads the legacy entry. The next two assertions show the old file is then
            // deleted and the share file lives under the internal files dir.
            assertEquals("a:pa", ids(UserInfoCache.getInstance().loadUsers()));
            assertFalse(old.exists());
            assertEquals(app.getFilesDir(), UserInfoCache.getShareFile().getParentFile());
            // This is truncated JSON, so loadUsers returns null rather than an empty list.
            Files.write(UserInfoCache.getShareFile().toPath(), "[{\"ldUserId\":".getBytes());
            assertNull(new UserInfoCache().loadUsers());
        } finally {
            DensityUtil.isExternalAvailable = external;
        }
    }

    @Test
    public void userListEdits() {
        UserInfoCache c = new UserInfoCache();
        login(c, "a", "a@x", true, true, "pa");
        login(c, "b", null, true, true, "pb");
        // User a logs in again with remember off and a new password. It still reads back as "pa",
        // and b's later login puts b first.
        login(c, "a", "a@x", false, false, "zz");
        // User b logs in again with remember off, so its stored password becomes empty ("b:").
        login(c, "b", null, true, false, "pb");
        assertEquals("b: a:pa", ids(c.loadUsers()));
        // No stored user exists until toggleFromStore names one.
        assertNull(c.getStoredUser());
        c.toggleFromStore("a");
        assertEquals("a", c.getStoredUser().ldUserId);
        // A null second argument leaves b's portrait "imgb" untouched, as the read-back below
        // shows, while the nickname changes to "nb".
        c.updateUserProfile("b", null, "nb");
        c = new UserInfoCache();
        PublicUserInfo b = c.loadUsers().get(0);
        assertEquals("nb", b.nickName);
        assertEquals("imgb", b.headPortraitUrl);
        assertEquals("a", c.getStoredUser().ldUserId);
        assertEquals("a", c.getUsersWithEmail().get(0).ldUserId);
        // Only user a was saved with an email, so the email list has exactly one entry.
        assertEquals(1, c.getUsersWithEmail().size());
        c.removeUser("b");
        assertEquals("a:pa", ids(new UserInfoCache().loadUsers()));
        c.removeUser("a");
        // Removing the last user deletes the share file instead of leaving an empty list.
        assertFalse(UserInfoCache.getShareFile().exists());
    }

    @Test
    public void keyValueCache() throws Exception {
        BaseCacheStore s = BaseCacheStore.getInstance();
        s.putString("k", "v");
        // A blank value does not overwrite "k", and a blank key stores nothing. The direct
        // EncryptedStore read below shows keys are looked up in encrypted form.
        s.putString("k", " ");
        s.putString(" ", "v");
        assertEquals("v", s.getString("k", 0));
        assertEquals("", EncryptedStore.getString(LDNative.encrypt(" "), 0));
        // With a limit of 0 the value came back. After 5 ms, a limit of 1 in the second argument
        // yields "" instead.
        Thread.sleep(5);
        assertEquals("", s.getString("k", 1));
        PublicUserInfo u = new PublicUserInfo();
        u.nickName = "n";
        s.putObject("o", u);
        assertEquals("n", s.getObject("o", 0, PublicUserInfo.class).nickName);
        s.remove("k");
        s.remove("o");
        // After removal, a missing string reads as "" while a missing object reads as null.
        assertEquals("", s.getString("k", 0));
        assertNull(s.getObject("o", 0, PublicUserInfo.class));
    }

    @Test
    public void sdkPreferences() {
        SdkPreferences p = SdkPreferences.INSTANCE;
        assertEquals("", p.getInvisibleUserList());
        // Both coordinates default to 0, so their sum is 0.
        assertEquals(0, p.getFlyingBallX() + p.getFlyingBallY());
        assertFalse(p.getCenterIconClicked() || p.getLogout());
        p.setInvisibleUserList("u1");
        p.setFlyingBallX(3);
        p.setFlyingBallY(4);
        p.setCenterIconClicked(true);
        p.setLogout(true);
        // All five settings round-trip through the singleton.
        assertEquals("u1 3 4 true true", p.getInvisibleUserList() + " " + p.getFlyingBallX() + " "
                + p.getFlyingBallY() + " " + p.getCenterIconClicked() + " " + p.getLogout());
    }

    @Test
    public void convert2User() {
        PublicUserInfo p = new PublicUserInfo();
        p.ldUserId = "i";
        p.ldUserToken = "t";
        p.loginType = "l";
        p.headPortraitUrl = "h";
        p.nickName = "n";
        p.email = "e";
        // Six fields map across by position: id, token, login type, portrait, nickname and email.
        LDUser u = p.convert2User();
        assertEquals("i t l h n e", u.getUid() + " " + u.getToken() + " " + u.getLoginType() + " "
                + u.getHeadPortraitUrl() + " " + u.getNickname() + " " + u.getEmail());
    }
}
