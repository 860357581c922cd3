/*
 * Lets a teacher pick a class, then a division, then students, and post a notice with a title,
 * description and date for the chosen student ids. Each step is a Volley POST whose response fills
 * the next widget: class names fill spinnerClass, choosing a class fetches divisions into
 * spinnerDiv, and choosing a division fetches students into the RecyclerView. The activity and its
 * inner adapter share the seletedItems list and the isSelectedAll flag, so ticking a card, the
 * select-all box and the final request all read and write the same ids. The notice dialog opens
 * from txtSend, and its button triggers the upload, which on success hides the division and
 * student widgets.
 */
package app.meldazo.schoolapp.TeachersPanel;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the send text, the select-all box, and the date field and send
 * button inside the notice dialog, branching on view id in onClick.
 */
public class SendNotification extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout layoutSendNotification;
    LinearLayout sendNoticeLayout;
    RecyclerView recycler_send_notification;
    CustomAdapter customAdapter;
    LinearLayoutManager mLayoutManager;
    CheckBox chkSelectAll;
    TextView txtSend;
    EditText edtTitle, edtDescription, edtDate;
    /**
     * Set to true by selectAll and to false by deSelectAll; while true, each card bound or added
     * puts its student id into seletedItems.
     */
    boolean isSelectedAll;

    Button btnSend;
    DialogPlus dialogPlusOne;

    ViewDialog viewDialog;

    /**
     * strClassName and strClassDivision are set by the spinner listeners and reused by
     * getStudentDetails and sendDataToServer; strDate keeps its default null until a date on or
     * after today is accepted in the picker.
     */
    String strSchoolId, strStudents, strTitle, strDescription, strDate, strClassDivision, strClassName;

    /**
     * Both lists start with a prompt at index 0, which the spinner listeners skip by ignoring
     * position 0.
     */
    ArrayList<String> classData, classDivision;
    Spinner spinnerDiv, spinnerClass;
    /**
     * Student ids ticked for the notice, in the order they were added; cleared each time a new
     * student list is requested and sent as a JSON array by sendDataToServer.
     */
    ArrayList<String> seletedItems = new ArrayList<>();
    int itemCount;

    /**
     * Set in the picker callback before the past-date check, so it changes even when the pick is
     * rejected.
     */
    Calendar selectedCalendarDate;

    /**
     * Built in the date click handler with the dd-MM-yyyy pattern, so day 5 of month 3 gives
     * 05-03- followed by the four-digit year.
     */
    SimpleDateFormat dateFormatter;
    DatePickerDialog datePickerDialog;

    Date currentDate;
    Date selectedDate;
    Date time1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_notification);

        Toolbar toolbar_Notification = findViewById(R.id.toolbar_send_notification);
        setSupportActionBar(toolbar_Notification);
        // Enables the up arrow, whose click is routed through onOptionsItemSelected to
        // onBackPressed.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The school id read from the teacher details stored locally is the only value taken from
        // this map, and it is sent with every request below.
        DBHelper dbHelper = new DBHelper(this);
        HashMap<String, String> detailsMap = dbHelper.getTeacherDetails();
        strSchoolId = detailsMap.get("school_id_teacher");
        layoutSendNotification = findViewById(R.id.layoutSendNotification);
        sendNoticeLayout = findViewById(R.id.sendNoticeLayout);
        spinnerClass = findViewById(R.id.spinnerClass);
        spinnerDiv = findViewById(R.id.spinnerDiv);

        chkSelectAll = findViewById(R.id.chkSelectAll);
        txtSend = findViewById(R.id.txtSend);
        recycler_send_notification = findViewById(R.id.recycler_send_notification);
        // A fixed size lets the RecyclerView skip a full relayout when its adapter content
        // changes.
        recycler_send_notification.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recycler_send_notification.setLayoutManager(mLayoutManager);
        // getStudentDetails builds a fresh adapter for each division and attaches it once the
        // student list is parsed.
        recycler_send_notification.setAdapter(customAdapter);

        // Both clicks land in onClick of this activity, which branches on the view id.
        txtSend.setOnClickListener(this);
        chkSelectAll.setOnClickListener(this);

        // Starts the chain: classes now, divisions after a class is picked, students after a
        // division is picked.
        getClassDetails();
    }

    /*
    Function to Get Class Details
     */
    private void getClassDetails() {
        // Without a connection nothing is requested and no message is shown, so the class spinner
        // stays without an adapter.
        if (InternetCheck.isConnected(SendNotification.this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog(); // Progress Dialog Starts here
            // The list is rebuilt on every call so a repeated load does not append to old entries;
            // the prompt goes in first at index 0.
            classData = new ArrayList<>();
            classData.add(0, "Select Class");

            // A new request queue is created on each call rather than shared across the methods.
            RequestQueue requestQueue = Volley.newRequestQueue(SendNotification.this);
            JSONObject postData = new JSONObject();

            try {
                // JSONObject.put only throws for a null key or a non-finite number, so this catch
                // is not expected to run for a string value.
                postData.put("school_id",strSchoolId);
                Log.d("notice_debug","strSchoolId::"+ strSchoolId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://schoolportal.example/android_webservices/get_class_name.php", postData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("notice_debug","response::"+ response.toString());
                    // A null or missing posts value means no classes, so only the progress dialog
                    // is closed and the spinner stays unset.
                    if (response.isNull("posts")) {
                        // Progress Dialog Stops here
                        viewDialog.hideDialog();
                    } else {
                        // Progress Dialog Stops here
                        viewDialog.hideDialog();
                        try {
                            JSONArray jsonArray = response.getJSONArray("posts");
                            // Each element must carry class_data; a missing key throws
                            // JSONException, ends the loop and skips setToSpinner, leaving the
                            // spinner without an adapter.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                classData.add(jsonObject.getString("class_data"));
                            }
                            setToSpinner(); // Calling Function to Set Class Details
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Progress Dialog Stops here
                            viewDialog.hideDialog();
                        }
                        // Progress Dialog Stops here
                        viewDialog.hideDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Progress Dialog Stops here
                    viewDialog.hideDialog();
                }
            });
            // The first argument is a 600000 ms timeout, ten minutes, and the 0 means no retries,
            // so a failed request is tried once.
            request.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);  // forces cache miss
            requestQueue.add(request);
        }
    }

    /**
     * Binds classData to spinnerClass and installs the listener that drives the division fetch.
     */
    private void setToSpinner() {
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, classData);
        dataAdapter1
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerClass.setAdapter(dataAdapter1);

        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the prompt row. Choosing a real class hides the student list, send
                // text and select-all box, since they belong to the earlier class, then loads that
                // class's divisions.
                if (i != 0) {
                    strClassName = (String) spinnerClass.getSelectedItem();
                    recycler_send_notification.setVisibility(View.GONE);
                    txtSend.setVisibility(View.GONE);
                    chkSelectAll.setVisibility(View.GONE);
                    getClassDetailsDiv(strClassName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
    }

    /*
        Function to Get Class Divisions
         */
    private void getClassDetailsDiv(String strClassName) {

        // Same connection check as the class fetch; without a connection the division spinner
        // keeps whatever it showed before.
        if (InternetCheck.isConnected(SendNotification.this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog(); // Progress Dialog Starts here
            // Recreated for each class so divisions of the previous class do not carry over.
            classDivision = new ArrayList<>();
            classDivision.add(0, "Select Division");

            RequestQueue requestQueue = Volley.newRequestQueue(SendNotification.this);
            JSONObject postData = new JSONObject();

            try {
                postData.put("school_id",strSchoolId);
                // Only school and class are sent; the response lists the divisions for that pair.
                postData.put("class",strClassName);
                Log.d("notice_debug","strSchoolId::"+ strSchoolId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://schoolportal.example/android_webservices/get_class_division.php", postData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("notice_debug","response::"+ response.toString());
                    if (response.isNull("posts")) {
                        // Progress Dialog Stops here
                        viewDialog.hideDialog();
                    } else {
                        // Progress Dialog Stops here
                        viewDialog.hideDialog();
                        // The division spinner is shown only when the response has posts; a
                        // successful send hides it again.
                        spinnerDiv.setVisibility(View.VISIBLE);
                        try {
                            JSONArray jsonArray = response.getJSONArray("posts");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each element needs a division key; a missing one throws and
                                // skips setDivisionToSpinner.
                                classDivision.add(jsonObject.getString("division"));
                            }
                            setDivisionToSpinner(); // Calling Function to Set Class Divisions
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Progress Dialog Stops here
                            viewDialog.hideDialog();
                        }
                        // Progress Dialog Stops here
                        viewDialog.hideDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Progress Dialog Stops here
                    viewDialog.hideDialog();
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);  // forces cache miss
            requestQueue.add(request);
        }
    }

    /**
     * Binds classDivision to spinnerDiv, replacing any adapter left from a prior class.
     */
    private void setDivisionToSpinner() {

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, classDivision);
        dataAdapter2
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerDiv.setAdapter(dataAdapter2);
        spinnerDiv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the prompt; a real division starts the student fetch, which reads
                // strClassName from the field rather than from an argument.
                if (i != 0) {
                    strClassDivision = (String) spinnerDiv.getSelectedItem();
                    getStudentDetails(strClassDivision);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
    }

    /**
     * Loads students for the current class and division into a new adapter. The selection is
     * cleared before the request is made, so ids ticked under a previous division never reach the
     * send.
     */
    private void getStudentDetails(String strClassDivision) {
        if (InternetCheck.isConnected(SendNotification.this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog(); // Progress Dialog Starts here
            customAdapter = new CustomAdapter(this, R.layout.card_student_notification);
            seletedItems.clear();

            RequestQueue requestQueue = Volley.newRequestQueue(SendNotification.this);
            JSONObject postData = new JSONObject();

            try {
                postData.put("school_id", strSchoolId);
                postData.put("class", strClassName);
                postData.put("division", strClassDivision);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://schoolportal.example/android_webservices/get_students.php", postData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // No posts hides the list, send text and select-all box, so nothing can be
                    // opened for sending on an empty division.
                    if (response.isNull("posts")) {
                        // Progress Dialog Stops here
                        viewDialog.hideDialog();
                        recycler_send_notification.setVisibility(View.GONE);
                        txtSend.setVisibility(View.GONE);
                        chkSelectAll.setVisibility(View.GONE);

                    } else {
                        // Progress Dialog Stops here
                        viewDialog.hideDialog();
                        // The list and its controls appear only once students are returned.
                        recycler_send_notification.setVisibility(View.VISIBLE);
                        txtSend.setVisibility(View.VISIBLE);
                        chkSelectAll.setVisibility(View.VISIBLE);

                        try {
                            JSONArray jsonArray = response.getJSONArray("posts");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each student becomes a CardItem of name and id; add also records
                                // the id when isSelectedAll is still true from an earlier
                                // select-all.
                                CardItem cardItem = new CardItem(jsonObject.getString("student_name"), jsonObject.getString("student_id"));
                                customAdapter.add(cardItem);
                            }
                            // The adapter is attached after all rows are added, so the list is
                            // shown with every student at once.
                            recycler_send_notification.setAdapter(customAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Progress Dialog Stops here
                            viewDialog.hideDialog();
                        }
                        // Progress Dialog Stops here
                        viewDialog.hideDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Progress Dialog Stops here
                    viewDialog.hideDialog();
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);  // forces cache miss
            requestQueue.add(request);
        }
    }

    @Override
    public void onClick(View view) {
        // One handler serves four views; their ids come from the activity layout and the notice
        // dialog layout.
        switch (view.getId()) {
            case R.id.txtSend:
                Log.d("notice_debug", "selected items::" + seletedItems.toString());

                // A new dialog is built on every tap of the send text, so edtTitle,
                // edtDescription, edtDate and btnSend always point to the views of the latest
                // dialog.
                dialogPlusOne = DialogPlus.newDialog(this)
                        .setContentHolder(new ViewHolder(R.layout.dialog_send_notice))
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setGravity(Gravity.CENTER)
                        .setCancelable(true)
                        .setPadding(16, 16, 16, 16)
                        .create();

                edtTitle = (EditText) dialogPlusOne.findViewById(R.id.edtTitle);
                edtDescription = (EditText) dialogPlusOne.findViewById(R.id.edtDescription);
                edtDate = (EditText) dialogPlusOne.findViewById(R.id.edtDate);
                btnSend = (Button) dialogPlusOne.findViewById(R.id.btnSend);

                // The dialog's button and date field reuse this activity as listener, landing in
                // the btnSend and edtDate cases below.
                btnSend.setOnClickListener(this);
                edtDate.setOnClickListener(this);

                dialogPlusOne.show();
                break;

            case R.id.edtDate:
                // The keyboard is hidden first so it does not sit over the date picker opened by
                // tapping the field.
                hideKeyboard();
                dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                Calendar newCalendar = Calendar.getInstance();
                // The picker opens on today's year, month and day taken from newCalendar.
                datePickerDialog = new DatePickerDialog(SendNotification.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        Calendar todaysCal = Calendar.getInstance();
                        int todayDay = todaysCal.get(Calendar.DAY_OF_MONTH);
                        int todayMonth = todaysCal.get(Calendar.MONTH);
                        int todayYear = todaysCal.get(Calendar.YEAR);

                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);

                        selectedCalendarDate = newDate;

                        // Both dates are built with the same Date constructor from plain year,
                        // month and day, so the time of day drops out and only calendar days are
                        // compared: picking yesterday is rejected, while today or any later day is
                        // accepted.
                        currentDate = new Date(todayYear, todayMonth, todayDay);
                        selectedDate = new Date(year, monthOfYear, dayOfMonth);
                        if (selectedDate.before(currentDate)) {
                            Toast.makeText(getApplicationContext(),
                                    "You cannot select next date", Toast.LENGTH_LONG).show();
                        } else {
                            // Only an accepted pick updates strDate and the field; a rejected one
                            // leaves the earlier value in both.
                            strDate = dateFormatter.format(newDate.getTime());
                            edtDate.setText(strDate);
                        }
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
                break;

            case R.id.btnSend:
                // Only title and description are required; title is checked first, so just the
                // first empty field gets an error and the send is skipped.
                strTitle = edtTitle.getText().toString();
                strDescription = edtDescription.getText().toString();
                if (strTitle.equals("")) {
                    edtTitle.setError("Please Enter Title");
                } else if (strDescription.equals("")) {
                    edtDescription.setError("Please Enter Description");
                } else {
                    sendDataToServer();
                }
                break;

            case R.id.chkSelectAll:
                // The checkbox state after the click decides: checked selects every loaded
                // student, unchecked clears all selections, including ones ticked by hand.
                if (chkSelectAll.isChecked()) {
                    customAdapter.selectAll();
                    Log.d("notice_debug", "in is checked if");
                } else {
                    customAdapter.deSelectAll();
                    Log.d("notice_debug", "in select all");
                }
                break;
        }
    }

    /*
    Function to Submit Notice Data To Server
     */
    private void sendDataToServer() {

        // This check calls isConnectedFast rather than isConnected; when it returns false nothing
        // is sent and no message is shown.
        if (InternetCheck.isConnectedFast(SendNotification.this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog(); // Progress Dialog Starts here

            RequestQueue requestQueue = Volley.newRequestQueue(SendNotification.this);
            JSONObject postData = new JSONObject();
            JSONArray array = null;

            // seletedItems is assigned once at its declaration and never reassigned, so the array
            // is always built, holding the ids in their selection order.
            if (seletedItems != null) {
                array = new JSONArray(seletedItems);
                Log.d("notice_debug", "array::" + array);
            }

            try {


                postData.put("school_id", strSchoolId);
                // student_id carries the whole id array, e.g. ticking ids 12 then 7 sends
                // ["12","7"] under this key.
                postData.put("student_id", array);
                postData.put("title", strTitle);
                postData.put("notice", strDescription);
                postData.put("class", strClassName);
                postData.put("division", strClassDivision);
                postData.put("date", strDate);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://schoolportal.example/android_webservices/parents_notice_array.php", postData, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Any posts value other than success leaves the notice dialog open with
                        // its text, so the teacher can try again.
                        if (response.isNull("posts")) {
                            // Progress Dialog Stops here
                            viewDialog.hideDialog();
                        } else {
                            // Progress Dialog Stops here
                            viewDialog.hideDialog();

                            // Putting Response in String
                            String result = response.getString("posts");
                            // Checking the Response
                            if (result.equals("success")) {
                                Log.d("notice_debug", "result::" + result);
                                // On success the dialog closes and the division spinner, list,
                                // send text and select-all box are hidden, while the class spinner
                                // keeps its current selection.
                                dialogPlusOne.dismiss();
                                spinnerDiv.setAdapter(null);
                                spinnerDiv.setVisibility(View.GONE);
                                recycler_send_notification.setVisibility(View.GONE);
                                txtSend.setVisibility(View.GONE);
                                chkSelectAll.setVisibility(View.GONE);
                            }
                            // Progress Dialog Stops here
                            viewDialog.hideDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Progress Dialog Stops here
                        viewDialog.hideDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Progress Dialog Stops here
                    viewDialog.hideDialog();
                }
            });
            // Same single-attempt, ten-minute policy as the fetches.
            request.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);  // forces cache miss
            requestQueue.add(request);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Function to hide keyboard
     */
    private void hideKeyboard() {
        // When nothing has focus a new unattached View is used, so getWindowToken always has an
        // object to be called on.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v == null)
            v = new View(SendNotification.this);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Pairs a student's display name with the id; only the id goes into seletedItems, and the
     * fields have no setters.
     */
    private class CardItem {
        private String student_name,student_id;

        public CardItem(String student_name, String student_id) {
            this.student_name = student_name;
            this.student_id=student_id;
        }


        public String getStudent_name() {
            return student_name;
        }

        public String getStudent_id() {
            return student_id;
        }
    }

    /**
     * Holds the rows for one class and division and keeps each row's checkbox in step with the
     * shared seletedItems and isSelectedAll.
     */
    private class CustomAdapter extends RecyclerView.Adapter<MainViewHolder> {

        List<CardItem> cardList = new ArrayList<>();
        Context context;
        int layoutResId;

        CustomAdapter(FragmentActivity context, int id) {
            this.context = context;
            layoutResId = id;

        }

        @Override
        public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from
                    (parent.getContext()).inflate(R.layout.card_student_notification, parent, false);
            return new MainViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MainViewHolder holder, int position) {
            // Rows are recycled, so the checked state is set on every bind from the shared state
            // rather than left over from the card the row showed before.
            final CardItem cardItem = cardList.get(position);

            holder.txtStudent.setText(cardItem.getStudent_name());
            // Without select-all the box mirrors membership in seletedItems; with it the box is
            // forced on and the id added if absent, so rows bound while scrolling are still
            // recorded.
            if (!isSelectedAll){
                Log.d("notice_debug", "in not select all if");
                holder.chkAttendance.setChecked(seletedItems.contains(cardItem.getStudent_id()));
                Log.d("notice_debug", "seletedItems in not select all if::" + seletedItems);
            } else {
                Log.d("notice_debug", "in not select all else");
                holder.chkAttendance.setChecked(true);
                if (!seletedItems.contains(cardItem.getStudent_id()))
                    seletedItems.add(cardItem.getStudent_id());
                Log.d("notice_debug", "seletedItems in not select all else::" + seletedItems);
            }


            // A fresh listener replaces the one from the row's previous card on each bind. It
            // toggles by membership in seletedItems rather than by reading isChecked, e.g.
            // clicking a card whose id is listed removes that id.
            holder.chkAttendance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seletedItems.contains(cardItem.getStudent_id())) {
                        Log.d("notice_debug", "cardItem.getStudent_id() in first if::" + cardItem.getStudent_id());
                        seletedItems.remove(cardItem.getStudent_id());
                        Log.d("notice_debug", "seletedItems in first if::" + seletedItems);
                    } else {
                        Log.d("notice_debug", "cardItem.getStudent_id() in first else::" + cardItem.getStudent_id());
                        seletedItems.add(cardItem.getStudent_id());
                        Log.d("notice_debug", "seletedItems in first else::" + seletedItems);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return cardList.size();
        }

        /**
         * Called while parsing students; when select-all is on, the new id is selected at once
         * without a contains check.
         */
        public void add(CardItem cardItem) {
            cardList.add(cardItem);
            if (isSelectedAll)
                seletedItems.add(cardItem.getStudent_id());
        }


        /**
         * Function to select all
         */
        public void selectAll() {
            // The flag is set before notifyDataSetChanged so that rebinding forces every visible
            // box on.
            isSelectedAll = true;
            for (CardItem cardItem : cardList) {
                if (!seletedItems.contains(cardItem.getStudent_id()))
                    seletedItems.add(cardItem.getStudent_id());
            }
            notifyDataSetChanged();
        }

        /**
         * Function to deselect all
         */
        public void deSelectAll() {
            // Clearing the list also unticks rows that were picked by hand before the select-all.
            isSelectedAll = false;
            seletedItems.clear();
            notifyDataSetChanged();
        }

    }

    /**
     * Caches the name text and checkbox of one card so binding does not repeat the view lookups.
     */
    private class MainViewHolder extends RecyclerView.ViewHolder {

        CheckBox chkAttendance;
        TextView txtStudent;

        MainViewHolder(View itemView) {
            super(itemView);
            txtStudent = itemView.findViewById(R.id.txtStudent);

            chkAttendance = itemView.findViewById(R.id.chkAttendance);
        }
    }

}
