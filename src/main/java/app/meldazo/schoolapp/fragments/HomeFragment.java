/*
 * Shows the home dashboard for the signed-in student and routes each dashboard tile to its own
 * section screen. onCreateView reads the stored user row from DBHelper, binds the header and tile
 * views, and registers this fragment as the click listener for all fifteen tiles. When the stored
 * class id is null, the header is filled only after getStudentClass gets the class and division
 * from the server, and that result is written back through DBHelper. onResume reads each section's
 * notification count from DBHelper every time the fragment becomes visible, and it hides a badge
 * whose count is zero. onClick maps each tile id to an activity; logout clears local data and
 * restarts the app at Splash in a new task.
 */
package app.meldazo.schoolapp.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.meldazo.schoolapp.Achievements;
import app.meldazo.schoolapp.Attendance;
import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.Connectivity.InternetCheck;
import app.meldazo.schoolapp.Connectivity.ViewDialog;
import app.meldazo.schoolapp.Events;
import app.meldazo.schoolapp.Exams;
import app.meldazo.schoolapp.Fees;
import app.meldazo.schoolapp.Gallery;
import app.meldazo.schoolapp.HomeWork;
import app.meldazo.schoolapp.Library;
import app.meldazo.schoolapp.MapsActivity;
import app.meldazo.schoolapp.Message;
import app.meldazo.schoolapp.Notice;
import app.meldazo.schoolapp.R;
import app.meldazo.schoolapp.Result;
import app.meldazo.schoolapp.Splash;
import app.meldazo.schoolapp.Syllabus;
import app.meldazo.schoolapp.TimeTable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment  extends Fragment implements View.OnClickListener {

    /**
     * The first five views form the profile header. The Count views and txtNormalNotice are badges
     * whose visibility and text are set only in onResume.
     */
    TextView txtTitle,txtStudentName,txtClass,txtRollNo,txtMobileNo,
            txtParentNoticeCount,txtHomeworkCount,txtLibraryCount,txtSyllabusCount,
            txtAttendanceCount,txtTimeTableCount,txtExamCount,txtResultCount,
            txtFeesCount, txtEventCount,txtGalleryCount,txtNormalNotice;
    ImageView imgStudentProfile;
    RelativeLayout noticeLayout,timeTableLayout,attendanceLayout,homeWorkLayout,syllabusLayout,
            examsLayout,resultLayout,feeLayout,eventLayout,galleryLayout,libraryLayout,
            smsLayout;
    LinearLayout  achievementLayout,busTrackingLayout,logoutLayout;
    /**
     * The profile values are copied from the DB row in onCreateView. The count strings are
     * rewritten on each onResume. strClass, strDivision, strClassIdNew and strClassDiv are set
     * only from the server response in getStudentClass.
     */
    String strStudentId,strSchoolId,strStudentName,strClassId,strRollNo,strSchoolName,strStudentImage,strMobile,strClassDivision,strClass,
            strDivision,strReportNotice,strSMSCount,strNormalCount,strHomeWorkCount,strLibraryCount,strSyllabusCount,strAttendanceCount,
            strExamCount,strFeesCount,strEventCount,strGalleryCount,strResultCount,strTimeTableCount,strClassDiv,strClassIdNew;

    /**
     * Created only in getStudentClass, after the connectivity check passes, so it stays null if
     * that request never starts.
     */
    ViewDialog viewDialog;
    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments and sets no Bundle, so every instance gets its data from the local
     * database rather than from fragment arguments.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ResourceType")
    @SuppressWarnings("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //change statusbar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The colour is applied to the host activity's window, so it affects the whole screen
            // and not only this fragment's views.
            Window window = getActivity().getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so this flag must be set before the colour; both calls need API 21,
            // hence the version guard.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.WHITE);

        }

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_home_fragment, container, false);
        DBHelper dbHelper = new DBHelper(getActivity());
        // Each get returns null when the stored row has no such key; a null class_id below decides
        // whether the header is filled now or after a server call.
        HashMap<String, String> user = dbHelper.getUserDetails();
        strStudentName = user.get("student_name");
        strClassId = user.get("class_id");
        strRollNo = user.get("roll_no");
        strMobile = user.get("contact");
        strSchoolName = user.get("school_name");
        strStudentImage = user.get("profile_pic");
        strStudentId = user.get("student_id");
        strSchoolId = user.get("school_id");
        strClassDivision = user.get("class_div");

        imgStudentProfile = rootView.findViewById(R.id.imgStudentProfile);

        txtTitle = rootView.findViewById(R.id.txtTitle);
        txtStudentName = rootView.findViewById(R.id.txtStudentName);
        txtClass = rootView.findViewById(R.id.txtClass);
        txtRollNo = rootView.findViewById(R.id.txtRollNo);
        txtMobileNo = rootView.findViewById(R.id.txtMobileNo);

        //count
        txtParentNoticeCount = rootView.findViewById(R.id.txtParentNoticeCount);
        txtNormalNotice= rootView.findViewById(R.id.txtNormalNotice);
        txtHomeworkCount= rootView.findViewById(R.id.txtHomeworkCount);
        txtLibraryCount= rootView.findViewById(R.id.txtLibraryCount);
        txtSyllabusCount= rootView.findViewById(R.id.txtSyllabusCount);
        txtAttendanceCount= rootView.findViewById(R.id.txtAttendanceCount);
        txtTimeTableCount= rootView.findViewById(R.id.txtTimeTableCount);
        txtExamCount= rootView.findViewById(R.id.txtExamCount);
        txtResultCount= rootView.findViewById(R.id.txtResultCount);
        txtFeesCount= rootView.findViewById(R.id.txtFeesCount);
        txtEventCount= rootView.findViewById(R.id.txtEventCount);
        txtGalleryCount= rootView.findViewById(R.id.txtGalleryCount);


        noticeLayout = rootView.findViewById(R.id.noticeLayout);
        timeTableLayout = rootView.findViewById(R.id.timeTableLayout);
        attendanceLayout = rootView.findViewById(R.id.attendanceLayout);
        homeWorkLayout = rootView.findViewById(R.id.homeWorkLayout);
        syllabusLayout = rootView.findViewById(R.id.syllabusLayout);
        examsLayout = rootView.findViewById(R.id.examsLayout);
        resultLayout = rootView.findViewById(R.id.resultLayout);
        feeLayout = rootView.findViewById(R.id.feeLayout);
        eventLayout = rootView.findViewById(R.id.eventLayout);
        galleryLayout = rootView.findViewById(R.id.galleryLayout);
        libraryLayout = rootView.findViewById(R.id.libraryLayout);
        achievementLayout = rootView.findViewById(R.id.achievementLayout);
        smsLayout= rootView.findViewById(R.id.smsLayout);
        busTrackingLayout= rootView.findViewById(R.id.busTrackingLayout);
        logoutLayout= rootView.findViewById(R.id.logoutLayout);

        // A null class id means the class is not yet stored locally, so the header stays at its
        // layout defaults until the server replies. If the device is offline, getStudentClass
        // returns at once and the header is left unfilled for this view.
        if (strClassId == null){
            getStudentClass();
        }else{
            // profile_pic is a path relative to the portal base URL; for example "uploads/a.jpg"
            // becomes the base URL followed by that path. Glide shows app_logo if the load fails.
            Glide.with(getActivity()).load("https://school-portal.example/"+ strStudentImage).error(R.drawable.app_logo).into(imgStudentProfile);
            txtTitle.setText(strSchoolName);
            txtStudentName.setText(strStudentName);
            // The stored class_div is shown as is; for example "5A" becomes "Class : 5A".
            txtClass.setText("Class : "+strClassDivision);
            txtRollNo.setText("Roll No : "+strRollNo);
            txtMobileNo.setText(strMobile);

        }

        // Every tile shares this fragment as its listener, and onClick tells them apart by view
        // id.
        noticeLayout.setOnClickListener(this);
        timeTableLayout.setOnClickListener(this);
        attendanceLayout.setOnClickListener(this);
        homeWorkLayout.setOnClickListener(this);
        syllabusLayout.setOnClickListener(this);
        examsLayout.setOnClickListener(this);
        resultLayout.setOnClickListener(this);
        feeLayout.setOnClickListener(this);
        eventLayout.setOnClickListener(this);
        galleryLayout.setOnClickListener(this);
        libraryLayout.setOnClickListener(this);
        achievementLayout.setOnClickListener(this);
        smsLayout.setOnClickListener(this);
        busTrackingLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        // Counts are read again on every resume, not only on creation, so returning from any
        // section activity refreshes all badges from the database.
        super.onResume();

        DBHelper dbHelper = new DBHelper(getActivity());
        // Each section below follows the same rule. The long count is turned into a string, and
        // the badge is hidden when that string is "0". Otherwise the badge is shown with the
        // number; for example a count of 3 gives a visible badge reading "3".
        long parentNotice = dbHelper.fetchNotificationCount();
        strSMSCount = String.valueOf(parentNotice);
        Log.d("schooldev","parentNotice::"+parentNotice);
        Log.d("schooldev","strSMSCount::"+strSMSCount);
        if (strSMSCount.equals("0")){
            txtParentNoticeCount.setVisibility(View.GONE);
        }else {
            txtParentNoticeCount.setVisibility(View.VISIBLE);
            txtParentNoticeCount.setText(strSMSCount);
        }

        long normalNotice = dbHelper.fetchNormalNotificationCount();
        strNormalCount = String.valueOf(normalNotice);
        Log.d("schooldev","normalNotice::"+normalNotice);
        Log.d("schooldev","strNormalCount::"+strNormalCount);
        if (strNormalCount.equals("0")){
            txtNormalNotice.setVisibility(View.GONE);
        }else {
            txtNormalNotice.setVisibility(View.VISIBLE);
            txtNormalNotice.setText(strNormalCount);
        }

        strHomeWorkCount = String.valueOf(dbHelper.fetchHomeworkNotificationCount());
        Log.d("schooldev","normalNotice::"+normalNotice);
        Log.d("schooldev","strHomeWorkCount::"+strHomeWorkCount);
        if (strHomeWorkCount.equals("0")){
            txtHomeworkCount.setVisibility(View.GONE);
        }else {
            txtHomeworkCount.setVisibility(View.VISIBLE);
            txtHomeworkCount.setText(strHomeWorkCount);
        }


        long libraryNotice = dbHelper.fetchLibrarykNotificationCount();
        strLibraryCount = String.valueOf(libraryNotice);
        Log.d("schooldev","libraryNotice::"+libraryNotice);
        Log.d("schooldev","strLibraryCount::"+strLibraryCount);
        if (strLibraryCount.equals("0")){
            txtLibraryCount.setVisibility(View.GONE);
        }else {
            txtLibraryCount.setVisibility(View.VISIBLE);
            txtLibraryCount.setText(strLibraryCount);
        }


        long syllabusNotice = dbHelper.fetchSyllabusNotificationCount();
        strSyllabusCount = String.valueOf(syllabusNotice);
        Log.d("schooldev","syllabusNotice::"+syllabusNotice);
        Log.d("schooldev","strSyllabusCount::"+strSyllabusCount);
        if (strSyllabusCount.equals("0")){
            txtSyllabusCount.setVisibility(View.GONE);
        }else {
            txtSyllabusCount.setVisibility(View.VISIBLE);
            txtSyllabusCount.setText(strSyllabusCount);
        }


        long attendanceNotice = dbHelper.fetchAttendanceNotificationCount();
        strAttendanceCount = String.valueOf(attendanceNotice);
        Log.d("schooldev","attendanceNotice::"+attendanceNotice);
        Log.d("schooldev","strAttendanceCount::"+strAttendanceCount);
        if (strAttendanceCount.equals("0")){
            txtAttendanceCount.setVisibility(View.GONE);
        }else {
            txtAttendanceCount.setVisibility(View.VISIBLE);
            txtAttendanceCount.setText(strAttendanceCount);
        }



        // Timetable, exam, result, fees, event and gallery use the same hide-at-zero rule, but
        // they convert the DBHelper result straight to a string without a long local.
        strTimeTableCount = String.valueOf(dbHelper.fetchTimetableNotificationCount());
        Log.d("schooldev","strTimeTableCount::"+strTimeTableCount);
        if (strTimeTableCount.equals("0")){
            txtTimeTableCount.setVisibility(View.GONE);
        }else {
            txtTimeTableCount.setVisibility(View.VISIBLE);
            txtTimeTableCount.setText(strTimeTableCount);
        }

        strExamCount = String.valueOf(dbHelper.fetchExamNotificationCount());
        Log.d("schooldev","strExamCount::"+strExamCount);
        if (strExamCount.equals("0")){
            txtExamCount.setVisibility(View.GONE);
        }else {
            txtExamCount.setVisibility(View.VISIBLE);
            txtExamCount.setText(strExamCount);
        }

        strResultCount = String.valueOf(dbHelper.fetchResultNotificationCount());
        Log.d("schooldev","strResultCount::"+strResultCount);
        if (strResultCount.equals("0")){
            txtResultCount.setVisibility(View.GONE);
        }else {
            txtResultCount.setVisibility(View.VISIBLE);
            txtResultCount.setText(strResultCount);
        }

        strFeesCount = String.valueOf(dbHelper.fetchFeesNotificationCount());
        Log.d("schooldev","strFeesCount::"+strFeesCount);
        if (strFeesCount.equals("0")){
            txtFeesCount.setVisibility(View.GONE);
        }else {
            txtFeesCount.setVisibility(View.VISIBLE);
            txtFeesCount.setText(strFeesCount);
        }

        strEventCount = String.valueOf(dbHelper.fetchEventNotificationCount());
        Log.d("schooldev","strEventCount::"+strEventCount);
        if (strEventCount.equals("0")){
            txtEventCount.setVisibility(View.GONE);
        }else {
            txtEventCount.setVisibility(View.VISIBLE);
            txtEventCount.setText(strEventCount);
        }

        strGalleryCount= String.valueOf(dbHelper.fetchGalleryNotificationCount());
        Log.d("schooldev","strGalleryCount::"+strGalleryCount);
        if (strGalleryCount.equals("0")){
            txtGalleryCount.setVisibility(View.GONE);
        }else {
            txtGalleryCount.setVisibility(View.VISIBLE);
            txtGalleryCount.setText(strGalleryCount);
        }


    }

    /**
     * Fetches the student's class and division by POST and fills the header from the reply. A
     * loading dialog stays up until the success or error callback runs.
     */
    private void getStudentClass() {
        // Returns silently when there is no connection: no dialog, no retry and no message to the
        // user.
        if (!InternetCheck.isConnected(getActivity())) return;
        viewDialog = new ViewDialog(getActivity());
        viewDialog.showDialog();

        // A new request queue is built on each call rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        JSONObject jsonObject = new JSONObject();
        try
        {
            // Under Android's org.json, put with a null value removes the key, so a missing school
            // or student id in the local row leaves that field out of the request body.
            jsonObject.put("school_id",strSchoolId);
            jsonObject.put("student_id",strStudentId);
            jsonObject.put("student_name",strStudentName);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://school-portal.example/android_webservices/get_students_div_class.php", jsonObject,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("schooldev","response::" + response.toString());
                        // The reply can arrive after the fragment is detached; without an
                        // activity, neither Glide nor DBHelper can be given a context, so only the
                        // dialog is closed.
                        if (getActivity() == null) {
                            viewDialog.hideDialog();
                            return;
                        }
                        try
                        {
                            JSONObject json = response;
                            // The server sends "posts" either as the string already_registered, in
                            // which case only the dialog is closed and the header stays unfilled,
                            // or as an object carrying the class fields.
                            if (json.getString("posts").equals("already_registered")){
                                viewDialog.hideDialog();

                            }
                            else{
                                JSONObject  data = json.getJSONObject("posts");

                                // If class, division or class_id is missing, getString throws, and
                                // the catch below skips the header update and the database write.
                                strClass = data.getString("class");
                                strDivision = data.getString("division");
                                strClassIdNew = data.getString("class_id");

                                // The parts are joined with no separator; for example class "5"
                                // and division "A" give "5A".
                                strClassDiv = strClass + strDivision;

                                Glide.with(getActivity()).load("https://school-portal.example/"+ strStudentImage).error(R.drawable.app_logo).into(imgStudentProfile);
                                txtTitle.setText(strSchoolName);
                                txtStudentName.setText(strStudentName);
                                txtClass.setText("Class : "+strClassDiv);
                                txtRollNo.setText("Roll No : "+strRollNo);
                                txtMobileNo.setText(strMobile);

                                //Store the class details in the users table
                                DBHelper db = new DBHelper(getActivity());
                                // Passes the new class id and the combined label to
                                // updateUserDetails, keyed by the student id read from the local
                                // row.
                                db.updateUserDetails(strClassIdNew,strClassDiv,strStudentId);


                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            viewDialog.hideDialog();
                        }
                        // Reached after success, after already_registered and after a parse error,
                        // so the dialog is closed on every path through onResponse.
                        viewDialog.hideDialog();

                    }
                }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network failures and timeouts only close the dialog; the header keeps its layout
                // defaults and nothing is written locally.
                error.printStackTrace();
                viewDialog.hideDialog();
            }
        });
        // The timeout is 600000 ms (ten minutes) with 0 retries, so the request makes a single
        // attempt. The backoff multiplier has no effect because no retry ever happens.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                600000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so each call reaches the server instead of reusing an earlier reply.
        jsonObjReq.setShouldCache(false);
        requestQueue.add(jsonObjReq);
    }


    @Override
    public void onClick(View view) {
        // Each case starts one section activity over the current one. A view id not listed here
        // does nothing.
        switch (view.getId()){
            case R.id.noticeLayout:
                Intent intentNotice = new Intent(getActivity(), Notice.class);
                startActivity(intentNotice);
                break;
            case R.id.timeTableLayout:
                Intent intentTimeTable = new Intent(getActivity(), TimeTable.class);
                startActivity(intentTimeTable);
                break;
            case R.id.attendanceLayout:
                Intent intentAttendance = new Intent(getActivity(), Attendance.class);
                startActivity(intentAttendance);
                break;
            case R.id.homeWorkLayout:
                Intent intentHomeWork = new Intent(getActivity(), HomeWork.class);
                startActivity(intentHomeWork);
                break;
            case R.id.syllabusLayout:
                Intent intentSyllabus = new Intent(getActivity(), Syllabus.class);
                startActivity(intentSyllabus);
                break;
            case R.id.examsLayout:
                Intent intentExams = new Intent(getActivity(), Exams.class);
                startActivity(intentExams);
                break;
            case R.id.resultLayout:
                Intent intentResult = new Intent(getActivity(), Result.class);
                startActivity(intentResult);
                break;
            case R.id.feeLayout:
                Intent intentFee = new Intent(getActivity(), Fees.class);
                startActivity(intentFee);
                break;
            case R.id.eventLayout:
                Intent intentEvent = new Intent(getActivity(), Events.class);
                startActivity(intentEvent);
                break;
            case R.id.galleryLayout:
                Intent intentGallery = new Intent(getActivity(), Gallery.class);
                startActivity(intentGallery);
                break;
            case R.id.libraryLayout:
                Intent intentLibrary = new Intent(getActivity(), Library.class);
                startActivity(intentLibrary);
                break;
            case R.id.achievementLayout:
                Intent intentAchievement= new Intent(getActivity(), Achievements.class);
                startActivity(intentAchievement);
                break;
            case R.id.smsLayout:
                Intent intentMessage= new Intent(getActivity(), Message.class);
                startActivity(intentMessage);
                break;
            case R.id.busTrackingLayout:
                Intent intentBusTracking= new Intent(getActivity(), MapsActivity.class);
                startActivity(intentBusTracking);
                break;
            case R.id.logoutLayout:
                // Logout asks for confirmation first. setCancelable(false) keeps back and outside
                // taps from closing the dialog, so the user must choose Ok or Cancel.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Logout");
                builder.setMessage("Logout account will delete all your data from this device. Do you want to continue?").setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                DBHelper dbHelper = new DBHelper(getActivity());
                                // Local data is deleted before Splash starts. CLEAR_TASK with
                                // NEW_TASK removes the existing task, including this dashboard, so
                                // back cannot return to it.
                                dbHelper.deleteAll();
                                Intent intent = new Intent(getActivity(), Splash.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel only closes the dialog; no data or screen changes.
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;




        }
    }
}
