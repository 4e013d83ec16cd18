/*
 * Outcome tags for login, internet, sync and file-fetch steps; completedPush marks the end of a
 * sync run.
 */
package com.welledor.utils;

public enum URLConnection {
  LoginSuccessful,
  Failed,
  NoInternet,
  MasterSynced,
  InvalidLogin,
  SyncUpload,
  FetchFiles,
  completedPush,
  SyncUpdate,
  SyncNew
}
