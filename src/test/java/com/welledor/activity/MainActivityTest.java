/*
 * Presses each dashboard button and the logout item, then checks the toasts and the activities
 * started. opened() builds each screen from the exact Intent the dashboard queued and checks its
 * action bar title. Storage screens are tried before and after the write-storage permission is
 * granted. The website button is tried with and without a network.
 */
package com.welledor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v7.view.menu.MenuBuilder;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.technical.education.R;
import com.welledor.WithSchoolApi;
import com.welledor.connection.DatabaseManager;
import com.welledor.connection.SharedPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends WithSchoolApi {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void openDashboard() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String click(int button) {
        main.findViewById(button).performClick();
        // Returns the latest toast from any click. A click that shows none returns the earlier
        // text, or null, so tests reset toasts where that matters.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen that the last click started, created from its Intent. */
    private <T extends Activity> T opened(Class<T> screen, String title) {
        // getNextStartedActivity removes the Intent it returns, so each call sees the next one. A
        // second opened() for one click would find none.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        assertEquals(title, ((CommonActivity) activity).getSupportActionBar().getTitle());
        return activity;
    }

    @Test
    public void titleAndTheFourMessages() {
        assertEquals("TechnoApp", main.getSupportActionBar().getTitle());
        assertEquals("Homework is not updated yet", click(R.id.homework));
        for (int button : new int[] {R.id.notice, R.id.attendence, R.id.calendar}) {
            // Without the reset, the previous button's identical toast would pass even if this
            // button showed nothing.
            ShadowToast.reset();
            assertEquals("Comming Soon", click(button));
        }
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void storageScreensOpenOnlyOnceThePermissionIsGranted() {
        ShadowActivity screen = shadowOf(main);
        for (int button : new int[] {R.id.sylabus, R.id.curriculam, R.id.galary}) {
            click(button);
            // Each of the three buttons is expected to ask for write-storage with request code
            // 237.
            assertEquals(237, screen.getLastRequestedPermission().requestCode);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, screen.getLastRequestedPermission().requestedPermissions[0]);
            // Nothing opens but the permission dialog.
            for (Intent next; (next = screen.getNextStartedActivity()) != null; ) {
                // Robolectric records requestPermissions as a started ACTION_REQUEST_PERMISSIONS
                // intent. Draining them rejects any screen that opened early and leaves the queue
                // empty for the clicks below.
                assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next.getAction());
            }
        }
        // Once the permission is granted to the application, the same buttons should start their
        // screens directly.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.sylabus);
        opened(SylabusActivity.class, "Syllabus");
        click(R.id.curriculam);
        opened(CuriculamActivity.class, "Curriculum");
        click(R.id.galary);
        GridView grid = opened(GalaryActivity.class, "Gallery").findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void messageAndTheProfileOpenTheirScreens() {
        // Profile fields are stored before the click, so the profile screen built afterwards can
        // show them with its labels.
        SharedPreferenceManager preferences = SharedPreferenceManager.getInstance(app);
        preferences.setUsername("Asha Verma");
        preferences.setClassNumber("8 B");
        preferences.setFatherName("Ravi Verma");
        preferences.setMotherName("Meena Verma");
        preferences.setDob("2012-04-09");
        preferences.setContact("9800000101");
        click(R.id.message);
        opened(MessageActivity.class, "Message");
        click(R.id.myprofile);
        ProfileActivity profile = opened(ProfileActivity.class, "TechnoApp");
        assertEquals("Name : Asha Verma", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("Class : 8 B", ((TextView) profile.findViewById(R.id.classno)).getText().toString());
        assertEquals("Father Name : Ravi Verma", ((TextView) profile.findViewById(R.id.father)).getText().toString());
        assertEquals("Mother Name : Meena Verma", ((TextView) profile.findViewById(R.id.mother)).getText().toString());
        assertEquals("Date Of Birth : 2012-04-09", ((TextView) profile.findViewById(R.id.dob)).getText().toString());
        assertEquals("Contact Number : 9800000101", ((TextView) profile.findViewById(R.id.contact)).getText().toString());
    }

    @Test
    public void websiteOpensWhenConnectedElseSaysSo() {
        click(R.id.website);
        WebView web = opened(WebviewActivity.class, "Website").findViewById(R.id.webview);
        // The WebView must load the local server's URL, set in WithSchoolApi's @Before.
        assertEquals(api.baseUrl(), shadowOf(web).getLastLoadedUrl());
        // Clearing the active network should make the same button show a toast and start nothing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("You are not connected to Internet", click(R.id.website));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheSessionAndTablesAndOpensLogin() {
        SharedPreferenceManager.getInstance(app).setUsername("Asha Verma");
        ContentValues entry = new ContentValues();
        entry.put("entity", "tbl_homework");
        // A pending sync-log row lets the test see that logout clears tables as well as
        // preferences.
        DatabaseManager.getInstance(app).saveEntity("tbl_sync_log", entry);
        // MenuBuilder gives a real menu to inflate into, so the logout item can be found and
        // selected by id.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        assertEquals("Logout", menu.findItem(R.id.action_logout).getTitle());
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_logout)));
        assertEquals("", SharedPreferenceManager.getInstance(app).getUsername());
        assertEquals(0, DatabaseManager.getInstance(app).getRecords("tbl_sync_log", null, DatabaseManager.SortOrder.ASC).length());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The dashboard must finish itself, so Back from login cannot return to it.
        assertTrue(main.isFinishing());
    }
}
