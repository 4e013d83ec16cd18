/*
 * Sends locally saved records to the server, taking pending entries of tbl_sync_log one at a time.
 * next reads the first pending entry in ascending order and chooses Create, Update or Upload from
 * its action-mode ordinal. It then loads the matching local row, reshapes it with optimisedJson
 * and hands it to ConnectionManager. Entries leave the pending set only through
 * BusinessLogicManager.complete, which asks isComplete whether the row has since received a server
 * Id. next repeats hasNext's query itself, so calling it with nothing pending does nothing.
 */
package com.welledor.connection;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.welledor.models.SyncModel;
import com.welledor.utils.URLConnection;
import com.daltavel.education.BuildConfig;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSyncManager {
    private static AppSyncManager instance = null;
    private Context context;

    /**
     * Only the application context of the first call is kept; contexts passed later are ignored.
     */
    public static synchronized AppSyncManager getInstance(Context appContext) {
        if (instance == null)
            instance = new AppSyncManager(appContext.getApplicationContext());
        return instance;
    }

    private AppSyncManager(Context appContext) {
        this.context = appContext;
    }

    /**
     * Stored by ordinal in the completed column, Pending as 0 and Completed as 1, so reordering
     * these constants would change what existing rows mean.
     */
    public enum SyncStatus {
        Pending,
        Completed
    }

    public void init() {
    }

    public boolean hasNext() {
        JSONArray records = DatabaseManager.getInstance(context).getRecords("tbl_sync_log", "completed" + "=" + SyncStatus.Pending.ordinal(), DatabaseManager.SortOrder.ASC);
        return records.length() > 0;
    }

    public void next() {
        try {
            JSONArray pendingRecords = DatabaseManager.getInstance(context).getRecords("tbl_sync_log", "completed" + "=" + SyncStatus.Pending.ordinal(), DatabaseManager.SortOrder.ASC);
            if (pendingRecords.length() > 0) {
                // All pending rows are deserialized, but only the first is handled per call; the
                // length check above guarantees the list is not empty.
                ArrayList<SyncModel> syncList = BusinessLogicManager.getInstance(context).modelGsonBuilder().fromJson(pendingRecords.toString(), new TypeToken<ArrayList<SyncModel>>() {
                }.getType());
                SyncModel syncModel = syncList.get(0);
                // actionmode is an ordinal into SyncActionMode, e.g. 2 selects Upload. Modes other
                // than Create, Update and Upload match no case and leave the entry pending, and an
                // out-of-range ordinal throws into the catch below.
                BusinessLogicManager.SyncActionMode actionMode = BusinessLogicManager.SyncActionMode.values()[syncModel.getActionmode()];
                switch (actionMode) {
                    case Create:
                        create(syncModel);
                        break;
                    case Update:
                        update(syncModel);
                        break;
                    case Upload:
                        upload(syncModel);
                        break;
                }
            }
        } catch (Exception ex) {
            // Any failure is swallowed and logged only when BuildConfig.LOG_ENABLE is set; the
            // entry keeps its pending status and comes up again on the next call.
            if (BuildConfig.LOG_ENABLE) {
                Log.i(getClass().getSimpleName(), "next() -> " + ex.toString());
            }
        }
    }

    private void create(SyncModel syncModel) {
        try {
            JSONObject jsonObject = getJsonObject(syncModel);
            if (jsonObject == null) {
                // No row with this localid still waits for its Id: the entry is marked completed.
                BusinessLogicManager.getInstance(context).complete(syncModel);
                return;
            }
            // Read before optimisedJson, which drops localid, and passed to newRecord separately.
            String rowlocalid = jsonObject.getString("localid");
            jsonObject = optimisedJson(jsonObject);
            ConnectionManager.getInstance(context).newRecord(rowlocalid, syncModel, jsonObject.toString(), URLConnection.SyncNew);
            if (BuildConfig.LOG_ENABLE) {
                Log.i(getClass().getSimpleName(), "create() -> Started");
            }

        } catch (Exception ex) {
            if (BuildConfig.LOG_ENABLE) {
                Log.i(getClass().getSimpleName(), "create() -> " + ex.toString());
            }
        }
    }

    private void update(SyncModel syncModel) {
        try {
            JSONObject jsonObject = getJsonObject(syncModel);
            if (jsonObject == null) {
                //No matching local record: mark the sync entry as completed
                BusinessLogicManager.getInstance(context).complete(syncModel);
            } else {
                // Update matches the local row by localid alone, and the row's Id is passed to
                // updateRecordById alongside the reshaped JSON.
                int id = jsonObject.getInt("Id");
                jsonObject = optimisedJson(jsonObject);
                ConnectionManager.getInstance(context).updateRecordById(syncModel, jsonObject.toString(), id, URLConnection.SyncUpdate);
                if (BuildConfig.LOG_ENABLE) {
                    Log.i(getClass().getSimpleName(), "update() -> Started");
                }
            }
        } catch (Exception ex) {
            if (BuildConfig.LOG_ENABLE) {
                Log.i(getClass().getSimpleName(), "update() -> " + ex.toString());
            }
        }
    }

    private void upload(SyncModel syncModel) {
        try {
            JSONObject jsonObject = getJsonObject(syncModel);
            if (jsonObject == null) {
                // No row with this localid still waits for its Id: the entry is marked completed.
                BusinessLogicManager.getInstance(context).complete(syncModel);
                return;
            }
            String rowlocalid = jsonObject.getString("localid");
            jsonObject = optimisedJson(jsonObject);
            // Read from the reshaped copy; a missing Name or Path makes getString throw, and the
            // upload ends in the catch below.
            String name = jsonObject.getString("Name");
            String filepath = jsonObject.getString("Path");
            // The file goes up first; an empty returned path counts as failure, nothing is sent or
            // written, and the entry stays pending.
            String uploadServerPath = ConnectionManager.getInstance(context).upload(name, filepath);
            if (uploadServerPath.length() > 0) {
                // The returned path gets a leading slash, e.g. docs/a.png becomes /docs/a.png, and
                // that value goes both into the record sent to the server and into the local row's
                // Path.
                jsonObject.put("Path", "/" + uploadServerPath);
                ConnectionManager.getInstance(context).newRecord(rowlocalid, syncModel, jsonObject.toString(), URLConnection.SyncNew);
                BusinessLogicManager.getInstance(context).updateFilePath(rowlocalid, syncModel, "/" + uploadServerPath);
                if (BuildConfig.LOG_ENABLE) {
                    Log.i(getClass().getSimpleName(), "upload() -> Started");
                }
            } else {
                if (BuildConfig.LOG_ENABLE) {
                    Log.i(getClass().getSimpleName(), "upload() -> Failed");
                }
            }
        } catch (Exception ex) {
            if (BuildConfig.LOG_ENABLE) {
                Log.i(getClass().getSimpleName(), "upload() -> " + ex.toString());
            }
        }
    }

    /**
     * Create and Upload also require Id = 0, so only rows still without a server Id match, while
     * Update matches on localid alone. Example: localid abc with Create builds localid = 'abc' AND
     * Id = 0.
     */
    private JSONObject getJsonObject(SyncModel syncModel) {
        BusinessLogicManager.SyncActionMode actionMode = BusinessLogicManager.SyncActionMode.values()[syncModel.getActionmode()];
        // localid must match exactly. The first row in ascending order is returned.
        StringBuilder where = new StringBuilder();
        where.append("localid");
        where.append(" = ");
        where.append("'" + syncModel.getLocalid() + "'");
        switch (actionMode) {
            case Create:
            case Upload:
                where.append(" AND ");
                where.append("Id" + " = 0");
                break;
        }

        return DatabaseManager.getInstance(context).getRecord(syncModel.getEntity(), where.toString(), DatabaseManager.SortOrder.ASC);
    }

    /**
     * Repeats getJsonObject's Create and Upload query, so the entry counts as complete once no row
     * with this localid still has Id 0, for instance after updateid stores a non-zero Id. Every
     * other mode counts as complete at once.
     */
    public boolean isComplete(SyncModel syncModel) {
        BusinessLogicManager.SyncActionMode actionMode = BusinessLogicManager.SyncActionMode.values()[syncModel.getActionmode()];
        switch (actionMode) {
            case Create:
            case Upload:
                String localId = "'" + syncModel.getLocalid() + "'";

                JSONObject record = DatabaseManager.getInstance(context).getRecord(syncModel.getEntity(), "localid" + " = " + localId + " AND " + "Id" + " = 0", DatabaseManager.SortOrder.ASC);
                if (record == null)
                    return true;
                else
                    return false;
            default:
                return true;
        }
    }

    /**
     * Builds a copy for sending. Fields in the stored boolean list become true when their integer
     * is 1 and false otherwise. AgencyId and InvoiceId become JSON null when 0, other unreadable
     * fields become null, and localid and Savedon are dropped. Example: {localid: x, Active: 1,
     * AgencyId: 0, Name: n}, with Active in the list, gives {Active: true, AgencyId: null, Name:
     * n}. A listed field that is not numeric makes the whole result null.
     */
    private JSONObject optimisedJson(JSONObject jsonObject) {

        JSONObject newJson=null;
        try {
            newJson = new JSONObject();
            Iterator<String> iterator = jsonObject.keys();
            ArrayList<String> fieldList = SharedPreferenceManager.getInstance(context).getBooleanList();
            while (iterator.hasNext()) {
                String fieldName = iterator.next();
                if (fieldList.contains(fieldName)) {
                    if(jsonObject.get(fieldName)!=null) {
                        newJson.put(fieldName, jsonObject.getInt(fieldName)==1?true:false);
                    }else {
                        newJson.put(fieldName, false);
                    }
                } else {

                    try {
                        if(fieldName.equals("AgencyId") || fieldName.equals("InvoiceId")) {
                            if (jsonObject.getInt(fieldName) != 0) {
                                newJson.put(fieldName, jsonObject.get(fieldName));
                            } else {
                                newJson.put(fieldName, JSONObject.NULL);
                            }
                        }else {
                                newJson.put(fieldName, jsonObject.get(fieldName));
                        }
                    }catch (Exception e)
                    {
                        newJson.put(fieldName,JSONObject.NULL);
                    }

                }
            }
            newJson.remove("localid");
            newJson.remove("Savedon");
        } catch (Exception e) {
            if (BuildConfig.LOG_ENABLE) {
                Log.i(getClass().getSimpleName(),e.toString());
            }
            newJson = null;
        }
        return newJson;
    }

}
