/*
 * Collects a username and password, rejects blank entries with a message, and passes the pair to
 * ConnectionManager.login only when ConnectionManager reports a connection. The login button's
 * click listener, set in onCreate, is the only path into the validation.
 */
package com.welledor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;

import com.welledor.connection.ConnectionManager;
import com.technical.education.R;

public class LoginActivity extends CommonActivity {

    Context context=this;
    private TextInputEditText username, pwd;
    private Button login;
    String uname, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.username);
        pwd = findViewById(R.id.pwd);
        login = findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validationLoginForm();
            }
        });
    }

    /**
     * Checks stop at the first failure, so a blank username is reported before a blank password,
     * and whitespace-only input counts as blank. The username is sent trimmed but the password as
     * typed: username "  ann " and password " x " send "ann" and " x ".
     */
    private void validationLoginForm() {
        //Getting values from EditText
        if (username.getText().toString().trim().length() <= 0) {
            showMsg("Enter username");
        } else if (pwd.getText().toString().trim().length() <= 0) {
            showMsg("Enter Password");
        } else {
            hideKeypad();
            uname = username.getText().toString().trim();
            password = pwd.getText().toString();
            if (ConnectionManager.getInstance(getApplicationContext()).available()) {
                ConnectionManager.getInstance(getApplicationContext()).login(uname, password);
            } else {
                showMsg("You are not connected to Internet");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
