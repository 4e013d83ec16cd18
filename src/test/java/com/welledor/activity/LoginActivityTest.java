/*
 * Drives the login screen through its fields and button against a local SchoolApiStub. Blank
 * fields or no network should give a toast and send nothing. A known user should have the profile
 * stored and the dashboard opened. A wrong password should give "invalid user".
 */
package com.welledor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.technical.education.R;
import com.welledor.WithSchoolApi;
import com.welledor.connection.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends WithSchoolApi {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new login screen on each call, so one test can try several inputs without leftover
     * text.
     */
    private void login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.pwd)).setText(password);
        activity.findViewById(R.id.login).performClick();
    }

    @Test
    public void blankFieldsAndNoConnectionShowTheirMessageAndSendNothing() {
        // The test expects a lone space to count as an empty field.
        login(" ", "blue42");
        assertEquals("Enter username", ShadowToast.getTextOfLatestToast());
        login("s101", " ");
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());
        // With no active network the click must stop before any request; requests() of 0 covers
        // all three cases.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        login("s101", "blue42");
        assertEquals("You are not connected to Internet", ShadowToast.getTextOfLatestToast());
        assertEquals(0, api.requests());
    }

    @Test
    public void rightUserStoresTheProfileAndOpensTheDashboard() throws Exception {
        login("s101", "blue42");
        // The reply arrives asynchronously, so the test waits until an activity start is queued.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferenceManager preferences = SharedPreferenceManager.getInstance(app);
        assertEquals("Asha Verma", preferences.getUsername());
        assertEquals("8 B", preferences.getClassNumber());
        assertEquals("2012-04-09", preferences.getDob());
    }

    @Test
    public void passwordWithReservedCharactersReachesTheServerWhole() throws Exception {
        // Sent unescaped, & would split the query and # would start a fragment. The server matches
        // the whole password, so a login here shows it was encoded.
        login("s102", "green&7#");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("Kabir Singh", SharedPreferenceManager.getInstance(app).getUsername());
    }

    @Test
    public void wrongPasswordShowsInvalidUserAndStoresNothing() throws Exception {
        login("s101", "red");
        await(() -> "invalid user".equals(ShadowToast.getTextOfLatestToast()));
        // One request, no stored contact and no started screen: a rejected login changes nothing.
        assertEquals(1, api.requests());
        assertEquals("", SharedPreferenceManager.getInstance(app).getContact());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
