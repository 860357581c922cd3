/*
 * Lists a school's current toppers and lets a teacher remove one. The teacher's school id is read
 * from the local DBHelper store in onCreate, and getTopperList then POSTs it to the server and
 * fills a RecyclerView. Each card's button asks for confirmation and calls sendDataToServer with
 * that card's student, subject and exam. On a "success" reply the screen opens SetTopper and
 * closes itself. Both requests share the viewDialog field for their progress dialog, and each call
 * replaces it with a new one.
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

public class RemoveTopper extends AppCompatActivity {
    TextView tvTitle;
    RecyclerView recycler_remove_topper;
    RelativeLayout layoutTopper;
    CustomAdapter customAdapter;
    ViewDialog viewDialog;
    LinearLayoutManager mLayoutManager;
    /**
     * School id taken from the stored teacher details in onCreate; both requests send it as
     * "school_id", so it must be set before getTopperList runs.
     */
    String strSchoolId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_topper);
        Toolbar toolbar = findViewById(R.id.toolbar_remove);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Remove Topper");
        DBHelper myHelper = new DBHelper(this);
        HashMap<String, String> user = myHelper.getTeacherDetails();
        // If the stored details have no "school_id_teacher" entry this is null, and the requests
        // still go out carrying that value.
        strSchoolId = user.get("school_id_teacher");

        recycler_remove_topper = findViewById(R.id.recycler_remove_topper);
        recycler_remove_topper.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recycler_remove_topper.setLayoutManager(mLayoutManager);
        // customAdapter is still null at this point, so the list stays empty until getTopperList's
        // response attaches the filled adapter.
        recycler_remove_topper.setAdapter(customAdapter);
        getTopperList();
    }

    /**
     * Fetches the school's toppers and shows them as cards. When the device is offline nothing
     * happens at all: no dialog, no request and no message.
     */
    private void getTopperList() {
        if (InternetCheck.isConnected(this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            // A fresh adapter is built on each call, so cards from an earlier load are never
            // carried over.
            customAdapter = new CustomAdapter(this, R.layout.card_remove_topper);

            RequestQueue queue = Volley.newRequestQueue(this);
            String url = "https://school-server.example/android_webservices/getTopperList.php";
            JsonObjectRequest jsObjectRequest = null;

            JSONObject RequestObject = new JSONObject();
            try {
                RequestObject.put("school_id", strSchoolId);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            jsObjectRequest = new JsonObjectRequest(Request.Method.POST, url, RequestObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("RemoveTopper", "response::"+response.toString());

                    // A reply without a "posts" key, or with "posts" set to JSON null, means no
                    // toppers; the dialog is closed and the list stays as it was.
                    if (response.isNull("posts")) {
                        viewDialog.hideDialog();
                    } else {
                        viewDialog.hideDialog();
                        recycler_remove_topper.setVisibility(View.VISIBLE);


                        try {
                            JSONArray array = response.getJSONArray("posts");

                            // Each element must have all six string keys. A missing key throws at
                            // getString and ends the loop, so the setAdapter below is skipped and
                            // cards added before the failure never appear.
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject obj = array.getJSONObject(i);
                                RemoveTopper.CardItem cardItem = new RemoveTopper.CardItem(
                                    obj.getString("student_name"),
                                    obj.getString("exam_details"),
                                    obj.getString("subject_name"),
                                    obj.getString("result"),
                                    obj.getString("out_of_marks"),
                                    obj.getString("student_id")
                                    );
                                customAdapter.add(cardItem);
                            }

                            // add does not notify the RecyclerView, so the cards become visible
                            // only when the adapter is attached here, after the loop.
                            recycler_remove_topper.setAdapter(customAdapter);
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
            // A timeout of 600000 ms is ten minutes per attempt, and a retry count of 0 means a
            // timed-out request is not sent again.
            jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(600000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching is turned off so every load asks the server for the current list.
            jsObjectRequest.setShouldCache(false);

            queue.add(jsObjectRequest);
        }
    }

    /**
     * Asks the server to remove one topper entry, named by school, student, subject and exam
     * together. This check uses isConnectedFast, not isConnected, and when it fails the request is
     * dropped silently. The card's button has already been hidden by then.
     */
    private void sendDataToServer(String studentId, final String subjectName, final String examName) {
        if (InternetCheck.isConnectedFast(this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            RequestQueue queue = Volley.newRequestQueue(this);
            String url = "https://school-server.example/android_webservices/remove_topper.php";
            JsonObjectRequest jsObjectRequest = null;


            JSONObject RequestObject = new JSONObject();
            try {
                RequestObject.put("school_id", strSchoolId);
                RequestObject.put("student_id", studentId);
                RequestObject.put("subject_name", subjectName);
                RequestObject.put("exam_details", examName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsObjectRequest = new JsonObjectRequest(Request.Method.POST, url, RequestObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        // A missing or null "posts" closes the dialog and leaves the screen as it
                        // is, with the card still listed but its button hidden.
                        if (response.isNull("posts")) {
                            viewDialog.hideDialog();

                        } else {
                            viewDialog.hideDialog();
                            String result = response.getString("posts");
                            // Only the exact string "success" moves on to SetTopper. Any other
                            // value just closes the dialog.
                            if (result.equals("success")) {
                                Intent intent = new Intent(RemoveTopper.this, SetTopper.class);
                                // The clear flags are meant to stop this screen from staying in
                                // the back stack under SetTopper, and finish() below closes it as
                                // well.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                RemoveTopper.this.finish();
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
            jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(600000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsObjectRequest.setShouldCache(false);

            queue.add(jsObjectRequest);
        }
    }



    /**
     * Holds the cards in memory and binds them to rows. Items only arrive through add, and
     * getTopperList attaches the adapter after it is filled.
     */
    private class CustomAdapter extends RecyclerView.Adapter<MainViewHolder> {
        Context context;
        int cardLayout;
        List<RemoveTopper.CardItem> cardList = new ArrayList<>();

        /**
         * Takes a FragmentActivity. An AppCompatActivity is one, so RemoveTopper passes itself.
         */
        CustomAdapter(FragmentActivity activity, int cardLayout) {
            this.context = activity;
            this.cardLayout = cardLayout;

        }

        @Override
        public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from card_remove_topper with attachToRoot false, because the
            // RecyclerView itself attaches the row.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_remove_topper, parent, false);
            return new MainViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MainViewHolder holder, int position) {
            final RemoveTopper.CardItem cardItem = cardList.get(position);
            holder.txtStudent.setText(cardItem.getStudent_name() );
            holder.txtObtained.setText(cardItem.getResult());
            holder.txtOutOf.setText(cardItem.getOut_of_marks());
            holder.txtSubject.setText(cardItem.getSubject_name());
            holder.txtExam.setText(cardItem.getExam_details());
            // Rows are recycled, so the button is made visible again on every bind. Without this,
            // a row whose button was hidden after a removal could show another topper with no
            // button.
            holder.btnTopper.setVisibility(View.VISIBLE);
            holder.btnTopper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RemoveTopper.this);
                    builder.setTitle("Confirm");
                    // setCancelable(false) keeps the dialog open until the teacher taps one of the
                    // two buttons.
                    builder.setMessage("Remove "+cardItem.getStudent_name()+" as topper").setCancelable(false)
                            .setNegativeButton("cancle", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The student id, subject and exam from this card are what the server
                            // uses to find the entry to remove.
                            String strStudent_id = cardItem.getStudent_id();
                            String strSubject =  cardItem.getSubject_name();
                            String strExam = cardItem.getExam_details();
                            sendDataToServer(strStudent_id,strSubject,strExam);
                            // The button is hidden right away, before any reply, so the same card
                            // cannot send a second removal while the first is running.
                            holder.btnTopper.setVisibility(View.GONE);
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();} });
        }

        @Override
        public int getItemCount() {
            // The row count comes straight from cardList, which only grows through add.
            return cardList.size();
        }

        public void add(RemoveTopper.CardItem obj) {
            cardList.add(obj);
        }
    }

    /**
     * Looks up each row's views once when the holder is created, so binding only sets text and the
     * click handler.
     */
    private class MainViewHolder extends RecyclerView.ViewHolder {
        TextView txtExam, txtSubject, txtStudent, txtObtained, txtOutOf;
        Button btnTopper;
        MainViewHolder(View v) {
            super(v);
            txtStudent = v.findViewById(R.id.txtStudent);
            txtSubject = v.findViewById(R.id.txtSubject);
            txtObtained = v.findViewById(R.id.txtObtained);
            txtOutOf = v.findViewById(R.id.txtOutOf);
            txtExam = v.findViewById(R.id.txtExam);
            btnTopper = v.findViewById(R.id.btnTopper);
        }
    }

    /**
     * One topper row exactly as the server sent it. Marks stay strings and are shown as they came,
     * with no parsing or arithmetic.
     */
    private class CardItem {
        /**
         * student_id, subject_name and exam_details are sent back unchanged when this entry is
         * removed.
         */
        String student_name, exam_details, subject_name, result, out_of_marks, student_id;

        public CardItem(String student_name, String exam_details, String subject_name, String result, String out_of_marks, String student_id) {
            this.student_name = student_name;
            this.exam_details = exam_details;
            this.subject_name = subject_name;
            this.result = result;
            this.out_of_marks = out_of_marks;
            this.student_id = student_id;
        }

        public String getStudent_name() {
            return student_name;
        }

        public String getExam_details() {
            return exam_details;
        }

        public String getSubject_name() {
            return subject_name;
        }

        public String getResult() {
            return result;
        }

        public String getOut_of_marks() {
            return out_of_marks;
        }

        public String getStudent_id() {
            return student_id;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow, enabled in onCreate, is handled here. It acts like the
        // system back button, and every other item goes to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        else {
            onBackPressed();
            return true;
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
