/*
 * Runs the sync service against a homework table made in @Before and a local SchoolApiStub. Each
 * test saves rows, queues tbl_sync_log entries by mode and localid, and runs either the whole
 * service or one AppSyncManager step. It then checks what the server kept, the local row's Id and
 * Path, that no entry is still pending, and the statuses broadcast.
 */
package com.welledor.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.welledor.WithSchoolApi;
import com.welledor.connection.AppSyncManager;
import com.welledor.connection.BusinessLogicManager.SyncActionMode;
import com.welledor.connection.DatabaseManager;
import com.welledor.connection.SharedPreferenceManager;
import com.welledor.utils.URLConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SyncIntentServiceTest extends WithSchoolApi {
    private static final String ENTITY = "tbl_homework";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<URLConnection> statuses = new ArrayList<>();
    private DatabaseManager db;

    @Before
    public void makeEntityTable() {
        db = DatabaseManager.getInstance(app);
        // localid is not declared here, yet saveRow writes it, so the tests rely on
        // createEntityStructure adding that column.
        db.createEntityStructure(ENTITY, new ArrayList<>(Arrays.asList(
                db.getDatabaseType("Id", DatabaseManager.ColumnType.Int32.name()),
                db.getDatabaseType("Name", DatabaseManager.ColumnType.String.name()),
                db.getDatabaseType("Path", DatabaseManager.ColumnType.String.name()),
                db.getDatabaseType("Done", DatabaseManager.ColumnType.Boolean.name()),
                db.getDatabaseType("AgencyId", DatabaseManager.ColumnType.Int32.name()))));
        // Registered before each test body, so every status broadcast during the test is collected
        // in order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra holds a URLConnection ordinal. A missing extra gives -1, which makes
                // values() throw and fails the test.
                statuses.add(URLConnection.values()[intent.getIntExtra("com.pnbhfl.underwriting_bundle_url_conn", -1)]);
            }
        }, new IntentFilter("com.pnbhfl.underwriting_local_broadcast_rec"));
    }

    private void saveRow(String localid, int id, String name, String path) {
        ContentValues row = new ContentValues();
        row.put("localid", localid);
        row.put("Id", id);
        row.put("Name", name);
        row.put("Path", path);
        db.saveEntity(ENTITY, row);
    }

    private void queue(SyncActionMode mode, String localid) {
        ContentValues entry = new ContentValues();
        // The mode is stored as its ordinal, so reordering SyncActionMode would change what queued
        // entries mean.
        entry.put("actionmode", mode.ordinal());
        entry.put("entity", ENTITY);
        entry.put("completed", 0);
        entry.put("localid", localid);
        db.saveEntity("tbl_sync_log", entry);
    }

    /** Starts the service as Android does and delivers its broadcasts. */
    private void sync() {
        // Under Robolectric, startService only records the Intent. buildIntentService then runs
        // onCreate, onHandleIntent and onDestroy with it on this thread.
        app.startService(new Intent(app, SyncIntentService.class));
        Robolectric.buildIntentService(SyncIntentService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent().destroy();
        // LocalBroadcastManager delivers on the main looper, so idling it runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One step of the service's loop, so that an entry that stays pending fails the test, not hangs it. */
    private void syncOnce() {
        AppSyncManager.getInstance(app).next();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject row(String localid) {
        return db.getRecord(ENTITY, "localid = '" + localid + "'", DatabaseManager.SortOrder.ASC);
    }

    private void assertAllCompleted() {
        assertEquals(0, db.getRecords("tbl_sync_log", "completed = 0", DatabaseManager.SortOrder.ASC).length());
    }

    @Test
    public void createPostsTheRecordAndStoresTheServersId() throws Exception {
        saveRow("hw-1", 0, "Essay", null);
        ContentValues fields = new ContentValues();
        fields.put("Done", 1);
        fields.put("AgencyId", 0);
        db.updateEntity(ENTITY, fields, "localid = 'hw-1'");
        // Listing Done as a boolean field makes its stored 1 go out as true.
        SharedPreferenceManager.getInstance(app).saveBooleanList("Done");
        queue(SyncActionMode.Create, "hw-1");
        sync();
        Map<Integer, JsonObject> kept = api.records(ENTITY);
        assertEquals(1, kept.size());
        int serverId = kept.keySet().iterator().next();
        assertEquals(serverId, row("hw-1").getInt("Id"));
        assertEquals("Essay", kept.get(serverId).get("Name").getAsString());
        // The payload's rules: listed booleans go as true/false, an AgencyId of 0 as null, no localid.
        assertTrue(kept.get(serverId).get("Done").getAsBoolean());
        assertTrue(kept.get(serverId).get("AgencyId").isJsonNull());
        assertFalse(kept.get(serverId).has("localid"));
        assertAllCompleted();
        assertEquals(Arrays.asList(URLConnection.SyncNew, URLConnection.completedPush), statuses);
    }

    @Test
    public void updatePutsTheRecordOrWithNoLocalRowIsJustCompleted() throws Exception {
        // Id 5 is put on the server first, because a PUT for an Id the server lacks answers 404.
        api.records(ENTITY).put(5, new JsonObject());
        saveRow("hw-5", 5, "Essay, second draft", null);
        queue(SyncActionMode.Update, "hw-5");
        // hw-gone has no row, so its entry must complete without a request, and requests() of 1
        // counts only hw-5's PUT.
        queue(SyncActionMode.Update, "hw-gone");
        sync();
        assertEquals("Essay, second draft", api.records(ENTITY).get(5).get("Name").getAsString());
        assertEquals(1, api.requests());
        assertAllCompleted();
    }

    @Test
    public void uploadSendsTheFileThenPostsTheRecordWithTheServersPath() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, 45, 45, (byte) 0xD9};
        Files.write(photo.toPath(), bytes);
        saveRow("up-1", 0, "photo", photo.getPath());
        queue(SyncActionMode.Upload, "up-1");
        sync();
        // The server keeps the bytes under the path it answered, and they must match exactly, so
        // the upload has to send them unaltered.
        assertArrayEquals(bytes, api.file("files/photo.jpg"));
        Map<Integer, JsonObject> kept = api.records(ENTITY);
        int serverId = kept.keySet().iterator().next();
        // The answered path "files/photo.jpg" gains a leading slash before the record is posted,
        // and the local row receives the same path.
        assertEquals("/files/photo.jpg", kept.get(serverId).get("Path").getAsString());
        assertEquals(serverId, row("up-1").getInt("Id"));
        assertEquals("/files/photo.jpg", row("up-1").getString("Path"));
        assertAllCompleted();
    }

    @Test
    public void createSendsItsOwnRowNotOneWhoseLocalidHoldsItsId() throws Exception {
        // "112" ends in "12", so matching rows by pattern instead of equality would find both. The
        // test expects only "12" to be sent and "112" to keep Id 0.
        saveRow("112", 0, "Other", null);
        saveRow("12", 0, "Essay", null);
        queue(SyncActionMode.Create, "12");
        syncOnce();
        Map<Integer, JsonObject> kept = api.records(ENTITY);
        assertEquals(1, kept.size());
        assertEquals("Essay", kept.values().iterator().next().get("Name").getAsString());
        assertEquals(0, row("112").getInt("Id"));
        assertAllCompleted();
    }

    @Test
    public void createOrUploadWithNoRowAwaitingItsIdIsCompletedAndSendsNothing() {
        queue(SyncActionMode.Create, "hw-gone");
        queue(SyncActionMode.Upload, "up-gone");
        // One step per queued entry. With no matching rows, both must complete and no request may
        // reach the server.
        syncOnce();
        syncOnce();
        assertAllCompleted();
        assertEquals(0, api.requests());
    }

    @Test
    public void aFailedUpdateIsLoggedNotThrown() throws Exception {
        ContentValues fields = new ContentValues();
        fields.put("Name", "Essay");
        // SQLite rejects a where clause ending at "=", and tbl_missing is not a table. Both
        // failures must be logged to tbl_catch_log rather than thrown, giving two log rows.
        db.updateEntity(ENTITY, fields, "localid =");
        db.updateEntityById("tbl_missing", fields, 1);
        assertEquals(2, db.getRecords("tbl_catch_log", null, DatabaseManager.SortOrder.ASC).length());
    }
}
