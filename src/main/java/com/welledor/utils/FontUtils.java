/*
 * Keeps a static Context and the file names of Roboto and Roboto Condensed fonts, plus a "fonts/"
 * directory name.
 */
package com.welledor.utils;

import android.content.Context;

public class FontUtils {
  /**
   * Null until setContext is called; static, so the one value is shared by every user of the
   * class.
   */
  static Context mcontext;

  /**
   * Each constant names one .ttf file, covering light, thin, regular, medium, bold and black
   * weights, with italic variants and a condensed set.
   */
  private static final String ROBOT_LIGHT = "Roboto-Light.ttf";
  private static final String ROBOT_THIN = "Roboto-Thin.ttf";
  private static final String FONT_DIR = "fonts/";
  private static final String ROBOT_REGULAR = "Roboto-Regular.ttf";
  private static final String ROBOT_MEDIUM = "Roboto-Medium.ttf";
  private static final String ROBOT_BOLD = "Roboto-Bold.ttf";
  private static final String ROBOT_BLACK = "Roboto-Black.ttf";
  private static final String ROBOT_ITALIC = "Roboto-Italic.ttf";
  private static final String ROBOT_LIGHT_ITALIC = "Roboto-LightItalic.ttf";
  private static final String ROBOT_THIN_ITALIC = "Roboto-ThinItalic.ttf";
  private static final String ROBOT_BOLD_ITALIC = "Roboto-BoldItalic.ttf";
  private static final String ROBOT_BLACK_ITALIC = "Roboto-BlackItalic.ttf";
  private static final String ROBOT_MEDIUM_ITALIC = "Roboto-MediumItalic.ttf";
  private static final String ROBOT_CONDENSED_REGULAR = "RobotoCondensed-Regular.ttf";
  private static final String ROBOT_CONDENSED_ITALIC = "RobotoCondensed-Italic.ttf";
  private static final String ROBOT_CONDENSED_LIGHT = "RobotoCondensed-Light.ttf";
  private static final String ROBOT_CONDENSED_LIGHT_ITALIC = "RobotoCondensed-LightItalic.ttf";
  private static final String ROBOT_CONDENSED_BOLD = "RobotoCondensed-Bold.ttf";
  private static final String ROBOT_CONDENSED_BOLD_ITALIC = "RobotoCondensed-BoldItalic.ttf";

  /**
   * Overwrites whatever context was stored before; the class keeps a reference to the object
   * passed for as long as it stays loaded.
   */
  public static void setContext(Context con) {
    FontUtils.mcontext = con;
  }



}
