package com.lannevia.chat.subaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.content.Intent;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubAccountTest extends AppTest {

    @Test
    public void subAccountRowSaysComingSoonAndStartsNothingThoughTheScreenIsRegistered() throws Exception {
        app().getPackageManager().getActivityInfo(new ComponentName(app(), SubAccount.class), 0);
        signIn("ann@example.com");
        MainActivity main = open(MainActivity.class, new Intent().putExtra("index", 2));
        while (nextStarted() != null) { }

        click(main, R.id.second_user_layout);
        assertEquals(main.getString(R.string.coming_soon), toast());
        assertNull(nextStarted());
    }
}
