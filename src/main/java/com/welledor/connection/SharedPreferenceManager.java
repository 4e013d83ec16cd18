/*
 * Persists login and student profile values (token, username, an int id, a comma-joined string
 * list, class number, parent names, birth date, address, contact) in one private SharedPreferences
 * file, reached through a lazily created process-wide singleton. Every setter opens an editor,
 * puts one key and commits synchronously before returning. init fills only missing keys with empty
 * or zero defaults, while reset overwrites just the token, username and id. getUsername clears the
 * whole file when no name is stored, so calling it before a name is saved wipes every other key
 * too.
 */
package com.welledor.connection;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SharedPreferenceManager {

    private static final String PREFERENCE = "com_technoapp_sharedpreference";
    private static final String PREFERENCE_TOKEN = "token_response";
    private static final String PREFERENCE_USERNAME = "logged_username";
    private static final String PREFERENCE_INCREMENT_ID = "logged_increment_id";
    private static final String PREFERENCE_BOOLEAN_LIST = "logged_boolean_list";
    private static final String PREFERENCE_IS_DOWNLOAD_COMPLETE = "login_download";
    private static final String PREFERENCE_SYNC_TIME = "sync_time";
    private static final String PREFERENCE_CLASS_NUMBER = "class_number";
    private SharedPreferences sharedpreferences;
    private Context context;
    private static SharedPreferenceManager instance = null;

    private SharedPreferenceManager(Context context) {
        this.context = context;
        sharedpreferences = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }


    /**
     * Synchronized so concurrent first calls build only one instance; the Context from that first
     * call is kept and contexts passed later are ignored.
     */
    public static synchronized SharedPreferenceManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferenceManager(context);
        }
        return instance;
    }

    /**
     * Writes a default only where the key is absent, so stored values survive and a second call
     * changes nothing.
     */
    public void init() {
        if (!sharedpreferences.contains(PREFERENCE_TOKEN)) {
            saveToken("");
        }
        if (!sharedpreferences.contains(PREFERENCE_USERNAME)) {
            setUsername("");
        }

        if (!sharedpreferences.contains(PREFERENCE_INCREMENT_ID)) {
            setIncrementID(0);
        }
        if (!sharedpreferences.contains(PREFERENCE_BOOLEAN_LIST)) {
            saveBooleanList("");
        }

    }

    /**
     * Class number, parent details, contact and the boolean list keep their stored values.
     */
    public void reset() {
        saveToken("");
        setUsername("");
        setIncrementID(0);

    }

    public void saveToken(String token) {
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString(PREFERENCE_TOKEN, token);
        edit.commit();
    }

    public void setUsername(String uname) {
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString(PREFERENCE_USERNAME, uname);
        edit.commit();
    }

    public void saveBooleanList(String booleanList) {
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString(PREFERENCE_BOOLEAN_LIST, booleanList);
        edit.commit();
    }

    /**
     * Splits the stored string on commas, e.g. "true,false" gives ["true", "false"]; an empty or
     * whitespace-only value gives an empty list. String.split drops trailing empty pieces, so
     * "a,b," also gives two items, and spaces inside items are kept.
     */
    public ArrayList<String> getBooleanList() {
        String token = sharedpreferences.getString(PREFERENCE_BOOLEAN_LIST, "");
        ArrayList<String> listBoolean = new ArrayList<String>();

        if (token.trim().length() > 0) {
            String[] parts = token.split(",");

            for (String tok : parts) {
                listBoolean.add(tok);
            }
        }
        return listBoolean;
    }

    public String getUsername() {
        String userName = sharedpreferences.getString(PREFERENCE_USERNAME, "");

        // An empty name wipes every key in the file, including class number and parent details,
        // and a later init would write the defaults again.
        if (userName == null || userName.isEmpty()) {
            clearSharedPreference();
            userName = "";
        }
        return userName;
    }

    /**
     * Private, so only init and reset change this value.
     */
    private void setIncrementID(int id) {
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putInt(PREFERENCE_INCREMENT_ID, id);
        edit.commit();
    }


    public void clearSharedPreference() {
        SharedPreferences.Editor edit = sharedpreferences.edit();
        // clear() removes every key in this preference file, not only the ones named by the
        // constants above.
        edit.clear().commit();
        edit.commit();
    }

    public String getClassNumber() {
        return sharedpreferences.getString(PREFERENCE_CLASS_NUMBER, "");
    }

    public void setClassNumber(String number) {
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString(PREFERENCE_CLASS_NUMBER, number);
        edit.commit();
    }
    /**
     * These profile fields use literal keys rather than constants, so each getter and its setter
     * must keep the same string.
     */
    public String getFatherName() {
        return sharedpreferences.getString("father", "");
    }

    public void setFatherName(String fatherName) {
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString("father", fatherName);
        edit.commit();
    }

    public String getMotherName() {
        return sharedpreferences.getString("mother", "");
    }

    public void setMotherName(String motherName) {
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString("mother", motherName);
        edit.commit();
    }

    public String getDob() {
        return sharedpreferences.getString("dob", "");
    }

    public void setDob(String dob) {
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString("dob", dob);
        edit.commit();
    }

    public void setAddress(String address) {
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString("address", address);
        edit.commit();
    }

    public String getContact() {
        return sharedpreferences.getString("contact", "");
    }

    public void setContact(String number) {
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString("contact", number);
        edit.commit();
    }


}
