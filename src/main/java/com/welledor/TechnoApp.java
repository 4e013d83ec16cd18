package com.welledor;

import android.app.Application;

import com.welledor.connection.DatabaseManager;
import com.welledor.connection.SharedPreferenceManager;
import com.welledor.utils.Config;
import com.welledor.utils.FontUtils;

/**
 * The app's start: sets the singletons going before the launcher screen opens.
 */
public class TechnoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Config.getInstance().setContext(this);
        FontUtils.setContext(this);
        SharedPreferenceManager.getInstance(this).init();
        DatabaseManager.getInstance(this).init();
    }
}
