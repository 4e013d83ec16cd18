/*
 * Shows a home screen of ten image buttons, gives each a half-rotation animation when the activity
 * starts, and routes a tap on each to another activity or to a short message. onCreate must run
 * before the runnable posted in onStart, since it assigns context and every button field that the
 * runnable reads. The options menu offers logout, which clears stored session data through
 * BusinessLogicManager and returns to LoginActivity.
 */
package com.welledor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.welledor.connection.BusinessLogicManager;
import com.welledor.connection.ConnectionManager;
import com.welledor.utils.AccessPermission;
import com.technical.education.R;

public class MainActivity extends CommonActivity implements View.OnClickListener{
/**
 * Assigned in onCreate; onStart, the menu handler and onClick all read it, so it must be set
 * before any of them run.
 */
Context context;
    ImageButton message,sylabus, notice,homework,attendence,curriculam,calendar,myprofile,website,galary;
    private MenuItem menuItemLogout;

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // The animation work is posted to the main looper's queue, so it runs after onStart
            // returns. The surrounding try/catch covers only creating and posting the Handler, not
            // exceptions thrown later inside run().
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // One Animation instance is shared by all ten buttons, so they start and
                    // rotate together.
                    Animation halfRotate = AnimationUtils.loadAnimation(context, R.anim.halfroatate);
                    message.setAnimation(halfRotate);
                    message.startAnimation(halfRotate);
                    sylabus.setAnimation(halfRotate);
                    sylabus.startAnimation(halfRotate);
                    notice.setAnimation(halfRotate);
                    notice.startAnimation(halfRotate);
                    homework.setAnimation(halfRotate);
                    homework.startAnimation(halfRotate);
                    attendence.setAnimation(halfRotate);
                    attendence.startAnimation(halfRotate);
                    curriculam.setAnimation(halfRotate);
                    curriculam.startAnimation(halfRotate);
                    calendar.setAnimation(halfRotate);
                    calendar.startAnimation(halfRotate);
                    myprofile.setAnimation(halfRotate);
                    myprofile.startAnimation(halfRotate);
                    website.setAnimation(halfRotate);
                    website.startAnimation(halfRotate);
                    galary.setAnimation(halfRotate);
                    galary.startAnimation(halfRotate);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logout, menu);
        menuItemLogout = menu.findItem(R.id.action_logout);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn=false;
        // Logout clears preferences and the local database first, then opens LoginActivity and
        // finishes this activity so it is removed from the back stack. Any other item goes to the
        // superclass, and its result is returned unchanged.
        if (item.getItemId() == R.id.action_logout) {
            BusinessLogicManager.getInstance(context).logout();
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            finish();
            toReturn=true;
        }else {
            toReturn=super.onOptionsItemSelected(item);
        }
        return toReturn;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before setMaterialDesign and the listeners, so every later use of context in this
        // class sees this activity.
        context=this;
        setMaterialDesign();
        setTitleForNavigation("TechnoApp");
         // The findViewById calls only work after setContentView has inflated activity_main; a
         // missing id would leave a null field and the setOnClickListener calls below would throw.
         message=findViewById(R.id.message);
         sylabus=findViewById(R.id.sylabus);
         notice=findViewById(R.id.notice);
         homework=findViewById(R.id.homework);
        attendence=findViewById(R.id.attendence);
        curriculam=findViewById(R.id.curriculam);
        calendar=findViewById(R.id.calendar);
        myprofile=findViewById(R.id.myprofile);
        website=findViewById(R.id.website);
        galary=findViewById(R.id.galary);
        message.setOnClickListener(this);
        sylabus.setOnClickListener(this);
        notice.setOnClickListener(this);
        homework.setOnClickListener(this);
        attendence.setOnClickListener(this);
        curriculam.setOnClickListener(this);
        calendar.setOnClickListener(this);
        myprofile.setOnClickListener(this);
        website.setOnClickListener(this);
        galary.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button has one of three outcomes: open an activity directly (message, myprofile),
        // open one only when AccessPermission.checkAllPermissions returns true (sylabus,
        // curriculam, galary), or show a message instead (homework, notice, attendence, calendar).
        // When the permission check returns false, this method opens nothing.
        switch (v.getId())
        {
            case R.id.message:
                startActivity(new Intent(context, MessageActivity.class));
                break;
            case R.id.sylabus:
                if (AccessPermission.checkAllPermissions(context)) {
                    startActivity(new Intent(context, SylabusActivity.class));
                }
                break;
            case R.id.homework:
                showMsg("Homework is not updated yet");
                break;
            case R.id.notice:
                showMsg("Comming Soon");
                break;
            case R.id.attendence:
                showMsg("Comming Soon");
                break;
            case R.id.curriculam:
                if (AccessPermission.checkAllPermissions(context)) {
                    startActivity(new Intent(context, CuriculamActivity.class));
                }
                break;
            case R.id.galary:
                if (AccessPermission.checkAllPermissions(context)) {
                    startActivity(new Intent(context, GalaryActivity.class));
                }
                break;
            case R.id.calendar:
                showMsg("Comming Soon");
                break;
            case R.id.myprofile:
                startActivity(new Intent(context, ProfileActivity.class));
                break;
            case R.id.website:
                // Without a connection the user gets a message and stays on this screen instead of
                // opening WebviewActivity.
                if (ConnectionManager.getInstance(getApplicationContext()).available()) {
                startActivity(new Intent(context, WebviewActivity.class));
                }else {
                    showMsg("You are not connected to Internet");
                }
                break;
            default:
                break;
        }
    }
}
