/*
 * Checks three things after the application starts: the three expected tables exist in the SQLite
 * database, the launcher entry is LoginActivity, and that screen's title is "TechnoApp".
 */
package com.welledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.welledor.activity.LoginActivity;
import com.welledor.connection.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TechnoAppTest extends WithSchoolApi {

    @Test
    public void startMakesTheTablesAndOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TechnoApp);
        List<String> tables = new ArrayList<>();
        // Reads table names straight from sqlite_master, so the check does not depend on
        // DatabaseManager's own helpers.
        try (Cursor c = DatabaseManager.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        // containsAll lets other tables sit beside the three, and the list becomes the failure
        // message.
        assertTrue(tables.toString(), tables.containsAll(List.of("tbl_catch_log", "tbl_sync_log", "tbl_user")));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("TechnoApp", Robolectric.buildActivity(LoginActivity.class, launch).setup().get().getTitle());
    }
}
