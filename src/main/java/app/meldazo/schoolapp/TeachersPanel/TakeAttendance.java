/*
 * Lets a teacher pick a class and division, then opens the attendance screen for that choice.
 * onCreate reads the school id from the local teacher record and posts it to get the school's
 * class list. That list fills the class spinner. Picking a class posts a second request for that
 * class's divisions and subjects, which fill their own spinners and reveal the send button. The
 * chosen class and division live in fields shared by the listeners and onClick, which hands them
 * to Attendances as intent extras. Each request shows a progress dialog, which the success,
 * parse-error and network-error paths all hide.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeAttendance extends AppCompatActivity implements View.OnClickListener {
    TextView tvTitle;
    /**
     * Selection state written by the spinner listeners and read by onClick; strClassDiv is reset
     * to null whenever a new class is chosen.
     */
    String strSchoolId,strClassName,strClassDiv,strSubjectName,strExamName;
    /**
     * Backing lists for the spinner adapters; index 0 of each holds a prompt entry, so real
     * choices start at position 1.
     */
    ArrayList<String> classData,classDivision,subjectName,examName;
    ViewDialog viewDialog;
    RelativeLayout layoutTakeAttendance;
    Spinner spinnerClass,spinnerDiv,spinnerSubject,spinnerExam;
    Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_attendance);
        // The toolbar's up arrow is routed to onOptionsItemSelected, which treats it as back.
        Toolbar toolbar = findViewById(R.id.toolbar_take_attendance);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Take Attendance");

        // The school id comes from the local record saved at login under the key
        // "school_id_teacher"; every request on this screen sends it.
        DBHelper dbHelper = new DBHelper(TakeAttendance.this);
        HashMap<String, String> hashMap = dbHelper.getTeacherDetails();
        strSchoolId = hashMap.get("school_id_teacher");

        layoutTakeAttendance = findViewById(R.id.layoutTakeAttendance);

        spinnerClass = findViewById(R.id.spinnerClass);
        spinnerDiv = findViewById(R.id.spinnerDiv);
        spinnerSubject = findViewById(R.id.spinnerSubject);
        btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);

        // Only the class list is requested here; divisions and subjects wait until a class is
        // picked.
        getClassDetails();
    }

    /**
     * Runs only when connected; offline it does nothing and the class spinner stays without an
     * adapter. classData is rebuilt on each call, so entries never pile up across calls.
     */
    private void getClassDetails() {
        if (InternetCheck.isConnected(this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            classData = new ArrayList<>();
            classData.add(0, "Select Class");
            // A new request queue is created per call rather than shared.
            RequestQueue srq = Volley.newRequestQueue(this);
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("school_id", strSchoolId);
                Log.d("SchoolApp", "strSchoolId::" + strSchoolId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Posts {"school_id": id} and expects an object whose "posts" array holds objects that
            // each carry a "class_data" string.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://schoolportal.example/android_webservices/get_class_name.php", jobj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("SchoolApp", "response::" + response.toString());
                            // A missing or null "posts" only hides the dialog, so setToSpinner
                            // never runs and no class can be chosen.
                            if (response.isNull("posts")) {
                                viewDialog.hideDialog();
                            } else {
                                viewDialog.hideDialog();
                                try {
                                    // For example, posts [{"class_data":"5"},{"class_data":"6"}]
                                    // yields ["Select Class","5","6"]. An entry without
                                    // "class_data" throws and lands in the catch below.
                                    JSONArray jsonArray = response.getJSONArray("posts");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        classData.add(jsonObject1.getString("class_data"));
                                    }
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
            // Timeout is 10 * 60 * 1000 = 600000 ms, which is ten minutes. With 0 retries there is
            // a single attempt, so the backoff multiplier has no effect.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10 * 60 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching is off, so each call reaches the server.
            jsonRequest.setShouldCache(false);

            srq.add(jsonRequest);
        }
    }

    /**
     * Binds classData to the class spinner and loads divisions and subjects for each real class
     * the user picks.
     */
    private void setToSpinner() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, classData);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerClass.setAdapter(arrayAdapter);
        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the prompt. Setting an adapter also reports position 0 as
                // selected, so this guard also stops a request firing as soon as the list appears.
                if (i != 0) {
                    strClassName = (String) spinnerClass.getSelectedItem();
                    // Clears the previous division so it is not sent together with the newly
                    // chosen class.
                    strClassDiv = null;
                    getClassDetails(strClassName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Overload taking the class name: it rebuilds three lists with their prompts at index 0, so
     * each new class starts from empty choices.
     */
    private void getClassDetails(String className) {
        if (InternetCheck.isConnected(this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            classDivision = new ArrayList<>();
            subjectName = new ArrayList<>();
            examName = new ArrayList<>();
            classDivision.add(0, "Select Division");
            subjectName.add(0, "Select Subject");
            examName.add(0, "Select Exam");
            RequestQueue srq = Volley.newRequestQueue(this);
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("school_id", strSchoolId);
                jobj.put("class", className);
                Log.d("SchoolApp", "strSchoolId::" + strSchoolId);
                Log.d("SchoolApp", "strClassName::" + className);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The body is a JSON object, but the reply is parsed as a JSON array, as described
            // below.
            JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.POST, "https://schoolportal.example/android_webservices/get_division_sub.php", jobj,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                Log.d("SchoolApp", "response::" + response.toString());
                                // First element holds the divisions, second the subjects
                                JSONObject jsonObject = response.getJSONObject(0);
                                // A reply with fewer than two elements makes getJSONObject throw;
                                // the catch hides the dialog and the spinners keep their earlier
                                // adapters.
                                JSONObject jsonObject1 = response.getJSONObject(1);

                                // Filling is skipped only when both keys are null. If just one is
                                // present, the division spinner and send button are shown, and the
                                // missing list becomes an empty array, so its spinner holds only
                                // the prompt.
                                if ((jsonObject.isNull("class")) && (jsonObject1.isNull("subject"))) {
                                    viewDialog.hideDialog();
                                } else {
                                    viewDialog.hideDialog();
                                    spinnerDiv.setVisibility(View.VISIBLE);
                                    btnSend.setVisibility(View.VISIBLE);
                                    // For example, "class":[{"division":"A"},{"division":"B"}]
                                    // gives ["Select Division","A","B"].
                                    JSONArray jsonArray = jsonObject.isNull("class") ? new JSONArray() : jsonObject.getJSONArray("class");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject division = (JSONObject) jsonArray.get(i);
                                        classDivision.add(division.getString("division"));
                                    }
                                    JSONArray jsonArray1 = jsonObject1.isNull("subject") ? new JSONArray() : jsonObject1.getJSONArray("subject");
                                    for (int i = 0; i < jsonArray1.length(); i++) {
                                        JSONObject subject = (JSONObject) jsonArray1.get(i);
                                        subjectName.add(subject.getString("subject_name"));
                                    }
                                }

                                // These run even when both lists came back empty, so choices from
                                // the previous class are replaced by prompt-only lists.
                                // setToSpinnerDiv binds subjects and setToSpinnerSub binds
                                // divisions.
                                setToSpinnerDiv();
                                setToSpinnerSub();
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
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10 * 60 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonRequest.setShouldCache(false);

            srq.add(jsonRequest);
        }
    }

    /**
     * Binds classDivision to the division spinner and records the chosen division for onClick.
     */
    private void setToSpinnerSub() {
        ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, classDivision);
        arrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDiv.setAdapter(arrayAdapter1);
        spinnerDiv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    strClassDiv = (String) spinnerDiv.getSelectedItem();


                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Binds subjectName to the subject spinner and records the chosen subject in strSubjectName.
     * onClick does not pass this field on.
     */
    private void setToSpinnerDiv() {
        ArrayAdapter<String> arrayAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, subjectName);
        arrayAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSubject.setAdapter(arrayAdapter2);
        spinnerSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    strSubjectName = (String) spinnerSubject.getSelectedItem();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Only btnSend is registered with this listener. It sends whatever is stored, so "class_div"
     * is null until a division is picked after the latest class choice.
     */
    @Override
    public void onClick(View view) {
        Intent intentAttendance = new Intent(TakeAttendance.this, Attendances.class);
        intentAttendance.putExtra("class", strClassName);
        intentAttendance.putExtra("class_div", strClassDiv);
        startActivity(intentAttendance);

    }

    /**
     * The toolbar's home (up) item acts as back; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only defers to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
