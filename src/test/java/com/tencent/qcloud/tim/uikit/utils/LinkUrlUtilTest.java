/*
 * Checks that share links carry the signed-in user's id and a form-encoded group name. It also
 * checks that the launcher's parseLink turns each link back into a type flag and an id, 1 for
 * groups and 0 for users.
 */
package com.tencent.qcloud.tim.uikit.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkUrlUtilTest extends AppTest {

    @Test
    public void shareLinksNameTheUserAndAreReadBackByTheLauncher() {
        String userId = signIn("ann@example.com");
        LinkUrlUtil links = LinkUrlUtil.getInstance();

        String groupLink = links.getShareLink("team & co");
        // The group name is form-encoded, so spaces become + and & becomes %26; parseLink must
        // decode it back to the original text.
        assertTrue(groupLink, groupLink.startsWith("Join my chat: https://app-host.example/gid/" + userId + "/team+%26+co"));
        assertArrayEquals(new String[]{"1", "team & co"}, SplashActivity.parseLink(groupLink));
        assertArrayEquals(new String[]{"1", "g1"}, SplashActivity.parseLink(links.getShareOnlyLink("g1")));
        // The profile link does not carry its card7 argument; it parses back to the signed-in
        // user's id.
        assertArrayEquals(new String[]{"0", userId}, SplashActivity.parseLink(links.getShareProfileLink("card7")));
    }
}
