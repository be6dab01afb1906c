/*
 * Covers phone login: choosing a country through the country list, requesting a code, and logging
 * in with the code read back from the backend. Also covers the refusals for an empty phone, a
 * five-digit code and a wrong code, and the failure to fetch the country list. The first test
 * checks that no session secret appears in output printed during login, and that the session lands
 * in UserInfo, the IM manager and the saved translate language.
 */
package com.lannevia.chat.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.smscountry.SmsCountry;
import com.lannevia.chat.utils.ShareprefencesUtils;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

    @Test
    public void smsLoginWithPickedCountryStoresSessionAndOpensMainScreen() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent());
        // Before any pick, the region label shows China with +86.
        assertEquals("China(+86)", text(login, R.id.login_regions));

        click(login, R.id.login_regions);
        // The region picker is started for a result, so the test takes the request and opens the
        // picker itself.
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SmsCountry.class.getName(), pick.intent.getComponent().getClassName());
        SmsCountry countries = open(SmsCountry.class, pick.intent);
        ListView list = countries.findViewById(R.id.country_list);
        // Position 1 is expected to be Brazil, which the label check after the result confirms.
        list.performItemClick(null, 1, 1);
        ShadowActivity picked = shadowOf(countries);
        assertEquals(Activity.RESULT_OK, picked.getResultCode());
        // The picker's result code and intent are passed back to login under the same request
        // intent.
        shadowOf(login).receiveResult(pick.intent, picked.getResultCode(), picked.getResultIntent());
        assertEquals("Brazil(+55)", text(login, R.id.login_regions));

        type(login, R.id.login_phone, "5550100");
        click(login, R.id.verify_code_but);
        idle();
        // lastCaptcha gives the code the backend issued for this phone, so login can proceed
        // without reading a message.
        String code = backend.lastCaptcha("5550100");
        assertNotNull(code);
        // After a successful code request the code button is disabled.
        assertFalse(login.findViewById(R.id.verify_code_but).isEnabled());

        // printedWhile collects what is printed while the lambda runs; the token, refresh token
        // and user signature must not appear in it.
        String log = printedWhile(() -> {
            type(login, R.id.login_verify, code);
            click(login, R.id.login_btn);
            idle();
        });

        UserInfo user = UserInfo.getInstance();
        for (String secret : new String[]{user.getToken(), user.getRefreshToken(), user.getUserSig()}) {
            assertFalse(log.contains(secret));
        }
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        String userId = backend.user("5550100").id;
        // The backend stored the picked country's code, 55, for the new user.
        assertEquals("55", backend.user(userId).countryCode);
        assertEquals(userId, UserInfo.getInstance().getUserId());
        assertEquals(userId, V2TIMManager.getInstance().getLoginUser());
        assertEquals("en-us", ShareprefencesUtils.getInstance().getTranslateLanguageCode());
    }

    @Test
    public void emptyPhoneShortCodeAndWrongCodeAreRefused() {
        LoginActivity login = open(LoginActivity.class, new Intent());
        click(login, R.id.verify_code_but);
        assertEquals(login.getString(R.string.phone_non), toast());

        type(login, R.id.login_phone, "5550100");
        // A five-digit code is refused with captcha_error before any request, while the later
        // wrong code has six digits and gets the backend's own message.
        type(login, R.id.login_verify, "12345");
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.captcha_error), toast());

        click(login, R.id.verify_code_but);
        idle();
        // Chooses a six-digit code that cannot equal the issued one: "111111" if the issued code
        // is "000000", otherwise "000000".
        type(login, R.id.login_verify, backend.lastCaptcha("5550100").equals("000000") ? "111111" : "000000");
        click(login, R.id.login_btn);
        idle();
        assertEquals("wrong captcha", toast());
        // A refused login starts no other screen.
        assertEquals(null, nextStarted());
    }

    @Test
    public void countryListThatCannotBeFetchedIsReported() {
        // drop makes the backend fail the country-list path, so SmsCountry must report the failure
        // on open.
        backend.drop("v1/sms/country");
        open(SmsCountry.class, new Intent());
        assertEquals("Request fail", toast());
    }
}
