/*
 * Opens the help screen and checks that its list shows the questions the backend returns. A
 * question opens the web page screen, titled with the question and loading a help path under the
 * backend's base url. The feedback row opens the feedback screen.
 */
package com.lannevia.chat.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;
import com.lannevia.chat.feedback.FeedBack;
import com.lannevia.chat.weburl.WebUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest extends AppTest {

    @Test
    public void questionsFromTheBackendOpenTheirPageAndTheFeedbackRowOpensFeedback() {
        signIn("ann@example.com");
        HelpActivity help = open(HelpActivity.class, new Intent(app(), HelpActivity.class));
        ListView list = help.findViewById(R.id.help_list);
        // The adapter holds three entries, and the one at position 1 is the question followed
        // through the rest of the test.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("How does translation work?",
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.help_title)).getText());

        // The shadow's item click runs the list's listener, which starts the WebUrl screen. That
        // intent is then opened to read its title and the url its WebView last loaded.
        shadowOf(list).performItemClick(1);
        Intent page = nextStarted();
        assertEquals(WebUrl.class.getName(), page.getComponent().getClassName());
        WebUrl web = open(WebUrl.class, page);
        assertEquals("How does translation work?", text(web, R.id.page_title));
        assertEquals(backend.baseUrl() + "help/1",
                shadowOf((WebView) web.findViewById(R.id.web_url_view)).getLastLoadedUrl());

        click(help, R.id.feedback_layout);
        assertEquals(FeedBack.class.getName(), nextStarted().getComponent().getClassName());
    }
}
