/*
 * Shows the students of one class, division, subject and exam so a teacher can pick one as topper.
 * onCreate reads the school id from the local teacher record and the other four keys from the
 * launching intent, then calls getTopperList. That request fills a CustomAdapter with one
 * CardItem row per student in the "posts" array of the reply. Each card's button asks for
 * confirmation and then calls sendDataToServer with that row's student id. A "success" reply opens
 * SetTopper and closes this screen.
 */
package app.meldazo.schoolapp.TeachersPanel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The five string fields read in onCreate form the shared query key: getTopperList,
 * sendDataToServer and the adapter's subject label all read them after onCreate has set them.
 */
public class Topper extends AppCompatActivity {
    RelativeLayout layoutTopper;
    RecyclerView recycler_topper;
    Bundle bundle;
    /**
     * Only the school id and the class, division, subject and exam values are assigned in this
     * class. They are set once and never change afterwards.
     */
    String strClassName,strClassDiv,strSubjectName,strExamName,strRank,strSchoolId,strUserId;
    final ArrayList<String> selectedItems=new ArrayList<>();
    final ArrayList<String> rankItems = new ArrayList<>();

    /**
     * Each request creates a new progress dialog and stores it here. Its success and error
     * callbacks hide it through this field.
     */
    ViewDialog viewDialog;
    CustomAdapter customAdapter;
    LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topper);

        Toolbar myChildToolbar = findViewById(R.id.toolbar_topper);
        setSupportActionBar(myChildToolbar);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // The school id comes from the locally stored teacher details under the key
        // "school_id_teacher", not from the intent.
        DBHelper db = new DBHelper(this);
        HashMap<String, String> user = db.getTeacherDetails();
        strSchoolId = user.get("school_id_teacher");

        // The caller must pass extras holding "class", "class_div", "subject" and "exam". Without
        // any extras, getExtras returns null and the next line throws NullPointerException.
        bundle=getIntent().getExtras();
        strClassName=bundle.getString("class");
        strClassDiv=bundle.getString("class_div");
        strSubjectName=bundle.getString("subject");
        strExamName=bundle.getString("exam");

        layoutTopper=findViewById(R.id.layoutTopper);
        recycler_topper=findViewById(R.id.recycler_topper);
        // Adding or removing rows never changes the RecyclerView's own size, so it can skip
        // re-measuring itself.
        recycler_topper.setHasFixedSize(true);
        mLayoutManager=new LinearLayoutManager(this);
        recycler_topper.setLayoutManager(mLayoutManager);
        // The list gets its populated adapter later, in the getTopperList response handler.
        recycler_topper.setAdapter(customAdapter);

        getTopperList();

    }

    private void getTopperList()
    {
        // When the connectivity check fails, no request is made and no message is shown, so the
        // list stays empty.
        if (InternetCheck.isConnected(this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            // A fresh adapter is built on every call, so calling again replaces the rows instead
            // of appending duplicates.
            customAdapter = new CustomAdapter(this, R.layout.card_topper);
            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("school_id", strSchoolId);
                jsonBody.put("class", strClassName);
                jsonBody.put("division", strClassDiv);
                jsonBody.put("subject_name", strSubjectName);
                jsonBody.put("exam_details", strExamName);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "https://school-server.example/android_webservices/set_topper.php";
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("TopperLog","response::"+response.toString());
                            // isNull is true both when "posts" is absent and when it is JSON null.
                            // In either case only the dialog is hidden and no rows are shown.
                            if (response.isNull("posts")) {
                                viewDialog.hideDialog();
                            } else {
                                viewDialog.hideDialog();
                                recycler_topper.setVisibility(View.VISIBLE);
                                try {
                                    // Every element must carry student_name, student_id, result
                                    // and out_of_marks. One missing key throws JSONException,
                                    // which skips the setAdapter call below, so none of the rows
                                    // are shown.
                                    final JSONArray arr = response.getJSONArray("posts");
                                    for (int i = 0; i < arr.length(); i++) {
                                        final JSONObject obj = arr.getJSONObject(i);
                                        final CardItem cardItem = new CardItem(obj.getString("student_name"),
                                                obj.getString("student_id"),
                                                obj.getString("result"),
                                                obj.getString("out_of_marks"));
                                        customAdapter.add(cardItem);
                                    }
                                    // The adapter is attached after the loop. The RecyclerView
                                    // then reads the full item count at that point, which is why
                                    // add never calls a notify method.
                                    recycler_topper.setAdapter(customAdapter);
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
            // A timeout of 600000 ms is ten minutes, and a retry count of 0 means the POST is sent
            // only once. With no retries, the backoff multiplier never applies.
            request.setRetryPolicy(new DefaultRetryPolicy(600000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching is turned off, so each call goes to the server instead of reusing an earlier
            // response.
            request.setShouldCache(false);
            queue.add(request);
        }
    }

    /**
     * Records studentId as topper for the current school, class, division, subject and exam. It
     * sends the same body as getTopperList plus a student_id field.
     */
    private void sendDataToServer(final String studentId)
    {
        // This uses isConnectedFast rather than the isConnected check in getTopperList. When the
        // check fails, the choice is silently not sent.
        if (InternetCheck.isConnectedFast(Topper.this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("school_id", strSchoolId);
                jsonBody.put("class", strClassName);
                jsonBody.put("division", strClassDiv);
                jsonBody.put("subject_name", strSubjectName);
                jsonBody.put("exam_details", strExamName);
                jsonBody.put("student_id", studentId);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url = "https://school-server.example/android_webservices/insert_topper.php";
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                if (response.isNull("posts")) {
                                    viewDialog.hideDialog();
                                } else {
                                    viewDialog.hideDialog();
                                    // Here "posts" is read as a plain string. Only an exact
                                    // "success" navigates away. Any other value just hides the
                                    // dialog and leaves this screen open.
                                    String strPost = response.getString("posts");
                                    if(strPost.equals("success"))
                                    {
                                        Intent intent=new Intent(Topper.this,SetTopper.class);
                                        // The new SetTopper screen starts with clear-top and
                                        // clear-task flags. finish() then removes this activity,
                                        // so Back does not return to the list.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        finish();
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
            request.setRetryPolicy(new DefaultRetryPolicy(600000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            queue.add(request);
        }
    }

    /**
     * Looks up the card_topper views once per inflated card, so binding only sets their text, the
     * button's visibility and the listener.
     */
    private class MainViewHolder extends RecyclerView.ViewHolder  {

        TextView txtStudent, txtSubject, txtObtained, txtOutOf;
        Button btnTopper;

        MainViewHolder(View view) {
            super(view);

            txtStudent = view.findViewById(R.id.txtStudent);
            txtSubject = view.findViewById(R.id.txtSubject);
            txtObtained = view.findViewById(R.id.txtObtained);
            txtOutOf = view.findViewById(R.id.txtOutOf);
            btnTopper=view.findViewById(R.id.btnTopper);

        }
    }

    /**
     * Keeps the rows in cardList in the order the server returned them. Position i in the
     * RecyclerView is cardList element i.
     */
    private class CustomAdapter extends RecyclerView.Adapter<MainViewHolder> {
        Context context;
        int cardLayout;
        List<CardItem> cardList = new ArrayList<>();
        CustomAdapter(FragmentActivity context, int cardLayout) {
            this.context = context;
            this.cardLayout = cardLayout;
        }
        @Override
        public MainViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because the RecyclerView attaches the card itself. Passing the
            // parent still applies its layout parameters.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_topper, viewGroup, false);
            return new MainViewHolder(view);
        }


        @Override
        public void onBindViewHolder(final MainViewHolder holder, int position) {
            // The row shows result and out_of_marks exactly as received, for example "45" and
            // "50", with no parsing or formatting.
            final CardItem cardItem = cardList.get(position);

            holder.txtStudent.setText(cardItem.getStudent_name());
            holder.txtObtained.setText(cardItem.getResult());
            holder.txtOutOf.setText(cardItem.getOut_of_marks());
            // The subject label comes from the activity field, so every card shows the same
            // subject.
            holder.txtSubject.setText(strSubjectName);
            holder.btnTopper.setVisibility(View.VISIBLE);

            // The listener is rebound on every bind and captures this position's cardItem. A recycled
            // card therefore always confirms the student it currently shows.
            holder.btnTopper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Topper.this);
                        builder.setTitle("Confirm");
                        // setCancelable(false) stops the dialog from closing on Back or an outside
                        // tap. Only its two buttons dismiss it.
                        builder.setMessage(cardItem.getStudent_name()+" as topper").setCancelable(false)
                                .setNegativeButton("cancle", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        dialogInterface.dismiss();
                                    }
                                }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String studName = cardItem.getStudent_name();
                                String studID = cardItem.getStudent_id();
                                // The request is queued and the button is hidden at once, without
                                // waiting for the server's reply. This keeps the same row from
                                // being submitted twice while the request is running, until the
                                // card is bound again.
                                sendDataToServer(studID);
                                holder.btnTopper.setVisibility(View.GONE);
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create().show();
                    }

            });
        }

        @Override
        public int getItemCount() {
            return cardList.size();
        }
        /**
         * Appends without notifying the RecyclerView. Rows added after the adapter is attached
         * stay invisible until a later refresh or rebind.
         */
        public void add(CardItem cardItem) {
            cardList.add(cardItem);
        }
    }
    /**
     * A fixed-value row holding the four strings parsed from one "posts" element. All fields are
     * set in the constructor and only read afterwards.
     */
    private class CardItem {
        private String student_name;
        private String student_id;
        private String result;
        private String out_of_marks;

        public CardItem(String strStudentName,String strStudentId,String strObtained,String strOutOfMarks)
        {
            student_name=strStudentName;
            student_id=strStudentId;
            result=strObtained;
            out_of_marks=strOutOfMarks;
        }
        public String getStudent_name()
        {
            return student_name;
        }
        public String getStudent_id()
        {
            return student_id;
        }
        public String getResult()
        {
            return result;
        }
        public String getOut_of_marks()
        {
            return out_of_marks;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow, enabled in onCreate, is handled like the Back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed()
    {
        // Back keeps the default behaviour of finishing this activity.
        super.onBackPressed();
    }
}
