/*
 * Groups the shared sync and session operations behind one instance. These are a Gson that reads
 * booleans from numbers or strings, marking sync-log entries completed, writing a server Id or
 * file path back onto local rows, and logout. AppSyncManager uses it to deserialize tbl_sync_log
 * rows and to complete entries, and complete calls back into AppSyncManager.isComplete, so the two
 * classes work as a pair.
 */
package com.welledor.connection;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.welledor.models.SyncModel;

import java.io.IOException;

public class BusinessLogicManager {


    private static BusinessLogicManager instance = null;
    private Context context;
    private static final String DISPLAY_FORMAT_LISTING = "dd MMM yy";
    private static final String DISPLAY_FORMAT_TIME = "dd MMM yyyy hh:mm a";
    private static final String V3_FORMATLocal = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String V3_FORMAT = DatabaseManager.getDateFormat();


    private static final String DISPLAY_FORMAT = "dd MMM yyyy HH:mm";
    /**
     * Stored in sync-log rows by ordinal, so the order of these constants is part of the stored
     * data; AppSyncManager acts only on Create, Update and Upload.
     */
    public enum SyncActionMode {
        Create,
        Update,
        Upload,
        PropertyChange,
        Get,
        Notification,
        WebNotification,
        SubmitToKastle
    }

    public Intent intentSync = null;

    public static synchronized BusinessLogicManager getInstance(Context appContext) {
        if (instance == null)
            instance = new BusinessLogicManager(appContext.getApplicationContext());
        return instance;
    }

    private BusinessLogicManager(Context appContext) {
        this.context = appContext;
    }

    /**
     * A new Gson is built on every call. Dates use DatabaseManager's format, and both Boolean and
     * boolean fields go through booleanAsIntAdapter, so flags stored as numbers in local rows
     * deserialize as booleans.
     */
    public Gson modelGsonBuilder() {
        return new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanAsIntAdapter)
                .registerTypeAdapter(boolean.class, booleanAsIntAdapter)
                .setDateFormat(V3_FORMAT)
                .create();
    }

    private static final TypeAdapter<Boolean> booleanAsIntAdapter = new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.booleanValue());
            }
        }




        @Override
        public Boolean read(JsonReader in) throws IOException {
            Boolean result = null;
            JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    result = in.nextBoolean();
                    break;
                case NULL:
                    in.nextNull();
                    break;
                case NUMBER:
                    result = in.nextInt() != 0;
                    break;
                case STRING:
                    result = Boolean.parseBoolean(in.nextString());
                    break;
                default:
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }

            return result;
        }
    };

    /**
     * The entry is set to Completed's ordinal only when isComplete agrees; otherwise it stays pending
     * and is tried again.
     */
    public void complete(SyncModel syncModel) {
        boolean isComplete = AppSyncManager.getInstance(context).isComplete(syncModel);
        if (isComplete) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("completed", AppSyncManager.SyncStatus.Completed.ordinal());
            DatabaseManager.getInstance(context).updateEntityById("tbl_sync_log", contentValues, syncModel.getId());
        }
    }

    /**
     * Matches localid exactly, as the lookups in AppSyncManager do. Storing a non-zero id
     * makes isComplete true for Create and Upload.
     */
    public void updateid(String localid, SyncModel syncModel, int id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Id", id);
        String where = "localid" + "=" + "'" + localid + "'";
        DatabaseManager.getInstance(context).updateEntity(syncModel.getEntity(), contentValues, where);
    }
    /**
     * Uses the same exact localid match as updateid; AppSyncManager.upload calls it after a
     * successful file upload so the local row holds the server path.
     */
    public void updateFilePath(String localid, SyncModel syncModel, String filePathNew) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Path", filePathNew);
        String where = "localid" + "=" + "'" + localid + "'";
        DatabaseManager.getInstance(context).updateEntity(syncModel.getEntity(), contentValues, where);
    }
  public void logout()
    {
        // Preferences are reset before the database is cleared; an exception from either is
        // printed and swallowed, and if reset throws, clearData is not reached.
        try {
            SharedPreferenceManager.getInstance(context).reset();
            DatabaseManager.getInstance(context).clearData();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
