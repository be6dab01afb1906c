/*
 * Drives the language picker from the settings tab. It seeds a saved translate language, opens the
 * picker through the main screen and checks that only the saved language's row is marked among the
 * ten. It then picks the fourth row and checks that its code is saved and that the result, handed
 * back to main, updates the shown language.
 */
package com.lannevia.chat.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.main.MainActivity;
import com.lannevia.chat.utils.ShareprefencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest extends AppTest {

    @Test
    public void pickerMarksTheCurrentLanguageAndAPickIsSavedAndShownOnTheSettingsTab() {
        signIn("ann@example.com");
        // Code and name are both seeded; the loop below expects the marker on the row named
        // "English" only.
        ShareprefencesUtils.getInstance().saveTranslateLanguageCode("en-us");
        ShareprefencesUtils.getInstance().saveTranslateLanguageName("English");
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.myself_btn_group);
        click(main, R.id.modify_user_translate_language);
        // The click on the language setting starts the picker; this intent is kept so the result
        // can later be returned for that same request.
        Intent pick = nextStarted();

        LanguageActivity picker = open(LanguageActivity.class, pick);
        ListView list = picker.findViewById(R.id.language_list);
        assertEquals(10, list.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.language_name)).getText().toString();
            int marker = row.findViewById(R.id.rightArrow).getVisibility();
            // The row's name is the assertion message, so a failure names the row whose marker is
            // wrong.
            assertEquals(name, name.equals("English") ? View.VISIBLE : View.GONE, marker);
        }
        assertEquals("日本語", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.language_name)).getText());

        shadowOf(list).performItemClick(3);
        assertTrue(picker.isFinishing());
        // Read through the UI kit's preferences class rather than the app's imported one, so this
        // checks that the pick reached that store.
        assertEquals("ja", com.tencent.qcloud.tim.uikit.utils.ShareprefencesUtils.getInstance().getTranslateLanguageCode());
        // Results do not flow between activities on their own here, so the picker's result intent
        // is delivered to main under the original request.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("日本語", text(main, R.id.display_language_content));
    }
}
