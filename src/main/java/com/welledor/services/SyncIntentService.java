/*
 * Runs on the IntentService worker thread, calling next on the AppSyncManager singleton for as
 * long as hasNext returns true, then passing completedPush to ConnectionManager's sendProcess once
 * that loop ends.
 */
package com.welledor.services;

import android.app.IntentService;
import android.content.Intent;

import com.welledor.connection.AppSyncManager;
import com.welledor.connection.ConnectionManager;
import com.welledor.utils.URLConnection;

public class SyncIntentService extends IntentService {
  private static final String TAG = "SyncIntentService_v3_offline";

  public SyncIntentService() {
    super(TAG);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    while (AppSyncManager.getInstance(this).hasNext()) {
      AppSyncManager.getInstance(this).next();
    }

    ConnectionManager.getInstance(this).sendProcess(URLConnection.completedPush);
  }
}
