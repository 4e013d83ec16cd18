/*
 * Helpers that each screen calls from its own onCreate: a short toast, hiding the soft keyboard, a
 * dark primary status bar and the action bar's title.
 */
package com.welledor.activity;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.technical.education.R;

/**
 * Base of every screen: messages, the soft keyboard, the material look and the action bar's title.
 */
public class CommonActivity extends AppCompatActivity {

    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void hideKeypad() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setMaterialDesign() {
        // setStatusBarColor only takes effect while this flag is set, so the flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    public void setTitleForNavigation(String title) {
        // Needs a theme that supplies an action bar, because getSupportActionBar() returns null
        // otherwise.
        getSupportActionBar().setTitle(title);
    }
}
