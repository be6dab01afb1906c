/*
 * Checks the feedback screen for a signed-in user. Sent text reaches the backend, a thank-you
 * toast shows and the screen finishes. An empty submit sends nothing and keeps the screen open.
 * After the tokens expire, the same text still arrives.
 */
package com.lannevia.chat.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest extends AppTest {

    private FeedBack screen;

    /**
     * Each test gets a fresh sign-in and screen, so no earlier feedback is recorded when a test
     * begins.
     */
    @Before
    public void openFeedback() {
        signIn("ann@example.com");
        screen = open(FeedBack.class, new Intent(app(), FeedBack.class));
    }

    @Test
    public void feedbackIsSentAndThankedFor() {
        type(screen, R.id.content, "Please add Thai voice input");
        click(screen, R.id.submit_btn);

        assertEquals("Please add Thai voice input", backend.lastFeedback());
        assertEquals(screen.getString(R.string.feedback_success), toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        click(screen, R.id.submit_btn);

        assertNull(backend.lastFeedback());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anExpiredSessionIsRenewedAndTheSameTextSentAgain() {
        // Expiring the tokens makes the first submit be refused. idle lets the token renewal and
        // the resent request finish before the checks.
        backend.expireTokens();
        type(screen, R.id.content, "Dark mode please");
        click(screen, R.id.submit_btn);
        idle();

        assertEquals("Dark mode please", backend.lastFeedback());
        assertTrue(screen.isFinishing());
    }
}
