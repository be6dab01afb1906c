package com.lannevia.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the launcher in Robolectric, the host here, against the backend
 * stand-in, follows each activity that gets started, prints each screen's class and visible texts and
 * writes a PNG of the last screen to target/last-screen.png. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppTest.startBackend();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 10; i++) {
            AppTest.idle();
            print(screen);
            // the most recent start comes first; the rest are screens below it
            Intent next = shadowOf(screen.getApplication()).getNextStartedActivity();
            shadowOf(screen.getApplication()).clearNextStartedActivities();
            if (next == null || next.getComponent() == null) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/last-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("last screen: " + png.getAbsolutePath());
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("screen: " + screen.getClass().getName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
