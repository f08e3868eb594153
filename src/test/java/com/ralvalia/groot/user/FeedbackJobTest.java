/*
 * Drives the app against a stub server in one Robolectric test. It submits a feedback text, checks
 * the server's store for it, and checks that the success screen's button opens the FAQ address. It
 * then opens the thread from the history row and sends a follow-up with a picture. The server
 * starts once for the class and stops after the last test, and AppFlow.cleanUp runs after each
 * test. The service and support screen is kept in a local so the second pass can start there again
 * without walking back from the user tab.
 */
package com.ralvalia.groot.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvalia.groot.user.ui.BugFeedbackActivity;
import com.ralvalia.groot.user.ui.BugFeedbackDetailActivity;
import com.ralvalia.groot.user.ui.ContinueFeedbackActivity;
import com.ralvalia.groot.user.ui.FeedbackSuccessActivity;
import com.ralvalia.groot.user.ui.R;
import com.ralvalia.groot.user.ui.ServiceAndSupportActivity;
import com.ralvalia.groot.user.ui.SubmitFeedbackActivity;
import com.ralvalia.stub.server.StubServer;
import com.ralvalia.stub.server.UserEndpoints;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 8: feedback from the user tab's service and support page reaches the server, and its row in
 * the history opens the thread, from which the user adds more.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {
    /**
     * Shared by every test in the class; set in startServer before any test runs and stopped in
     * stopServer after the last one.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppFlow.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void signOut() {
        AppFlow.cleanUp();
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        UserEndpoints.addAccount(server, "quin@example.org", "quinpass1");
        AppFlow app = new AppFlow().signIn("quin@example.org", "quinpass1");
        app.click(R.id.D0);
        app.follow(ServiceAndSupportActivity.class);
        ServiceAndSupportActivity service = (ServiceAndSupportActivity) app.current;
        app.click(R.id.t);
        app.follow(BugFeedbackActivity.class);
        app.click(R.id.U3);
        app.follow(SubmitFeedbackActivity.class);
        ((EditText) app.view(R.id.J)).setText("The step count stops at noon.");
        app.click(R.id.E);
        // Submission is asynchronous, so the test waits for the next screen to be started before
        // following it.
        AppFlow.await(() -> app.startedNext() != null);
        app.follow(FeedbackSuccessActivity.class);
        // Reads the feedback stored under key "1" in the user.feedback store and compares its
        // content with the submitted text.
        UserEndpoints.Feedback sent = server.<UserEndpoints.Feedback>store("user.feedback").get("1");
        assertEquals("The step count stops at noon.", sent.content);
        // its FAQ link opens the help pages' FAQ
        app.click(R.id.feedback_status_button);
        // The expected address is the server's URL format filled with "band-h5" followed by
        // "faq#/", compared with the url extra of the intent the button starts.
        assertEquals(String.format(server.urlFormat(), "band-h5") + "faq#/", app.startedNext().getStringExtra("url"));

        // Resetting current to the kept service screen lets the same click start the feedback list
        // again from there.
        app.current = service;
        app.click(R.id.t);
        app.follow(BugFeedbackActivity.class);
        RecyclerView history = app.view(R.id.k3);
        // The history list fills asynchronously, so the test waits for more than one item before
        // tapping the row that has an R.id.K child.
        AppFlow.await(() -> history.getAdapter().getItemCount() > 1);
        app.tapRow(history, row -> row.findViewById(R.id.K) != null);
        app.follow(BugFeedbackDetailActivity.class);
        AppFlow.await(() -> ((RecyclerView) app.view(R.id.T2)).getAdapter().getItemCount() > 1);
        assertEquals("The step count stops at noon.", ((TextView) app.view(R.id.X2)).getText().toString());
        app.click(R.id.L);
        app.follow(ContinueFeedbackActivity.class);

        // more, with a picture: when the feedback arrives, its picture is already up
        File picture = AppFlow.redPicture("noon.png");
        // Taps the first row whose R.id.e child is visible, then answers the screen it started
        // with RESULT_OK and the picture's file URI.
        app.tapRow(app.view(R.id.l3), row -> row.findViewById(R.id.e).getVisibility() == View.VISIBLE);
        app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AtomicReference<Integer> pictureStatus = new AtomicReference<>();
        // Installed before sending so the handler sees the add_talk_data request: it parses the
        // img parameter as a JSON string array, opens the first URL and records its HTTP status.
        server.route("user/add_talk_data", c -> {
            String img = StubServer.GSON.fromJson(c.param("img"), String[].class)[0];
            pictureStatus.set(((HttpURLConnection) new URL(img).openConnection()).getResponseCode());
            return true;
        });
        ((EditText) app.view(R.id.J)).setText("Here is the screen.");
        app.click(R.id.E);
        AppFlow.await(() -> app.startedNext() != null);
        // 200 means the picture was already served when the feedback arrived; if the route never
        // ran the value stays null and the assertion fails.
        assertEquals(Integer.valueOf(200), pictureStatus.get());
    }
}
