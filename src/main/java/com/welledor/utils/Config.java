/*
 * Lazily created singleton that keeps an Application reference, alongside public static string
 * keys for user name, no-internet state, file path, name, type, id and a success flag.
 */
package com.welledor.utils;

import android.app.Application;

public class Config {
    private static Config INSTANCE = null;
    public static String userName = "userName";
    public static String NoINTERNET = "NoINTERNET";
    public static String pathURL = "pathURL";
    public static String fileName = "fileName";
    public static String fileType = "fileType";
    public static String fileId = "fileId";
    public static String IsSuccess = "is_success";
    private Application application;

    public static Config getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Config();
        }
        return INSTANCE;
    }

    /**
     * Replaces any application stored earlier.
     */
    public void setContext(Application app) {
        this.application = app;
    }
}
