/*
 * Plain data holder for one sync record: title, entity, action mode, completion flag, save time
 * and local id; only id, action mode, entity and local id have getters, and nothing here sets any
 * field.
 */
package com.welledor.models;

import java.util.Date;

public class SyncModel {
  private int id;
  private String title;
  private String subtitle;
  private int actionmode;
  private String entity;
  private boolean completed;
  private Date Savedon;
  private String extra;
  private String localid;

  public SyncModel() {
  }


  public int getId() {
    return id;
  }

  public int getActionmode() {
    return actionmode;
  }


  public String getEntity() {
    return entity;
  }

  public String getLocalid() {
    return localid;
  }

}
