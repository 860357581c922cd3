/*
 * A teacher's attendance screen. It loads the students of one class and division from a web
 * service, lists them with one checkbox each, and posts the result back. Checking a row marks that
 * student absent, and on submit every loaded student who is not checked counts as present. A
 * separate all-present box hides the list, and while it is checked, submit sends every loaded id
 * to a different endpoint. Loading and both submits are Volley POST requests shown behind a
 * progress dialog, and a reply whose posts field is "success" opens TakeAttendance and closes this
 * screen.
 */
package app.meldazo.schoolapp.TeachersPanel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for the back arrow, the submit text and the all-present box, so
 * onClick and onCheckedChanged below handle only those views.
 */
public class Attendances extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    Bundle bundle;

    CustomAdapter customAdapter;

    ImageView imgBack;
    CheckBox chkAllPresent;

    LinearLayoutManager mLayoutManager;

    String strClassName;

    String strClassDiv;

    TextView txtSubmit;

    ViewDialog viewDialog;
    RelativeLayout layoutAttendances;

    RecyclerView recyclerAttendances;

    /**
     * Holds "yes" while the all-present box is checked and "" otherwise; onClick compares it with
     * "yes" to choose which submit path runs.
     */
    String strAllPresent = "";

    LinearLayout layoutAllPresent;

    String strSchoolId;
    String strRank;

    String strUserId;

    /**
     * Not read from the intent: onBindViewHolder overwrites it with the class_id of each row as
     * that row is bound, so both submits send the class id of the most recently bound student, or
     * null if no row has been bound.
     */
    String strClassId;

    String strSubjectName;
    String strExamName;

    /**
     * Ids of students whose row checkbox is checked, in the order they were checked; these are the
     * absent students. Unchecking a row removes one occurrence of its id.
     */
    ArrayList<String> selectedItems = new ArrayList<>();
    /**
     * Rebuilt on every normal submit by splitting allIds against selectedItems.
     */
    ArrayList<String> absentIds = new ArrayList<>();
    /**
     * Every student id that getStudents loaded, in server order. It is only ever appended to, and
     * it is the base list that both submit paths split or send.
     */
    ArrayList<String> allIds = new ArrayList<>();
    ArrayList<String> presentIds = new ArrayList<>();

    /**
     * Views are looked up and listeners attached before getStudents runs, because its response
     * callback makes the list and the all-present row visible.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendances);
        setSupportActionBar(findViewById(R.id.toolbar_attendances));
        // The school id comes from the locally stored teacher record and is sent with every
        // request on this screen.
        this.strSchoolId = new DBHelper(this).getTeacherDetails().get("school_id_teacher");
        // The launching intent must carry extras: a missing bundle fails on the next line. class
        // and class_div become the class and division of the student lookup.
        this.bundle = getIntent().getExtras();
        this.strClassName = this.bundle.getString("class");
        this.strClassDiv = this.bundle.getString("class_div");
        this.layoutAttendances = findViewById(R.id.layoutAttendances);
        this.txtSubmit = findViewById(R.id.txtSubmit);
        this.imgBack = findViewById(R.id.imgBack);
        this.chkAllPresent = findViewById(R.id.chkAllPresent);
        this.layoutAllPresent = findViewById(R.id.layoutAllPresent);
        this.recyclerAttendances = findViewById(R.id.recycler_attendances);
        this.recyclerAttendances.setHasFixedSize(true);
        this.mLayoutManager = new LinearLayoutManager(this);
        this.recyclerAttendances.setLayoutManager(this.mLayoutManager);
        this.recyclerAttendances.setAdapter(this.customAdapter);
        this.txtSubmit.setOnClickListener(this);
        this.imgBack.setOnClickListener(this);
        this.chkAllPresent.setOnCheckedChangeListener(this);
        getStudents();
    }

    /**
     * Does nothing when the connectivity check fails, and shows no message. Otherwise it shows the
     * dialog, posts the school, class and division, and fills a fresh adapter from the response.
     */
    private void getStudents() {
        if (InternetCheck.isConnected(this)) {
            this.viewDialog = new ViewDialog(this);
            this.viewDialog.showDialog();
            // The adapter is created here but stays empty until the response callback adds rows to
            // it and attaches it to the list.
            this.customAdapter = new CustomAdapter(this, R.layout.card_attendance);
            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("school_id", this.strSchoolId);
                jsonObject.put("class", this.strClassName);
                jsonObject.put("division", this.strClassDiv);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://school-portal.example/android_webservices/get_students_attendance.php", jsonObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    Log.d("AttendanceLog", "response::" + response.toString());
                    // An empty or missing posts field only closes the dialog. The list and the
                    // all-present row are made visible only when students actually arrive.
                    if (response.isNull("posts")) {
                        Attendances.this.viewDialog.hideDialog();
                        return;
                    }
                    Attendances.this.viewDialog.hideDialog();
                    Attendances.this.recyclerAttendances.setVisibility(View.VISIBLE);
                    Attendances.this.layoutAllPresent.setVisibility(View.VISIBLE);
                    try {
                        JSONArray students = response.getJSONArray("posts");
                        // Each entry must have student_name, student_id, roll_no and class_id. For
                        // two entries with ids 7 and 9, allIds becomes [7, 9] and the adapter
                        // holds two cards in the same order.
                        for (int i = 0; i < students.length(); i++) {
                            JSONObject studentObject = students.getJSONObject(i);
                            CardItem innerObj = new CardItem(studentObject.getString("student_name"), studentObject.getString("student_id"), studentObject.getString("roll_no"), studentObject.getString("class_id"));
                            Attendances.this.allIds.add(studentObject.getString("student_id"));
                            Log.d("AttendanceLog", "allIds::" + Attendances.this.allIds);
                            Attendances.this.customAdapter.add(innerObj);
                        }
                        // The adapter is attached only after the whole loop finishes. If any entry
                        // lacks a key, getString throws, the loop stops, and no rows are shown,
                        // although ids read before the failure stay in allIds.
                        Attendances.this.recyclerAttendances.setAdapter(Attendances.this.customAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Attendances.this.viewDialog.hideDialog();
                    }
                    Attendances.this.viewDialog.hideDialog();
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Attendances.this.viewDialog.hideDialog();
                }
            });
            // Volley's policy takes a timeout in milliseconds, a retry count and a backoff
            // multiplier. This allows ten minutes and zero retries, so the request is sent exactly
            // once.
            request.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // With caching off, each load and submit goes to the server rather than returning a
            // stored reply.
            request.setShouldCache(false);
            queue.add(request);
        }
    }

    /**
     * The ids compared here are the back arrow and the submit text. Submit takes the normal path
     * unless the all-present box has set the flag to "yes".
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                return;
            case R.id.txtSubmit:
                // Example: with allIds [7, 9, 12] and rows 9 and 12 checked, absentIds becomes [9,
                // 12] and presentIds becomes [7]. Both lists are cleared first so that a second
                // submit does not add to the first.
                if (!this.strAllPresent.equals("yes")) {
                    this.absentIds.clear();
                    this.presentIds.clear();
                    for (String stVal : this.allIds) {
                        if (this.selectedItems.contains(stVal)) {
                            this.absentIds.add(stVal);
                            Log.d("AttendanceLog", "absentIds::" + this.absentIds);
                        } else {
                            this.presentIds.add(stVal);
                            Log.d("AttendanceLog", "presentIds::" + this.presentIds);
                        }
                    }
                    sendDataToServer();
                    return;
                }
                sendAllPresentToServer();
                return;
            default:
                return;
        }
    }


    /**
     * Sends no row selections at all: every loaded id goes to the all-present endpoint. It is
     * skipped silently when the faster connectivity check fails.
     */
    private void sendAllPresentToServer() {
        if (InternetCheck.isConnectedFast(this)) {
            this.viewDialog = new ViewDialog(this);
            this.viewDialog.showDialog();
            JSONArray jsonArray = null;
            if (this.allIds != null) {
                jsonArray = new JSONArray(this.allIds);
            }
            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("school_id", this.strSchoolId);
                jsonObject.put("class_id", this.strClassId);
                // The whole allIds list is sent as one JSON array under student_id, together with
                // the class id taken from the last bound row.
                jsonObject.put("student_id", jsonArray);
                Log.d("AttendanceLog", "array::" + jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://school-portal.example/android_webservices/insert_all_present_attendence.php", jsonObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    try {
                        if (response.isNull("posts")) {
                            Attendances.this.viewDialog.hideDialog();
                            return;
                        }
                        Attendances.this.viewDialog.hideDialog();
                        String result = response.getString("posts");
                        // Only the exact string "success" leaves the screen. Any other value just
                        // closes the dialog and keeps the current choices, so the teacher can
                        // submit again.
                        if (result.equals("success")) {
                            Log.d("AttendanceLog", "result::" + result);
                            // The activity is finished after starting TakeAttendance, so pressing
                            // back does not return to the attendance form that was just submitted.
                            Intent in = new Intent(Attendances.this, TakeAttendance.class);
                            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            Attendances.this.startActivity(in);
                            Attendances.this.finish();
                        }
                        Attendances.this.viewDialog.hideDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Attendances.this.viewDialog.hideDialog();
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Attendances.this.viewDialog.hideDialog();
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            queue.add(request);
        }
    }

    /**
     * Checking the box hides the list but does not change selectedItems. Unchecking it restores
     * the earlier row selections for the normal submit.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.recyclerAttendances.setVisibility(View.GONE);
            this.strAllPresent = "yes";
            return;
        }
        this.recyclerAttendances.setVisibility(View.VISIBLE);
        this.strAllPresent = "";
    }

    /**
     * Posts the absent and present ids together to the endpoint that records individual
     * attendance. Like the all-present path, it does nothing when the faster connectivity check
     * fails.
     */
    private void sendDataToServer() {
        if (InternetCheck.isConnectedFast(this)) {
            this.viewDialog = new ViewDialog(this);
            this.viewDialog.showDialog();
            // The absent array is built straight from selectedItems, so it follows check order.
            // The present array comes from the presentIds list that onClick has just rebuilt.
            JSONArray absentArray = this.selectedItems != null ? new JSONArray(this.selectedItems) : null;
            JSONArray presentArray = null;
            if (this.presentIds != null) {
                presentArray = new JSONArray(this.presentIds);
            }
            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("school_id", this.strSchoolId);
                jsonObject.put("class_id", this.strClassId);
                jsonObject.put("student_id", absentArray);
                jsonObject.put("student_id_present", presentArray);
                Log.d("AttendanceLog", "array::" + absentArray);
                Log.d("AttendanceLog", "present::" + presentArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://school-portal.example/android_webservices/insert_attendances_array_sms.php", jsonObject, new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    try {
                        if (response.isNull("posts")) {
                            Attendances.this.viewDialog.hideDialog();
                            return;
                        }
                        Attendances.this.viewDialog.hideDialog();
                        String result = response.getString("posts");
                        if (result.equals("success")) {
                            Log.d("AttendanceLog", "result::" + result);
                            Intent in = new Intent(Attendances.this, TakeAttendance.class);
                            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            Attendances.this.startActivity(in);
                            Attendances.this.finish();
                        }
                        Attendances.this.viewDialog.hideDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Attendances.this.viewDialog.hideDialog();
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    Attendances.this.viewDialog.hideDialog();
                }
            });
            request.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            queue.add(request);
        }
    }

    /**
     * Holds the student cards in arrival order and binds each one to a row that shows its name,
     * roll number and absence checkbox.
     */
    private class CustomAdapter extends RecyclerView.Adapter<MainViewHolder> {

        List<CardItem> cardList = new ArrayList<>();

        Context context;
        int rowLayout;

        CustomAdapter(FragmentActivity activity, int row) {
            this.context = activity;
            this.rowLayout = row;
        }

        public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row is inflated from the card_attendance layout, whatever value was passed to
            // the constructor.
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_attendance, parent, false);
            return new MainViewHolder(row);
        }

        /**
         * Because each position gets its own view type, a recycled holder is only ever reused for
         * the same position, never for another student's row.
         */
        public int getItemViewType(int position) {
            return position;
        }

        public long getItemId(int position) {
            // Item ids are simply the positions, which matches the one-card-per-position list that
            // add builds.
            return position;
        }

        /**
         * Binding also copies the card's class_id into the activity-wide strClassId that both
         * submits send.
         */
        public void onBindViewHolder(final MainViewHolder mainViewHolder, int i) {
            final CardItem innerObj = this.cardList.get(i);
            mainViewHolder.txtStudent.setText(innerObj.getStudent_name());
            mainViewHolder.txtRollNo.setText(innerObj.getRoll_no());
            Attendances.this.strClassId = innerObj.getClass_id();
            // The listener is replaced on every bind and captures this card. Checking a row adds
            // its student id to selectedItems, and unchecking it removes the id.
            mainViewHolder.chkAttendance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        Attendances.this.selectedItems.add(innerObj.getStudent_id());
                        Log.d("AttendanceLog", "seletedItems in checked" + Attendances.this.selectedItems);
                        return;
                    }
                    Attendances.this.selectedItems.remove(innerObj.getStudent_id());
                    Log.d("AttendanceLog", "seletedItems in else" + Attendances.this.selectedItems);
                }
            });
        }

        public int getItemCount() {
            return this.cardList.size();
        }

        public void add(CardItem object) {
            this.cardList.add(object);
        }
    }

    /**
     * Of the views looked up here, onBindViewHolder uses only the student name, the roll number
     * and the attendance checkbox.
     */
    private class MainViewHolder extends RecyclerView.ViewHolder {
        LinearLayout buttonLayout;
        TextView txtAbsent;
        CheckBox chkAttendance;
        LinearLayout layoutClick;
        TextView txtPresent;
        TextView txtRollNo;
        TextView txtStudent;
        TextView txtSubject;

        MainViewHolder(View convertView) {
            super(convertView);
            this.txtStudent = convertView.findViewById(R.id.txtStudent);
            this.txtSubject = convertView.findViewById(R.id.txtSubject);
            this.txtRollNo = convertView.findViewById(R.id.txtRollNo);
            this.txtPresent = convertView.findViewById(R.id.txtPresent);
            this.txtAbsent = convertView.findViewById(R.id.txtAbsent);
            this.buttonLayout = convertView.findViewById(R.id.buttonLayout);
            this.chkAttendance = convertView.findViewById(R.id.chkAttendance);
            this.layoutClick = convertView.findViewById(R.id.layoutClick);
        }
    }

    /**
     * Keeps the four values of one student entry exactly as the server sent them. student_id is
     * the key used in allIds and selectedItems.
     */
    private class CardItem {
        private String class_id;
        private String roll_no;
        private String student_id;
        private String student_name;

        public CardItem(String student_name, String student_id, String roll_no, String class_id) {
            this.student_name = student_name;
            this.student_id = student_id;
            this.roll_no = roll_no;
            this.class_id = class_id;
        }


        public String getStudent_name() {
            return this.student_name;
        }


        public String getStudent_id() {
            return this.student_id;
        }


        public String getRoll_no() {
            return this.roll_no;
        }


        public String getClass_id() {
            return this.class_id;
        }
    }

    /**
     * The back arrow in onClick also ends here, so both ways of going back follow the default
     * activity behaviour.
     */
    public void onBackPressed() {
        super.onBackPressed();
    }
}
