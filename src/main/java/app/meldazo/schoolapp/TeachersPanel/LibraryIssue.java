/*
 * Lets a teacher record a library book issue for one student through a chain of server calls.
 * onCreate reads the school id from the local database and requests class names. Choosing a class
 * requests that class's divisions, choosing a division requests its students, and choosing a
 * student reveals the book form and send button. Each response fills a list whose index 0 is a
 * placeholder, binds it to a spinner, and installs the listener that starts the next step. The two
 * date fields open pickers that accept only today or later, and the send button validates the form
 * and posts every value gathered in the shared fields.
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single click listener for the send button and both date fields, and onClick
 * dispatches on the view id.
 */
public class LibraryIssue extends AppCompatActivity implements View.OnClickListener{

    /**
     * Filled once in onCreate from the local teacher record, and strSchoolId goes into every
     * request body.
     */
    String strTeacherId, strSchoolId;

    /**
     * strIssueDate and strSubmission stay null until a picker accepts a date, and the send
     * validation relies on that null; strBookName is re-read from its field on each send.
     */
    String strBookName,strIssueDate,strSubmission;

    /**
     * The three spinners form the cascade, and each list is rebuilt with a placeholder at index 0
     * before its request is sent.
     */
    Spinner spinnerClass,spinnerDiv,spinnerStudent;
    ArrayList<String> classData, classDivision, classStudents;
    /**
     * Hold the displayed text of the chosen items, which is sent to the server as it is rather
     * than as an id.
     */
    String strClassName,strClassDivision,strStudents;

    /**
     * fileLayout is shown once a student is chosen and hidden again after a send the server
     * reports as a success.
     */
    LinearLayout fileLayout,pdfLayout;

    EditText edtBookName,edtIssueDate,edtSubmissionDate;
    Button btnSend;

    DatePickerDialog datePickerDialog ;
    /**
     * Rebuilt with the pattern dd-MM-yyyy on every date-field click, so both stored date strings
     * use that form; for example, day 5 of January gives "05-01-" followed by the four-digit year.
     */
    SimpleDateFormat dateFormatter ;

    Date currentDate;
    Date selectedDate;
    Calendar selectedCalendarDate;
    Date time1;
    TextView tvTitle;

    /**
     * Points to the most recently created loading dialog, because every request makes a new one
     * and every callback hides whichever dialog this field holds when it runs.
     */
    ViewDialog viewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_issue);

        Toolbar libraryToolbar = findViewById(R.id.toolbar_library_report);
        setSupportActionBar(libraryToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DBHelper dbHelper = new DBHelper(this);
        // The values are read under the keys "school_id_teacher" and "teacher_id" of the map
        // DBHelper returns.
        HashMap<String,String> teacherInfo = dbHelper.getTeacherDetails();
        strSchoolId = teacherInfo.get("school_id_teacher");
        strTeacherId = teacherInfo.get("teacher_id");

        spinnerClass = findViewById(R.id.spinnerClass);
        spinnerDiv = findViewById(R.id.spinnerDiv);
        spinnerStudent = findViewById(R.id.spinnerStudent);
        fileLayout = findViewById(R.id.fileLayout);

        edtBookName = findViewById(R.id.edtBookName);
        edtIssueDate = findViewById(R.id.edtIssueDate);
        edtSubmissionDate = findViewById(R.id.edtSubmissionDate);

        btnSend = findViewById(R.id.btnSend);

        // The date fields react to clicks, so dates enter only through the pickers and not through
        // typing.
        btnSend.setOnClickListener(this);
        edtIssueDate.setOnClickListener(this);
        edtSubmissionDate.setOnClickListener(this);


        // Starts the cascade, and nothing else is requested until the class list arrives and a
        // class is chosen.
        getClassDetails();
    }

    /**
     * Fetches class names into classData; when the connectivity check fails it does nothing, so
     * the class spinner gets no adapter and no message is shown.
     */
    private void getClassDetails() {
        if (InternetCheck.isConnected(LibraryIssue.this)) {
            viewDialog = new ViewDialog(LibraryIssue.this);
            viewDialog.showDialog();
            classData = new ArrayList<>();
            // The placeholder sits at index 0 and the selection listener ignores it, so real
            // classes start at index 1.
            classData.add(0, "Select Class");
            RequestQueue requestQueue = Volley.newRequestQueue(LibraryIssue.this);

            JSONObject data = new JSONObject();
            try {
                data.put("school_id", strSchoolId);
                Log.d("schoolapp_debug","strSchoolId::"+strSchoolId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The body is {"school_id": ...}, and the response is expected to carry "posts" as an
            // array of objects, each with a "class_data" string.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://school-portal.example/android_webservices/get_class_name.php",
                    data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("schoolapp_debug", "response::" + response.toString());
                    // isNull is true both when "posts" is missing and when it is JSON null, so in
                    // either case the dialog closes and the spinner is never filled.
                    if (response.isNull("posts")) {
                        viewDialog.hideDialog();
                    } else {

                        viewDialog.hideDialog();
                        try {
                            // A wrong type or a missing key throws JSONException and ends the
                            // loop; items added before that stay in classData, but setToSpinner is
                            // never reached.
                            JSONArray jsonArray = response.getJSONArray("posts");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String dropDownValue = jsonObject.getString("class_data");
                                classData.add(dropDownValue);
                            }
                            //set data to spinner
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

            // Sets a single attempt with a 600000 ms (ten-minute) timeout and zero retries, so a
            // slow server is waited on once and any failure goes straight to the error listener.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching is off, so each call fetches the current list.
            jsonObjectRequest.setShouldCache(false);
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Binds classData to spinnerClass. A spinner reports position 0 when an adapter is set, and
     * the position check keeps that first callback from starting a division fetch.
     */
    private void setToSpinner() {
        final ArrayAdapter<String> stringArrayAdapter =
                new ArrayAdapter<String>(LibraryIssue.this, android.R.layout.simple_spinner_item, classData);
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerClass.setAdapter(stringArrayAdapter);
        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    strClassName = (String) spinnerClass.getSelectedItem();
                    // Picking a new class discards the earlier division and student and clears the
                    // student spinner before the new divisions load, so an old student choice does
                    // not carry over to the new class.
                    strClassDivision = null;
                    strStudents = null;
                    spinnerStudent.setAdapter(null);
                    getClassDetailsDiv(strClassName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Follows the same request-and-fill pattern as getClassDetails, but adds the chosen class text
     * to the body and reads "division" from each item into classDivision.
     */
    private void getClassDetailsDiv(String className) {
        if (InternetCheck.isConnected(LibraryIssue.this)) {
            viewDialog = new ViewDialog(LibraryIssue.this);
            viewDialog.showDialog();
            classDivision = new ArrayList<>();
            classDivision.add(0, "Select Division");
            RequestQueue requestQueue = Volley.newRequestQueue(LibraryIssue.this);

            JSONObject data = new JSONObject();
            try {
                data.put("school_id", strSchoolId);
                data.put("class", className);
                Log.d("schoolapp_debug","strSchoolId::"+strSchoolId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://school-portal.example/android_webservices/get_class_division.php",
                    data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("schoolapp_debug", "response::" + response.toString());
                    if (response.isNull("posts")) {
                        viewDialog.hideDialog();
                    } else {

                        viewDialog.hideDialog();
                        // The division spinner becomes visible as soon as "posts" is present, even
                        // if parsing then fails.
                        spinnerDiv.setVisibility(View.VISIBLE);
                        try {
                            JSONArray jsonArray = response.getJSONArray("posts");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String dropDownValue = jsonObject.getString("division");
                                classDivision.add(dropDownValue);
                            }
                            //set data to spinner
                            setDivisionToSpinner();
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

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setShouldCache(false);
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Binds classDivision to spinnerDiv, and position 0 (the placeholder and the callback sent
     * when the adapter is set) triggers nothing.
     */
    private void setDivisionToSpinner() {
        final ArrayAdapter<String> stringArrayAdapter =
                new ArrayAdapter<String>(LibraryIssue.this, android.R.layout.simple_spinner_item, classDivision);
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDiv.setAdapter(stringArrayAdapter);
        spinnerDiv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    strClassDivision = (String) spinnerDiv.getSelectedItem();
                    // Only the division is passed in, while getStudentDetails reads the class from
                    // strClassName, so it depends on the class having been chosen first.
                    getStudentDetails(strClassDivision);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Sends the school id, strClassName and the given division, and reads "student_name" from each
     * returned item into classStudents.
     */
    private void getStudentDetails(String division) {
        if (InternetCheck.isConnected(LibraryIssue.this)) {
            viewDialog = new ViewDialog(LibraryIssue.this);
            viewDialog.showDialog();
            classStudents = new ArrayList<>();
            classStudents.add(0, "Select Students");
            RequestQueue requestQueue = Volley.newRequestQueue(LibraryIssue.this);

            JSONObject data = new JSONObject();
            try {
                data.put("school_id", strSchoolId);
                data.put("class", strClassName);
                data.put("division", division);
                Log.d("schoolapp_debug","strSchoolId::"+strSchoolId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://school-portal.example/android_webservices/get_students.php",
                    data, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("schoolapp_debug", "response::" + response.toString());
                    if (response.isNull("posts")) {
                        viewDialog.hideDialog();
                    } else {

                        viewDialog.hideDialog();
                        // The student spinner is shown as soon as "posts" is present, before
                        // parsing.
                        spinnerStudent.setVisibility(View.VISIBLE);
                        try {
                            JSONArray jsonArray = response.getJSONArray("posts");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String dropDownValue = jsonObject.getString("student_name");
                                classStudents.add(dropDownValue);
                            }
                            //set data to spinner
                            setStudentToSpinner();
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

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setShouldCache(false);
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Binds classStudents to spinnerStudent, and a real student choice is the last step before the
     * form can be sent.
     */
    private void setStudentToSpinner() {
        final ArrayAdapter<String> stringArrayAdapter =
                new ArrayAdapter<String>(LibraryIssue.this, android.R.layout.simple_spinner_item, classStudents);
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStudent.setAdapter(stringArrayAdapter);
        spinnerStudent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    strStudents = (String) spinnerStudent.getSelectedItem();
                    // This is the only place in this class that makes the book form and send
                    // button visible.
                    fileLayout.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnSend:
                //get the data
                strBookName = edtBookName.getText().toString();
                if(strBookName.equals("")){
                    edtBookName.setError("Please Enter Book Name");
                }else if(strIssueDate == null){
                    edtIssueDate.setError("Please Select Issue Date");
                }else if(strSubmission == null){
                    edtSubmissionDate.setError("Please Select Submission Date");
                }else {
                    // When this connectivity check fails, the click does nothing more and shows no
                    // message.
                    if (InternetCheck.isConnectedFast(LibraryIssue.this)) {
                        viewDialog = new ViewDialog(LibraryIssue.this);
                        viewDialog.showDialog();
                        RequestQueue requestQueue = Volley.newRequestQueue(LibraryIssue.this);

                        // The body joins the three cascade selections with the form values under
                        // the keys the insert endpoint reads.
                        JSONObject data = new JSONObject();
                        try {
                            data.put("school_id", strSchoolId);
                            data.put("class", strClassName);
                            data.put("division", strClassDivision);
                            data.put("student_name", strStudents);
                            data.put("book_name", strBookName);
                            data.put("issue_date", strIssueDate);
                            data.put("submit_date", strSubmission);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://school-portal.example/android_webservices/insert_library_details.php",
                                data, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    if (response.isNull("posts")) {
                                        viewDialog.hideDialog();
                                    } else {

                                        viewDialog.hideDialog();

                                        // Here "posts" is read as a plain string. Only an exact
                                        // "success" resets the division and student spinners and
                                        // hides the form; the class spinner, book name and date
                                        // strings keep their values, and any other string leaves
                                        // the screen unchanged with no message.
                                        String result = response.getString("posts");
                                        if (result.equals("success")){
                                            Log.d("schoolapp_debug","result::"+result);
                                            spinnerDiv.setAdapter(null);
                                            spinnerStudent.setAdapter(null);
                                            spinnerDiv.setVisibility(View.GONE);
                                            spinnerStudent.setVisibility(View.GONE);
                                            fileLayout.setVisibility(View.GONE);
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
                                // The network-error path is the only one that shows the user a
                                // failure message.
                                Toast.makeText(getApplicationContext(), "Book Not Issued", Toast.LENGTH_LONG).show();
                            }
                        });

                        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        jsonObjectRequest.setShouldCache(false);
                        requestQueue.add(jsonObjectRequest);
                    }
                }
                break;

            case R.id.edtIssueDate:
                 hideKeyboard();

                dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

                Calendar newCalendar1 = Calendar.getInstance();
                // The picker opens on today's date, taken from newCalendar1.
                datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        Calendar newDate2 = Calendar.getInstance();

                        // Today's year, month and day are read so that today can be rebuilt
                        // without its time of day.
                        Calendar c=Calendar.getInstance();

                       int day1=c.get(Calendar.DAY_OF_MONTH);
                        int month1=c.get(Calendar.MONTH);
                        int year1=c.get(Calendar.YEAR);

                        newDate2.set(year, monthOfYear, dayOfMonth);


                        selectedCalendarDate = newDate2;
                        // Both today and the chosen day go through the same Date(year, month, day)
                        // constructor, so they share its year offset and midnight time and compare
                        // as whole calendar days.
                        currentDate = new Date(year1,month1,day1);

                        selectedDate = new Date(year, monthOfYear, dayOfMonth);

                        // before() is strict, so today is accepted. Picking the day before today
                        // shows the toast and leaves strIssueDate as it was, which is null if no
                        // date was accepted yet.
                        if (selectedDate.before(currentDate)) {
                            Toast.makeText(getApplicationContext(), "You cannot select next date", Toast.LENGTH_LONG).show();
                        } else {
                            // newDate2 keeps the current time of day, but the dd-MM-yyyy pattern
                            // drops it, so only the chosen day is stored and shown.
                            strIssueDate = dateFormatter.format(newDate2.getTime());
                            edtIssueDate.setText(strIssueDate);
                        }

                    }
                }, newCalendar1.get(Calendar.YEAR), newCalendar1.get(Calendar.MONTH), newCalendar1.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;

            // Uses the same logic and the same today-or-later rule as the issue date, and the
            // submission date is not compared with the issue date.
            case R.id.edtSubmissionDate:
                hideKeyboard();

                dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

                Calendar newCalendar2 = Calendar.getInstance();
                datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        Calendar newDate1 = Calendar.getInstance();

                        Calendar c=Calendar.getInstance();

                        int day1=c.get(Calendar.DAY_OF_MONTH);
                        int month1=c.get(Calendar.MONTH);
                        int year1=c.get(Calendar.YEAR);

                        // monthOfYear from the picker is zero-based, like Calendar.MONTH, so it is
                        // passed to set() unchanged.
                        newDate1.set(year, monthOfYear, dayOfMonth);


                        selectedCalendarDate = newDate1;
                        currentDate = new Date(year1,month1,day1);

                        selectedDate = new Date(year, monthOfYear, dayOfMonth);

                        if (selectedDate.before(currentDate)) {
                            Toast.makeText(getApplicationContext(), "You cannot select next date", Toast.LENGTH_LONG).show();
                        } else {
                            // Only an accepted date sets strSubmission, which the send validation
                            // checks for null.
                            strSubmission = dateFormatter.format(newDate1.getTime());
                            edtSubmissionDate.setText(strSubmission);
                        }

                    }
                }, newCalendar2.get(Calendar.YEAR), newCalendar2.get(Calendar.MONTH), newCalendar2.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
        }
    }

    /**
     * The toolbar's up arrow, enabled in onCreate, is handled as a back press; other items go to
     * the superclass.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Hides the soft keyboard before a date picker opens, so the keyboard does not cover the
     * dialog.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // When no view has focus, a fresh View supplies the receiver for getWindowToken instead of
        // a null view.
        if (view == null)
            view = new View(this);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                0);
    }

}
