/*
 * Opens the about screen and reads the URL its web view loaded last. The expected language
 * parameter "en" assumes an English system language in the test sandbox.
 */
package com.lannevia.chat.aboutus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest extends AppTest {

    @Test
    public void showsTheAboutPageForTheSystemLanguage() {
        AboutUs about = open(AboutUs.class, new Intent(app(), AboutUs.class));
        assertEquals("https://company.example/aboutus.html?language=en",
                shadowOf((WebView) about.findViewById(R.id.about_us_web)).getLastLoadedUrl());
    }
}
