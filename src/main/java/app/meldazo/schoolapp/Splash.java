/*
 * Startup screen that clears the launcher badge and logs whether a Firebase instance-id token
 * arrived. On Android 6.0 and later it asks for storage permission, then routes to the screen for
 * whichever role is stored locally. The granted, denied, already-granted and pre-6.0 paths all end
 * in goToNextActivity. That method reads the student, teacher and driver records from DBHelper on
 * a background thread, waits SPLASH_SHOW_TIME, and then starts Login, SchoolLogo, TeachersHome or
 * DriverHome as a new task.
 */
package app.meldazo.schoolapp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.DriverPane.DriverHome;
import app.meldazo.schoolapp.TeachersPanel.TeachersHome;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

public class Splash extends AppCompatActivity{

    RelativeLayout layoutSplash;

    /**
     * Milliseconds the routing thread sleeps before starting the next screen; 2000 is two seconds.
     */
    int SPLASH_SHOW_TIME = 2000;

    String strDataName,strTeacherName,strDriverName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This must run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        layoutSplash = findViewById(R.id.layoutSplash);

        // Resets the app icon's badge number each time the app starts.
        ShortcutBadger.removeCount(Splash.this);

        // The token is only logged as received or missing; nothing here stores or sends it.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener((new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("tushar", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        Log.d("tushar","token::"+(token != null ? "received" : "missing"));

                    }
                }));

        // The first two branches do the same thing. From API 23 (M) on, permissions are granted at
        // runtime and the Activity methods checkSelfPermission and requestPermissions exist. Older
        // versions got the permission at install time and go straight on.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            methodAgainCall();
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            methodAgainCall();
        } else {
            goToNextActivity();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void methodAgainCall() {
        //      permission not granted, requests them.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // request permission
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 123);
        }else {
            goToNextActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // 123 matches the request code passed in methodAgainCall. An empty grantResults, as when
        // the request is cancelled, takes the denied branch.
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    goToNextActivity();

                } else {
                    Toast.makeText(Splash.this, "Location Permission Denied", Toast.LENGTH_SHORT).show();
                    // only downloads need storage, so the app goes on without it
                    goToNextActivity();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void goToNextActivity() {

        // The wait runs on this thread rather than the main thread so the splash keeps drawing,
        // and the database reads stay off the main thread as well.
        Thread t = new Thread() {
            public void run() {

                try {

                    DBHelper dbHelper = new DBHelper(Splash.this);
                    HashMap<String, String> usr = dbHelper.getUserDetails();

                    HashMap<String,String> teacherDetails = dbHelper.getTeacherDetails();
                    HashMap<String,String> driversDetails = dbHelper.getDriverDetails();

                    strDataName = usr.get("student_name");
                    strTeacherName = teacherDetails.get("teacher_name");
                    strDriverName = driversDetails.get("driver_name");

                    Log.d("tushar","strDataName::"+strDataName);
                    Log.d("tushar","strTeacherName::"+strTeacherName);

                    // Routing depends on which names are non-null: none goes to Login, only the
                    // student to SchoolLogo, and only the teacher to TeachersHome. Every other mix
                    // lands on DriverHome. For example, student and teacher both stored with no
                    // driver also gives DriverHome.
                    if(strDataName == null && strTeacherName == null && strDriverName == null){

                        sleep(SPLASH_SHOW_TIME);

                        Intent intent = new Intent(Splash.this, Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    }else if(strTeacherName == null && strDriverName == null){

                        sleep(SPLASH_SHOW_TIME);

                        Intent intent = new Intent(Splash.this, SchoolLogo.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    }else if(strDataName == null && strDriverName == null){

                        sleep(SPLASH_SHOW_TIME);

                        Intent intent = new Intent(Splash.this, TeachersHome.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    }else{

                        sleep(SPLASH_SHOW_TIME);

                        Intent intent = new Intent(Splash.this, DriverHome.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    }

                } catch (Exception e) {
                    // If the database read, the sleep or startActivity throws, the trace is
                    // printed and no next screen is started, so the splash stays on screen.
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }
}
