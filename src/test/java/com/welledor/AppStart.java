/*
 * Starts the app under Robolectric with BASE_URL set to a local SchoolApiStub, then opens
 * whichever activity the manifest marks as launcher. It prints the application class, that
 * screen's title and each text view in its content tree.
 */
package com.welledor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welledor.connection.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolapi.SchoolApiStub;

/**
 * The README's start command, not a test: Robolectric creates the Application, the stand-in of the
 * school's web API serves it, and the launcher screen opens; it prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        SchoolApiStub api = new SchoolApiStub();
        ConnectionManager.BASE_URL = api.baseUrl();
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so the screen that opens is the launcher
        // activity, not a fixed class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("App " + app.getClass().getName() + ", school API stand-in at " + api.baseUrl());
        System.out.println("Screen " + screen.getClass().getSimpleName() + ", title: " + screen.getTitle());
        print(screen.findViewById(android.R.id.content));
        api.stop();
    }

    /**
     * Walks the tree depth-first. Edit fields are TextViews, so they print with their hints, and
     * other leaf views print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": text \"" + text.getText()
                    + "\"" + (text.getHint() == null ? "" : ", hint \"" + text.getHint() + "\""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
