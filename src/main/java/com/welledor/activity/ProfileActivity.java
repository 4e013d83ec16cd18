/*
 * Displays stored profile details read from SharedPreferenceManager, namely name, class, parents'
 * names, date of birth and contact number, each after a text label. Values are read once in
 * onCreate, so changes saved while the screen is open appear only when it is created again.
 */
package com.welledor.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.welledor.connection.SharedPreferenceManager;
import com.technical.education.R;

public class ProfileActivity extends CommonActivity {
Context context=this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        TextView name=findViewById(R.id.name);
        TextView classno=findViewById(R.id.classno);
        TextView father=findViewById(R.id.father);
        TextView mother=findViewById(R.id.mother);
        TextView dob=findViewById(R.id.dob);
        TextView contact=findViewById(R.id.contact);
        // Each value is joined to its label by string concatenation, so a null String from a
        // getter shows as the text null after the label.
        name.setText("Name : "+SharedPreferenceManager.getInstance(context).getUsername());
        classno.setText("Class : "+SharedPreferenceManager.getInstance(context).getClassNumber());
        father.setText("Father Name : "+SharedPreferenceManager.getInstance(context).getFatherName());
        mother.setText("Mother Name : "+SharedPreferenceManager.getInstance(context).getMotherName());
        dob.setText("Date Of Birth : "+SharedPreferenceManager.getInstance(context).getDob());
        contact.setText("Contact Number : "+SharedPreferenceManager.getInstance(context).getContact());
    }
}
