/*
 * Shows the message layout with the dark status bar and the title "Message".
 */
package com.welledor.activity;

import android.os.Bundle;

import com.technical.education.R;

public class MessageActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setMaterialDesign();
        setTitleForNavigation("Message");
    }
}
