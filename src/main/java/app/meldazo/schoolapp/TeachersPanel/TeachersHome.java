/*
 * Shows the signed-in teacher's dashboard. The name, contact, photo and school name come from the
 * local teacher record, and tiles open each teacher feature. One click handler serves all nine
 * registered views by switching on the view id. Logout asks for confirmation, wipes the local
 * database, and restarts at the splash screen with a cleared task.
 */
package app.meldazo.schoolapp.TeachersPanel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.meldazo.schoolapp.ChangePassword;
import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.R;
import app.meldazo.schoolapp.Splash;

import com.bumptech.glide.Glide;

import java.util.HashMap;

public class TeachersHome extends AppCompatActivity implements View.OnClickListener {

    TextView txtTitle, txtChangePass, txtTeacherName, txtMobileNo;
    ImageView imgTeacher;
    String strTeacherName, strContact, strTeacherPic, strSchoolName;
    LinearLayout logoutLayout, setAttendanceLayout, setSyllabusLayout, setHomeworkLayout, setReportsLayout,
            setTopperLayout, sendNotificationLayout, setLibraryLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachers_home);
        DBHelper dbHelper = new DBHelper(TeachersHome.this);
        // These map keys must match the ones the local database helper writes;
        // "school_name_teacher" and "contact_teacher" differ from the names of the fields they
        // fill.
        HashMap<String, String> map = dbHelper.getTeacherDetails();
        strSchoolName = map.get("school_name_teacher");
        strTeacherName = map.get("teacher_name");
        strContact = map.get("contact_teacher");
        strTeacherPic = map.get("photo");

        imgTeacher = findViewById(R.id.imgTeacher);
        txtTitle = findViewById(R.id.txtTitle);
        txtTeacherName = findViewById(R.id.txtTeacherName);
        txtMobileNo = findViewById(R.id.txtMobileNo);
        txtChangePass = findViewById(R.id.txtChangePass);

        logoutLayout = findViewById(R.id.logoutLayout);
        setAttendanceLayout = findViewById(R.id.setAttendanceLayout);
        setSyllabusLayout = findViewById(R.id.setSyllabusLayout);
        setHomeworkLayout = findViewById(R.id.setHomeworkLayout);
        setReportsLayout = findViewById(R.id.setReportsLayout);
        setTopperLayout = findViewById(R.id.setTopperLayout);
        sendNotificationLayout = findViewById(R.id.sendNotificationLayout);
        setLibraryLayout = findViewById(R.id.setLibraryLayout);


        // The stored photo value is appended to the server base as a relative path. If the load
        // fails, the app logo is shown instead.
        Glide.with(TeachersHome.this)
                .load("https://schoolportal.example/" + strTeacherPic)
                .error(R.drawable.app_logo)
                .into(imgTeacher);
        txtTitle.setText(strSchoolName);
        txtTeacherName.setText(strTeacherName);
        txtMobileNo.setText(strContact);

        logoutLayout.setOnClickListener(this);
        setAttendanceLayout.setOnClickListener(this);
        setSyllabusLayout.setOnClickListener(this);
        setHomeworkLayout.setOnClickListener(this);
        setReportsLayout.setOnClickListener(this);
        setTopperLayout.setOnClickListener(this);
        sendNotificationLayout.setOnClickListener(this);
        setLibraryLayout.setOnClickListener(this);
        txtChangePass.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.logoutLayout:
                // Logout is confirmed first because it deletes every locally stored record.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Logout");

                builder.setMessage("Logout account will delete all your data from this device. Do you want to continue?")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DBHelper dbHelper=new DBHelper(TeachersHome.this);
                                // Wipes local data before leaving, so the next start finds no
                                // saved teacher record.
                                dbHelper.deleteAll();
                                Intent intent=new Intent(TeachersHome.this, Splash.class);
                                // Clearing the task keeps back from returning to this dashboard
                                // after its data is gone.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
                break;
            case R.id.setAttendanceLayout:
                // No extras are passed; TakeAttendance reads the school id from the local record
                // itself.
                startActivity(new Intent(TeachersHome.this, TakeAttendance.class));
                break;
            case R.id.setSyllabusLayout:
                startActivity(new Intent(TeachersHome.this, SetSyllabus.class));
                break;
            case R.id.setHomeworkLayout:
                startActivity(new Intent(TeachersHome.this, SendHomework.class));
                break;
            case R.id.setReportsLayout:
                startActivity(new Intent(TeachersHome.this, StudentReports.class));
                break;

            case R.id.setTopperLayout:
                startActivity(new Intent(TeachersHome.this, SetTopper.class));
                break;

            case R.id.sendNotificationLayout:
                startActivity(new Intent(TeachersHome.this, SendNotification.class));
                break;

            case R.id.setLibraryLayout:
                startActivity(new Intent(TeachersHome.this, LibraryIssue.class));
                break;
            case R.id.txtChangePass:
                // Same "teacher" tag the login screen sends to the password screen.
                Intent intent = new Intent(TeachersHome.this, ChangePassword.class);
                intent.putExtra("tag", "teacher");
                startActivity(intent);
                break;
        }
    }
}
