package com.lannevia.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import backend.BackendServer;

import com.lannevia.chat.login.UserInfo;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.utils.UserInfoUtils;

import com.tencent.imsdk.v2.IMStore;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the screen tests: one backend stand-in per Robolectric sandbox (the app reads api.host
 * once, when its HttpRequest classes load), emptied before each test together with the IM
 * stand-in's store. api.host is set again before each test, since a class in another sandbox (a
 * different graphics mode) points it at that sandbox's backend.
 */
public abstract class AppTest {

    protected static BackendServer backend;

    public static BackendServer startBackend() {
        if (backend == null) {
            backend = BackendServer.start(0);
        }
        System.setProperty("api.host", backend.baseUrl());
        backend.reset();
        IMStore.reset();
        return backend;
    }

    @Before
    public void setUpStandIns() {
        startBackend();
    }

    /**
     * Runs the main looper until the backend's replies (on OkHttp threads) have been handled: until
     * it has stayed idle for a while, at most ten seconds.
     */
    public static void idle() {
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 30 && System.currentTimeMillis() < end; quiet++) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = 0;
            }
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores the session of a new mail account as the login screens do and signs it in to IM, as
     * SplashActivity does with a stored session. Returns the user id.
     */
    protected static String signIn(String mail) {
        try {
            JSONObject login = backend.signIn(backend.createMailAccount(mail, "secret1"));
            UserInfo user = UserInfo.getInstance();
            user.setUserId(login.getJSONObject("user_info").getString("user_id"));
            user.setUserSig(login.getJSONObject("user_info").getString("usersig"));
            user.setToken(login.getJSONObject("token").getString("token"));
            user.setRefreshToken(login.getString("refresh_token"));
            user.setAutoLogin(true);
            UserInfoUtils.token = user.getToken();
            TUIKit.login(user.getUserId(), user.getUserSig(), null);
            idle();
            return user.getUserId();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity the app started last, or null. */
    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A step of a test, which may throw. */
    protected interface Step {
        void run() throws Exception;
    }

    /** What the app printed to standard output while action ran. */
    protected static String printedWhile(Step action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

}
