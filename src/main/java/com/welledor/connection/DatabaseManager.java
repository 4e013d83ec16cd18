/*
 * Keeps the app's local SQLite store. Its tables are made not by onCreate but by init, which
 * builds CREATE TABLE IF NOT EXISTS statements from ColumnType definitions. Every table made
 * through createEntityStructure also gets Savedon and localid text columns. Writes go through
 * saveEntity, updateEntity and updateEntityById, each in its own transaction, and their exceptions
 * are written as rows of the log table through logintoDB. Reads return rows as JSON objects keyed
 * by column name, and clearData empties every table while leaving the tables in place.
 */
package com.welledor.connection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.daltavel.education.BuildConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseManager extends SQLiteOpenHelper {

    //region CONSTANTS
    private static DatabaseManager instance;
    public static String DATABASE_NAME = "com_technoapp.db";
    /**
     * onCreate and onUpgrade are empty, so the version number never triggers schema work; tables
     * come only from init.
     */
    public static int DATABASE_VERSION = 1;
    private Context context;
    /**
     * Seven S letters make SimpleDateFormat print milliseconds zero-padded to seven digits, so 45
     * ms becomes "0000045". The trailing Z is a literal character, not a zone offset.
     */
    private static final String DB_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'";
    /**
     * Holds the text of exceptions caught by the write methods.
     */
    private static final String TABLE_SQLITE_LOG = "tbl_catch_log";
    //endregion

    private static final String USER_TABLE ="tbl_user";

    //region CONSTRUCTORS
    public DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }
    //endregion

    //region GETTERS

    public static String getDateFormat(){
        return DB_DATE_FORMAT;
    }

    //endregion

    //region VOIDS/FUNCTIONS

    public void init() {
        // Must run before any save or query, since onCreate creates nothing. IF NOT EXISTS lets it
        // run on every start, but a table that already exists keeps its old columns.
        ArrayList<String> structure = new ArrayList<>();
        ArrayList<String> catclog = new ArrayList<>();

        //1st...sqlite log
        catclog.add(getDatabaseType("id", ColumnType.PrimaryKey.name()));
        catclog.add(getDatabaseType("content", ColumnType.String.name()));
        createEntityStructure(TABLE_SQLITE_LOG, catclog);

        //2nd...sync log
        structure.add(getDatabaseType("id", ColumnType.PrimaryKey.name()));
        structure.add(getDatabaseType("actionmode", ColumnType.Int32.name()));
        structure.add(getDatabaseType("entity", ColumnType.String.name()));
        structure.add(getDatabaseType("title", ColumnType.String.name()));
        structure.add(getDatabaseType("subtitle", ColumnType.String.name()));
        structure.add(getDatabaseType("completed", ColumnType.Int32.name()));
        structure.add(getDatabaseType("extra", ColumnType.String.name()));
        // Produces CREATE TABLE IF NOT EXISTS 'tbl_sync_log'('id' INTEGER PRIMARY KEY
        // AUTOINCREMENT,'actionmode' INTEGER,...,'extra' TEXT,Savedon TEXT,localid TEXT);
        createEntityStructure("tbl_sync_log", structure);

        //3rd...user table
        ArrayList<String> master_log = new ArrayList<>();
        master_log.add(getDatabaseType("id", ColumnType.PrimaryKey.name()));
        master_log.add(getDatabaseType("code", ColumnType.Int32.name()));
        master_log.add(getDatabaseType("content", ColumnType.String.name()));
        master_log.add(getDatabaseType("passedvalue", ColumnType.String.name()));
        createEntityStructure(USER_TABLE, master_log);
    }

    /**
     * Builds one column definition with the name in single quotes, so ("code", "Int32") gives
     * 'code' INTEGER.
     */
    public String getDatabaseType(String columnname, String columntype) {
        return "\'" + columnname + "\' " + getDatabaseType(columntype);
    }
    public String getDatabaseType(String columntype) {
        // valueOf throws IllegalArgumentException for a name that is not a ColumnType constant.
        // The callers here pass ColumnType.X.name(), which always matches.
        ColumnType columnType = ColumnType.valueOf(columntype);
        String type = "";
        // Maps onto SQLite storage classes: Double and Decimal both become REAL, Boolean and both
        // integer widths become INTEGER, and DateTimeOffset is kept as TEXT.
        switch (columnType) {
            case String:
            case DateTimeOffset:
                type = "TEXT";
                break;
            case Int32:
            case Int64:
            case Boolean:
                type = "INTEGER";
                break;
            case Double:
                type = "REAL";
                break;
            case Decimal:
                type="REAL";
                break;
            case PrimaryKey:
                type = "INTEGER PRIMARY KEY AUTOINCREMENT";
                break;
        }
        return type;
    }

    /**
     * Appends the two extra columns to the caller's own entityschema list, so passing the same
     * list twice repeats them. Errors are caught and only logged, and nothing is returned to the
     * caller.
     */
    public void createEntityStructure(String entityname,ArrayList<String> entityschema)
    {
        try{
            // Opens the database file, creating it if needed, before the statement is built. The
            // handle is fetched again below.
            getWritableDatabase();
            entityschema.addAll(addExtraColumns());
            String qry = "CREATE TABLE IF NOT EXISTS \'" + entityname + "\'(" + TextUtils.join(",", entityschema) + ");";
            if(BuildConfig.LOG_ENABLE)
                Log.i(getClass().getSimpleName(),qry);

            getWritableDatabase().execSQL(qry);
        }
        catch(Exception ex)
        {
            if(BuildConfig.LOG_ENABLE)
                Log.i(getClass().getSimpleName(),ex.toString());
        }
    }

    /**
     * Stores one log row whose localid is a fresh random UUID and whose Savedon is the current UTC
     * time in DB_DATE_FORMAT. The row goes through saveEntity like any other.
     */
    private void logintoDB(String content) {
        // region print logs
        if(BuildConfig.LOG_ENABLE)
        {
            Log.i(getClass().getSimpleName(), content);
        }
        // endregion

        // region building values
        ContentValues values = new ContentValues();
        values.put("localid", UUID.randomUUID().toString());
        SimpleDateFormat sdf1 = new SimpleDateFormat(DB_DATE_FORMAT);
        // utcTimeZone returns a Date shifted so that this default-zone formatter prints the UTC
        // wall-clock time.
        values.put("Savedon",sdf1.format(utcTimeZone()));
        values.put("content", content);
        // endregion

        // region save in database
        saveEntity(TABLE_SQLITE_LOG, values);
        // endregion
    }

    /**
     * Every table created by createEntityStructure ends with these two columns, and logintoDB
     * fills both.
     */
    private ArrayList<String> addExtraColumns() {
        ArrayList<String> extracols=new ArrayList<>();
        extracols.add("Savedon TEXT");
        extracols.add("localid TEXT");
        return extracols;
    }

    /**
     * Inserts one row in its own transaction. The table name is single-quoted, as in the CREATE
     * statement.
     */
    public void saveEntity(String entityname, ContentValues values)
    {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.insert("'" + entityname + "'", null, values);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // The failed transaction is ended before logging. It was never marked successful, so
            // logging inside it would roll the log row back as well.
            db.endTransaction();
            logintoDB(ex.toString());
        } finally {
            // Avoids a second endTransaction after the catch has already ended it, which would
            // throw IllegalStateException.
            if (db.inTransaction())
                db.endTransaction();
        }

    }
    /**
     * condition is raw SQL with no bound arguments. A null condition updates every row of the
     * table.
     */
    public void updateEntity(String entityname, ContentValues values,String condition)
    {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.update("'" + entityname + "'", values,condition,null);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            db.endTransaction();
            logintoDB(ex.toString());
        } finally {
            if (db.inTransaction())
                db.endTransaction();
        }

    }
    public void updateEntityById(String entityname, ContentValues values,int id)
    {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Builds a clause such as Id=12. SQLite column names ignore case, so this matches the
            // lowercase id column made by init.
            String clause="Id="+id;
            db.update("'" + entityname + "'", values,clause,null);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            db.endTransaction();
            logintoDB(ex.toString());
        } finally {
            if (db.inTransaction())
                db.endTransaction();
        }

    }

    /**
     * where is raw SQL appended as given, or null for no filter, and sortOrder must not be null.
     * Every table read here needs an id column for the ORDER BY. Returns an empty array when no
     * rows match.
     */
    public JSONArray getRecords(String entityname, String where, SortOrder sortOrder) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM \'" + entityname + "\'";
        if (where != null)
            query += " WHERE " + where;
        // For example, where "completed=0" with DESC gives SELECT * FROM 'tbl_sync_log' WHERE
        // completed=0 order by id DESC;
        query+=" order by id "+sortOrder.name()+";";

        Cursor c = db.rawQuery(query, null);
        JSONArray array = new JSONArray();
        if(c.moveToFirst())
        {

            do{
                // A LinkedHashMap keeps each JSON object's columns in cursor order.
                LinkedHashMap<String,Object> values=new LinkedHashMap<>();
                for (String name : c.getColumnNames()) {
                    try{
                        int type = c.getType(c.getColumnIndex(name));
                        switch(type)
                        {
                            case Cursor.FIELD_TYPE_BLOB:
                                values.put(name , c.getBlob(c.getColumnIndex(name)));
                                break;

                            case Cursor.FIELD_TYPE_FLOAT:
                                values.put(name , c.getDouble(c.getColumnIndex(name)));
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                values.put(name , c.getInt(c.getColumnIndex(name)));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                values.put(name , c.getString(c.getColumnIndex(name)));
                                break;
                            case Cursor.FIELD_TYPE_NULL:
                                values.put(name , null);
                                break;
                        }
                    }catch(Exception ex)
                    {
                        // A column that fails to read is left out of that row's object, while the
                        // other columns are still kept.
                        if(BuildConfig.LOG_ENABLE)
                            Log.i(getClass().getSimpleName(),ex.toString());
                    }
                }
                JSONObject json =new JSONObject(values);
                array.put(json);
            } while (c.moveToNext());
        }
        // Releases the cursor once every row has been copied into the array.
        c.close();
        return array;
    }

    /**
     * Returns the first row from getRecords, so with DESC it is the matching row with the highest
     * id. Returns null when nothing matches or any error occurs.
     */
    public JSONObject getRecord(String entityname, String where, SortOrder sortOrder) {
        JSONObject jsonObject = null;
        try {
            JSONArray array = getRecords(entityname, where, sortOrder);
            if(array.length() > 0)
                jsonObject = array.getJSONObject(0);
        } catch (Exception ex) {
        }
        return jsonObject;
    }
    //endregion

    //region OVERRIDES
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clearData() {
        // Reads every table name, including those SQLite and Android create for themselves.
        // Filtering is left to deleteRecords.
        Cursor c = getReadableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        ArrayList<String> tables = new ArrayList<String>();
        if (c.moveToFirst()) {
            while (c.isAfterLast() == false) {
                tables.add(c.getString(0));
                c.moveToNext();
            }
        }
        c.close();

        deleteRecords(tables);
    }

    /**
     * Deletes rows only, so the tables and their structure stay. All deletes share one
     * transaction: if any throws, none of them is kept and the exception reaches the caller.
     */
    public void deleteRecords(ArrayList<String> temptables) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String table : temptables) {
                // android_metadata and sqlite_sequence are skipped. Keeping sqlite_sequence means
                // AUTOINCREMENT ids continue after the old highest values instead of restarting at
                // 1.
                if (table.equalsIgnoreCase("android_metadata"))
                    continue;
                else if (table.equalsIgnoreCase("sqlite_sequence"))
                    continue;

                String qry = "DELETE FROM \'" + table + "\';";
                db.execSQL(qry);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }



    /**
     * The constant's name is inserted directly into the ORDER BY clause.
     */
    public enum SortOrder {
        ASC,
        DESC
    }

    /**
     * Passed around by name() and converted back by valueOf in getDatabaseType, so renaming a
     * constant changes the string callers must pass.
     */
    public enum ColumnType {
        String,
        Int32,
        Int64,
        DateTimeOffset,
        Double,
        Boolean,
        PrimaryKey,
        Decimal
    }
    //endregion

    public static Date utcTimeZone() {

        // Formats the current time in GMT, then parses that text back with a default-zone
        // formatter, so the returned Date is shifted by the device's offset. At 10:00 UTC on a
        // device at UTC+05:30, the text says 10:00 and parses as 10:00 local time, which is 04:30
        // UTC. Formatting that Date in the default zone prints the UTC wall-clock time again.
        final Calendar calendar = Calendar.getInstance();
        final TimeZone utc = TimeZone.getTimeZone("GMT");
        calendar.setTimeZone(utc);

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'");
        sdf.setCalendar(calendar);

        String format = sdf.format(calendar.getTime());
        Date date = null;
        try {


            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'");
            date = simpledateformat.parse(format);

            return  date;
        }catch (ParseException e){
            e.printStackTrace();
        }

        // Reached only when the parse fails, in which case the result is null.
        return  date;

    }

}
