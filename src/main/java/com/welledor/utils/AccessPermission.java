/*
 * Checks whether external storage write permission is granted; if not, it asks the user for it and
 * returns false at once, with the answer arriving later through the activity's permission result
 * callback under request code 237.
 */
package com.welledor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AccessPermission {


    public static boolean checkAllPermissions(Context context) {
        Boolean flag = true;
        int storagePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<String>();
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


        if (!listPermissionsNeeded.isEmpty()) {
            // The cast requires the context to be an Activity; an application context throws
            // ClassCastException here whenever the permission is missing.
            ActivityCompat.requestPermissions((Activity) context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 237);
            flag = false;
        }

        return flag;
    }
}
