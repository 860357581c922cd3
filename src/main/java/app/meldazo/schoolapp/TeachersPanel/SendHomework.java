/*
 * Runs a teacher screen for posting homework. The class list is fetched first, picking a class
 * fetches its divisions and subjects, and picking a subject reveals the form for the description
 * and the two dates. The spinner listeners and date dialogs store each choice in the str fields,
 * and sendDataToServer reads them all when Send passes validation. Each of the three server calls
 * shows a ViewDialog before it starts and hides it from both the success and the error listener.
 * The calls must run in order, because each request needs values that the earlier selections set.
 */
package app.meldazo.schoolapp.TeachersPanel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the Send button and both date fields are routed
 * through the single onClick switch on view id.
 */
public class SendHomework extends AppCompatActivity implements View.OnClickListener {
    RelativeLayout layoutSendHomework;
    LinearLayout sendHomeworkLayout;

    /**
     * Each spinner's list starts with a placeholder at position 0, and the listeners ignore that
     * position.
     */
    Spinner spinnerClass, spinnerDiv, spinnerSubject;
    Button btnSend;
    EditText edtHomeworkDate, edtDescription, edtSubmissionDate;

    /**
     * These fields carry state between the callbacks. Spinner listeners and date dialogs write
     * them, and sendDataToServer reads them, so a value stays from an earlier pick until it is
     * overwritten or reset.
     */
    String strSchoolId, strClassName, strClassDiv, strSubjectName, strDescription, strHomeworkDate, strSubmission;
    TextView tvTitle;

    ViewDialog viewDialog;

    /**
     * These lists are rebuilt on every fetch, so the adapters made from them always show a fresh
     * list with the placeholder first.
     */
    ArrayList<String> classData, classDiv, subjectName;

    /**
     * Both date fields reuse these fields; each click replaces the dialog and formatter with new
     * ones.
     */
    DatePickerDialog datePickerDialog;
    SimpleDateFormat dateFormatter;
    Date selectedDate, currentDate, time1;
    Calendar selectedCalendarDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_homework);

        Toolbar toolbar = findViewById(R.id.toolbar_send_homework);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Homework");

        DBHelper dbHelper = new DBHelper(this);
        // The school id is read once from the local teacher record and sent as school_id with
        // every request on this screen.
        strSchoolId = dbHelper.getTeacherDetails().get("school_id_teacher");

        layoutSendHomework = findViewById(R.id.layoutSendHomework);
        sendHomeworkLayout = findViewById(R.id.sendHomeworkLayout);
        spinnerClass = findViewById(R.id.spinnerClass);
        spinnerDiv = findViewById(R.id.spinnerDiv);
        spinnerSubject = findViewById(R.id.spinnerSubject);
        edtDescription = findViewById(R.id.edtDescription);
        edtHomeworkDate = findViewById(R.id.edtHomeworkDate);
        edtSubmissionDate = findViewById(R.id.edtSubmissionDate);
        btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        edtHomeworkDate.setOnClickListener(this);
        edtSubmissionDate.setOnClickListener(this);

        // Starts the chain: without this call the class spinner has no adapter and none of the
        // later steps can be reached.
        getClassDetails();
    }

    /**
     * Posts the school id and fills classData from the "class_data" field of each element in the
     * "posts" array, then binds the class spinner. If there is no connection, the spinner is left
     * unset and no message is shown.
     */
    private void getClassDetails() {
        if (InternetCheck.isConnected(this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            // The list is created before the request is queued, so the placeholder is already at
            // index 0 when the response appends the class names after it.
            classData = new ArrayList<>();
            classData.add(0, "Select Class");

            JSONObject jsonObject;
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String url = "https://schoolapp.example/android_webservices/get_class_name.php";
            jsonObject = new JSONObject();
            try {
                jsonObject.put("school_id", strSchoolId);
                Log.d("robin", "strSchoolId::" + strSchoolId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Log.d("robin", "response::" + jsonObject.toString());
                            // A null or missing "posts" means no classes; the dialog closes and
                            // setToSpinner is never called, so the spinner stays empty.
                            if (jsonObject.isNull("posts")) {
                                viewDialog.hideDialog();
                            } else {
                                viewDialog.hideDialog();
                                try {
                                    JSONArray jsonArray = jsonObject.getJSONArray("posts");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject className = jsonArray.getJSONObject(i);

                                        classData.add(className.getString("class_data"));
                                    }
                                    // setToSpinner runs only after the loop has added every class.
                                    // A JSONException partway through skips it, so no partial list
                                    // is ever bound.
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
            // Volley's policy arguments are the timeout in milliseconds and the retry count:
            // 600000 ms is a ten-minute wait, and 0 retries means a timeout goes straight to the
            // error listener.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching is turned off so each selection gets a fresh server answer.
            postRequest.setShouldCache(false);

            requestQueue.add(postRequest);
        }
    }

    private void setToSpinner() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, classData);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerClass.setAdapter(dataAdapter);
        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the placeholder does nothing. A real class clears the earlier division
                // and subject and hides the form before the details request, so a stale pick can't
                // be sent with the new class.
                if (position != 0) {
                    strClassName = (String) spinnerClass.getSelectedItem();
                    strClassDiv = null;
                    strSubjectName = null;
                    sendHomeworkLayout.setVisibility(View.GONE);
                    // This call takes a String, so it goes to the overload below that loads
                    // divisions and subjects, not to the no-argument class loader.
                    getClassDetails(strClassName);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * The response is read as a two-element array: element 0 holds "class_div" and element 1 holds
     * "subject", each a list of objects.
     */
    private void getClassDetails(String strClassName) {
        if (InternetCheck.isConnected(this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            // Both lists are rebuilt with their placeholders here, so choosing another class
            // replaces the earlier divisions and subjects rather than adding to them.
            classDiv = new ArrayList<>();
            subjectName = new ArrayList<>();
            classDiv.add(0, "Select Division");
            subjectName.add(0, "Select Subject");

            JSONObject jsonObject;
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String url = "https://schoolapp.example/android_webservices/class_details.php";
            jsonObject = new JSONObject();
            try {
                jsonObject.put("school_id", strSchoolId);
                jsonObject.put("class", strClassName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonArrayRequest postRequest = new JsonArrayRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray jsonObject) {
                            try {
                                Log.d("robin", "response::" + jsonObject.toString());
                                // getJSONObject throws JSONException if the array has fewer than
                                // two elements; the catch below then only closes the dialog, and
                                // the division and subject spinners keep their earlier adapters.
                                JSONObject classDetail = jsonObject.getJSONObject(0);
                                JSONObject classSYllabus = jsonObject.getJSONObject(1);
                                // When both keys are null the spinners are not made visible, but
                                // the two setTo calls after this block still bind the
                                // placeholder-only lists.
                                if (classDetail.isNull("class_div") && classSYllabus.isNull("subject")) {
                                    viewDialog.hideDialog();
                                } else {
                                    viewDialog.hideDialog();
                                    spinnerDiv.setVisibility(View.VISIBLE);
                                    spinnerSubject.setVisibility(View.VISIBLE);
                                    // A null key on only one side becomes an empty array. For
                                    // example, a class with divisions but no subjects still fills
                                    // the division spinner, and the subject spinner shows only
                                    // "Select Subject".
                                    JSONArray jsonArray = classDetail.isNull("class_div") ? new JSONArray() : classDetail.getJSONArray("class_div");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject division = (JSONObject) jsonArray.get(i);
                                        classDiv.add(division.getString("division"));
                                    }

                                    JSONArray subNameArray = classSYllabus.isNull("subject") ? new JSONArray() : classSYllabus.getJSONArray("subject");
                                    for (int i = 0; i < subNameArray.length(); i++) {
                                        JSONObject subjectName1 = (JSONObject) subNameArray.get(i);
                                        subjectName.add(subjectName1.getString("subject_name"));
                                    }
                                }
                                // These calls sit outside the if/else, so the adapters are
                                // replaced on every parsed response, including the empty one.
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
            postRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            postRequest.setShouldCache(false);

            requestQueue.add(postRequest);
        }
    }

    /**
     * Binds the division list. Only a real division updates strClassDiv; the form is not revealed
     * here, so the choice of subject controls whether the form shows.
     */
    private void setToSpinnerDiv() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, classDiv);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDiv.setAdapter(dataAdapter);
        spinnerDiv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    strClassDiv = (String) spinnerDiv.getSelectedItem();
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Binds the subject list. Choosing a real subject stores it and makes the homework form
     * visible, which is the only place where the form is shown.
     */
    private void setToSpinnerSub() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, subjectName);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSubject.setAdapter(dataAdapter);
        spinnerSubject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    strSubjectName = (String) spinnerSubject.getSelectedItem();
                    sendHomeworkLayout.setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The case labels match the three views registered in onCreate; clicks from any other view
        // fall through the switch with no effect.
        switch (view.getId()) {
            case R.id.btnSend:
                // Validation checks the description first, then the homework date, then the
                // submission date, and marks only the first missing field. The division and
                // subject values are not checked here.
                strDescription = edtDescription.getText().toString();
                // Only an exactly empty string fails this check; a description made only of spaces
                // passes.
                if (strDescription.equals("")) {
                    edtDescription.setError("Please Enter Description");
                } else if (strHomeworkDate == null) {
                    edtHomeworkDate.setError("Please Select Homework Date");
                } else if (strSubmission == null) {
                    edtSubmissionDate.setError("Please Select Submission Date");
                } else {
                    sendDataToServer();
                }
                break;

            case R.id.edtHomeworkDate:
                hideKeyboard();
                // The format gives zero-padded day-month-year. For example, day 5 with monthOfYear
                // 2 (months start at zero, so March) formats as "05-03-" followed by the
                // four-digit year.
                dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                // Sets the dialog to open on today's date.
                final Calendar currrentcalendar = Calendar.getInstance();
                datePickerDialog = new DatePickerDialog(SendHomework.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // newDate starts as the current moment, and today's day, month and year
                        // are read before set() overwrites them with the picked date. Swapping
                        // these steps would compare the picked date with itself.
                        Calendar newDate = Calendar.getInstance();
                        int day = newDate.get(Calendar.DAY_OF_MONTH);
                        int month = newDate.get(Calendar.MONTH);
                        int year1 = newDate.get(Calendar.YEAR);
                        newDate.set(year, monthOfYear, dayOfMonth);
                        selectedCalendarDate = newDate;

                        // dates before today are rejected
                        currentDate = new Date(year1, month, day);
                        // Both Dates are built with the same constructor and arguments in the same
                        // form, so only their order matters. Picking today passes because equal
                        // dates are not before each other; picking yesterday shows the toast and
                        // leaves the field unchanged.
                        selectedDate = new Date(year, monthOfYear, dayOfMonth);
                        if (selectedDate.before(currentDate)) {
                            Toast.makeText(getApplicationContext(), "You cannot select next date", Toast.LENGTH_LONG).show();

                        } else {
                            // The text comes from newDate, which still holds the current time of
                            // day. The pattern has no time fields, so only the picked date
                            // appears.
                            strHomeworkDate = dateFormatter.format(newDate.getTime());
                            edtHomeworkDate.setText(strHomeworkDate);
                        }
                    }

                }, currrentcalendar.get(Calendar.YEAR), currrentcalendar.get(Calendar.MONTH), currrentcalendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
                break;

            // The same pick-and-check flow as the homework date, but it writes strSubmission. The
            // two dates are not compared with each other, so only "not before today" is required
            // of each.
            case R.id.edtSubmissionDate:
                hideKeyboard();
                dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                final Calendar currentCalendar = Calendar.getInstance();
                datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        int day = newDate.get(Calendar.DAY_OF_MONTH);
                        int month = newDate.get(Calendar.MONTH);
                        int year1 = newDate.get(Calendar.YEAR);
                        newDate.set(year, monthOfYear, dayOfMonth);
                        selectedCalendarDate = newDate;

                        currentDate = new Date(year1, month, day);
                        selectedDate = new Date(year, monthOfYear, dayOfMonth);
                        if (selectedDate.before(currentDate)) {
                            Toast.makeText(getApplicationContext(), "You cannot select next date", Toast.LENGTH_LONG).show();
                        } else {
                            strSubmission = dateFormatter.format(newDate.getTime());
                            edtSubmissionDate.setText(strSubmission);
                        }

                    }

                }, currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
                break;
        }
    }

    /**
     * Posts all seven form values and, on a "success" result, resets the division, subject and
     * description parts of the form. The class spinner, both date strings and the stored division
     * and subject keep their values.
     */
    private void sendDataToServer() {
        // The gate here is isConnectedFast rather than isConnected. When it returns false nothing
        // is sent and the user sees no message.
        if (InternetCheck.isConnectedFast(this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();

            JSONObject jsonObject;
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String url = "https://schoolapp.example/android_webservices/insert_homework.php";
            jsonObject = new JSONObject();
            try {
                jsonObject.put("school_id", strSchoolId);
                jsonObject.put("class", strClassName);
                // If no real division was chosen, strClassDiv is null, and org.json's put with a
                // null value removes the key, so the request is sent without "division".
                jsonObject.put("division", strClassDiv);
                jsonObject.put("subject_name", strSubjectName);
                jsonObject.put("home_work_details", strDescription);
                jsonObject.put("home_work_date", strHomeworkDate);
                jsonObject.put("date_submission", strSubmission);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if (jsonObject.isNull("posts")) {
                                    viewDialog.hideDialog();
                                } else {
                                    viewDialog.hideDialog();
                                    // "posts" is read as a string here, unlike the class call
                                    // where it is an array; any value other than "success" just
                                    // closes the dialog.
                                    String result = jsonObject.getString("posts");
                                    if (result.equals("success")) {
                                        Log.d("robin", "result::" + result);
                                        // Clearing the adapters and hiding the spinners means a
                                        // new class selection is needed before the next homework
                                        // can be sent, because only that path refills and shows
                                        // them.
                                        spinnerDiv.setAdapter(null);
                                        spinnerSubject.setAdapter(null);
                                        spinnerDiv.setVisibility(View.GONE);
                                        spinnerSubject.setVisibility(View.GONE);
                                        sendHomeworkLayout.setVisibility(View.GONE);
                                        edtDescription.setText("");
                                    }
                                    viewDialog.hideDialog();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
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
            postRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            postRequest.setShouldCache(false);

            requestQueue.add(postRequest);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow uses the same path as the system back button, which finishes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * getCurrentFocus is null when no view has focus. A throwaway View is created in that case so
     * there is still a view to pass a window token from.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
