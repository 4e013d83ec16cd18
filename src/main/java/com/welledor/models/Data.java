/*
 * Holds one image resource id, fixed when the object is built.
 */
package com.welledor.models;

public class Data {
  public int imageId;

  public Data(int resId) {

    imageId = resId;
  }
}
