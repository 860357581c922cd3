/*
 * Lets a teacher choose a class, division, subject and exam, then opens the Topper screen with
 * those choices, or opens RemoveTopper instead. On creation it reads the school id from the local
 * teacher record and posts it to the server to fill the class spinner. Picking a real class posts
 * the school id and class to a second service, and its three-part reply fills the division,
 * subject and exam spinners. Each spinner holds a placeholder at index 0, and its listener copies
 * only non-placeholder picks into the string fields that onClick puts into the Intent. The loading
 * dialog is shown before each request and hidden from both the success and the error listeners.
 */
package app.meldazo.schoolapp.TeachersPanel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.Connectivity.InternetCheck;
import app.meldazo.schoolapp.Connectivity.ViewDialog;
import app.meldazo.schoolapp.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetTopper extends AppCompatActivity implements View.OnClickListener {

    /**
     * These spinners fill in a chain: the class spinner first, then the other three together from
     * a single reply for the chosen class.
     */
    Spinner spinnerClass, spinnerDiv, spinnerSubject, spinnerExam;
    /**
     * Current picks. The division, subject and exam values are set back to null on each new class
     * request, so they stay null until the user picks a non-placeholder entry.
     */
    String strClassName, strClassDiv, strSubjectName, strExamName;
    /**
     * Backing lists for the spinners. Each starts with its placeholder text at index 0 and is
     * rebuilt from scratch by the request that fills it.
     */
    ArrayList<String> classData, classDivision, subjectName, examName;
    /**
     * Each request replaces this with a new dialog, and the callbacks hide whichever instance the
     * field holds when they run.
     */
    ViewDialog viewDialog;
    Button btnSend;
    TextView txtRemoveTopper;
    RelativeLayout layoutSetTopper;
    /**
     * Read from the local database and sent as "school_id" in both requests.
     */
    String strSchoolId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_topper);
        Toolbar toolbar = findViewById(R.id.toolbar_set_topper);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DBHelper db = new DBHelper(this);
        HashMap<String, String> teachersData = db.getTeacherDetails();
        // If the teacher record has no "school_id_teacher" entry, HashMap.get returns null and
        // that null is what gets posted.
        strSchoolId = teachersData.get("school_id_teacher");
        layoutSetTopper = findViewById(R.id.layoutSetTopper);
        spinnerClass = findViewById(R.id.spinnerClass);
        spinnerDiv = findViewById(R.id.spinnerDiv);
        spinnerSubject = findViewById(R.id.spinnerSubject);
        spinnerExam = findViewById(R.id.spinnerExam);
        btnSend = findViewById(R.id.btnSend);
        txtRemoveTopper = findViewById(R.id.txtRemoveTopper);
        btnSend.setOnClickListener(this);
        txtRemoveTopper.setOnClickListener(this);
        // Only the class list is loaded here; the other spinners are filled after a class is
        // picked.
        getClassDetails();
    }

    /**
     * Posts the school id and expects an object with a "posts" array, each entry carrying
     * "class_data". Those values are appended after the placeholder, and the class spinner is then
     * bound. When offline, no request is made and no dialog is shown, so the class spinner stays
     * without an adapter.
     */
    private void getClassDetails() {
        if (InternetCheck.isConnected(this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            classData = new ArrayList<>();
            classData.add(0, "Select Class");
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JSONObject parms = new JSONObject();
            try {
                parms.put("school_id", strSchoolId);
                Log.d("appdev", "strSchoolId::" + strSchoolId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(Request.Method.POST, "https://schoolportal.example/android_webservices/get_class_name.php", parms, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("appdev", "response::" + response.toString());
                    // A missing or null "posts" means there are no classes, and the class spinner
                    // is never bound.
                    if (response.isNull("posts")) {
                        viewDialog.hideDialog();

                    } else {
                        try {
                            JSONArray data = response.getJSONArray("posts");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                classData.add(jsonObject.getString("class_data"));
                            }
                            // Reached only after every entry has parsed; a JSONException partway
                            // through skips the binding.
                            setToSpinner();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            viewDialog.hideDialog();
                        }
                        viewDialog.hideDialog();

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    viewDialog.hideDialog();
                }
            });

            int socketTimeOut = 600000;// 10 minutes, no retries
            RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonArrayRequest.setRetryPolicy(retryPolicy);
            // Disabling the cache makes each call reach the server instead of being answered from
            // Volley's response cache.
            jsonArrayRequest.setShouldCache(false);
            requestQueue.add(jsonArrayRequest);
        }

    }

    /**
     * Android reports the initial selection of position 0 as soon as the adapter is set, so the
     * position check keeps the placeholder from triggering a fetch. For example, choosing the
     * entry at position 1 calls getClassDetails with that class's text.
     */
    private void setToSpinner() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, classData);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerClass.setAdapter(dataAdapter);
        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (position != 0) {

                    strClassName = (String) spinnerClass.getSelectedItem();
                    getClassDetails(strClassName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }


    /**
     * Overload that takes the chosen class. It posts school_id and class and expects a JSON array
     * whose elements 0, 1 and 2 hold "class" (objects with "division"), "subject" (objects with
     * "subject_name") and "exam_name_details" (objects with "exam_name").
     */
    private void getClassDetails(final String strClassName) {
        if (InternetCheck.isConnected(this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            classDivision = new ArrayList<>();
            subjectName = new ArrayList<>();
            examName = new ArrayList<>();
            classDivision.add(0, "Select Division");
            subjectName.add(0, "Select Subject");
            examName.add(0, "Select Exam");
            // Clearing the earlier picks keeps a new class from being sent with the previous
            // class's division, subject or exam.
            strClassDiv = null;
            strSubjectName = null;
            strExamName = null;
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JSONObject parms = new JSONObject();
            try {
                parms.put("school_id", strSchoolId);
                parms.put("class", strClassName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, "https://schoolportal.example/android_webservices/exam_details.php", parms, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        Log.d("appdev", "response::" + response.toString());
                        // A reply with fewer than three elements throws a JSONException here,
                        // which is caught below, and none of the spinners are rebound.
                        JSONObject jsonObject = response.getJSONObject(0);
                        JSONObject jsonObject1 = response.getJSONObject(1);
                        JSONObject jsonObject2 = response.getJSONObject(2);
                        // All three keys must be non-null. If any is null, the lists keep only
                        // their placeholders and visibility is not changed, but the spinners are
                        // still rebound with those placeholder-only lists.
                        if (!jsonObject.isNull("class") && !jsonObject1.isNull("subject") && !jsonObject2.isNull("exam_name_details")) {
                            viewDialog.hideDialog();
                            // The division, subject and exam spinners and the send button are set
                            // visible only on this branch.
                            spinnerDiv.setVisibility(View.VISIBLE);
                            spinnerSubject.setVisibility(View.VISIBLE);
                            spinnerExam.setVisibility(View.VISIBLE);
                            btnSend.setVisibility(View.VISIBLE);

                            JSONArray classDiv = jsonObject.getJSONArray("class");
                            for (int j = 0; j < classDiv.length(); j++) {
                                JSONObject divisionObject = (JSONObject) classDiv.get(j);
                                String strDivision = divisionObject.getString("division");
                                classDivision.add(strDivision);
                            }

                            JSONArray subName = jsonObject1.getJSONArray("subject");
                            for (int j = 0; j < subName.length(); j++) {
                                JSONObject subjectObject = (JSONObject) subName.get(j);
                                String strSubject = subjectObject.getString("subject_name");
                                subjectName.add(strSubject);
                            }

                            JSONArray exName = jsonObject2.getJSONArray("exam_name_details");
                            for (int j = 0; j < exName.length(); j++) {
                                JSONObject examObject = (JSONObject) exName.get(j);
                                String strExam = examObject.getString("exam_name");
                                examName.add(strExam);
                            }
                        } else {
                            viewDialog.hideDialog();

                        }

                        // Despite their names, setToSpinnerDiv binds subjectName to spinnerSubject
                        // and setToSpinnerSub binds classDivision to spinnerDiv.
                        setToSpinnerDiv();
                        setToSpinnerSub();
                        setToSpinnerExam();
                        viewDialog.hideDialog();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        viewDialog.hideDialog();
                    }
                    viewDialog.hideDialog();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    viewDialog.hideDialog();
                }
            });

            int socketTimeOut = 600000;// 10 minutes, no retries
            RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeOut, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonArrayRequest.setRetryPolicy(retryPolicy);
            jsonArrayRequest.setShouldCache(false);
            requestQueue.add(jsonArrayRequest);
        }
    }

    /**
     * Binds examName to spinnerExam and stores the chosen exam whenever a position after the
     * placeholder is picked.
     */
    private void setToSpinnerExam() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, examName);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerExam.setAdapter(dataAdapter);
        spinnerExam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (position != 0) {

                    strExamName = (String) spinnerExam.getSelectedItem();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /**
     * Binds the classDivision list to spinnerDiv and stores the picked division in strClassDiv.
     */
    private void setToSpinnerSub() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, classDivision);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDiv.setAdapter(dataAdapter);
        spinnerDiv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (position != 0) {

                    strClassDiv = (String) spinnerDiv.getSelectedItem();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /**
     * Binds the subjectName list to spinnerSubject and stores the picked subject in
     * strSubjectName.
     */
    private void setToSpinnerDiv() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, subjectName);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSubject.setAdapter(dataAdapter);
        spinnerSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (position != 0) {

                    strSubjectName = (String) spinnerSubject.getSelectedItem();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /**
     * The send button passes the four picks as the extras "class", "class_div", "subject" and
     * "exam". Any field the user never picked is passed as null.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                Intent topperIntent = new Intent(SetTopper.this, Topper.class);
                topperIntent.putExtra("class", strClassName);
                topperIntent.putExtra("class_div", strClassDiv);
                topperIntent.putExtra("subject", strSubjectName);
                topperIntent.putExtra("exam", strExamName);
                startActivity(topperIntent);
                break;
            // Opening RemoveTopper does not depend on any spinner selection.
            case R.id.txtRemoveTopper:
                startActivity(new Intent(SetTopper.this, RemoveTopper.class));
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in onCreate, behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
