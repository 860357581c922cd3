/*
 * Shows the signed-in student's exam marks per subject, along with the overall out-of total, the
 * marks obtained and the percentage. onCreate reads the school, class and student ids from
 * DBHelper and calls getResult, which POSTs them to the result service. For each entry of the
 * "posts" array, getResult adds a CardItem to the adapter and adds that entry's out-of and
 * obtained marks to running totals kept in fields. It then attaches the adapter and writes the
 * totals and the percentage into the header views. If "posts" is absent or null, the no-result
 * layout is shown in place of the header and list.
 */
package app.meldazo.schoolapp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.Connectivity.InternetCheck;
import app.meldazo.schoolapp.Connectivity.ViewDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Result extends AppCompatActivity {

    RelativeLayout layoutResult, displayLayout, noResultLayout;
    RecyclerView recycler_result;
    LinearLayoutManager mLayoutManager;
    CustomAdapter customAdapter;
    TextView tvTitle, txtExamName, txtMaxMarks, txtPercent, txtMaxObtainedMarks;
    String strSchoolId, strClassId, strStudentId, strObtainedMarks, strTotalMarks, strPercent;
    ViewDialog viewDialog;
    /**
     * These running totals start at 0 as fields and are never reset, so they depend on getResult
     * running once per activity instance, as onCreate does.
     */
    int itTotal, itTotalMarks;
    float itobtained, itObtainedMarks, fltObtained, fltTotal, fltPercent;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        Toolbar toolbar = findViewById(R.id.toolbar_result);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Result");

        HashMap<String, String> user = new DBHelper(this).getUserDetails();
        strSchoolId = user.get("school_id");
        strClassId = user.get("class_id");
        strStudentId = user.get("student_id");

        DBHelper helper = new DBHelper(this);
        // DeleteResultNotifications runs each time the screen is created, before the results are
        // fetched.
        helper.DeleteResultNotifications();

        layoutResult = findViewById(R.id.layoutResult);
        displayLayout = findViewById(R.id.displayLayout);
        noResultLayout = findViewById(R.id.noResultLayout);
        txtExamName = findViewById(R.id.txtExamName);
        txtMaxMarks = findViewById(R.id.txtMaxMarks);
        txtPercent = findViewById(R.id.txtPercent);
        txtMaxObtainedMarks = findViewById(R.id.txtMaxObtainedMarks);
        recycler_result = findViewById(R.id.recycler_result);
        recycler_result.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recycler_result.setLayoutManager(mLayoutManager);
        // customAdapter is still null here; getResult creates it and attaches it after the loop
        // has filled it.
        recycler_result.setAdapter(customAdapter);

        getResult();
    }

    private void getResult() {
        // When offline, nothing is requested, no dialog is made and neither the header nor the
        // no-result layout is changed.
        if (InternetCheck.isConnected(Result.this)) {
            viewDialog = new ViewDialog(Result.this);
            viewDialog.showDialog();
            customAdapter = new CustomAdapter(this, R.layout.card_result);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String url = "https://school-portal.example/android_webservices/student_result.php";
            JSONObject params = new JSONObject();
            try {
                params.put("school_id", strSchoolId);
                params.put("class_id", strClassId);
                params.put("student_id", strStudentId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,url,params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("appdev","response::"+response.toString());
                            // isNull covers both a missing and a JSON-null "posts"; the header is
                            // then hidden and the no-result view shown.
                            if (response.isNull("posts")) {
                                viewDialog.hideDialog();
                                displayLayout.setVisibility(View.GONE);
                                noResultLayout.setVisibility(View.VISIBLE);
                            } else {
                                recycler_result.setVisibility(View.VISIBLE);
                                displayLayout.setVisibility(View.VISIBLE);
                                noResultLayout.setVisibility(View.GONE);
                                try {
                                    JSONArray jsonArray = response.getJSONArray("posts");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // Each entry needs all four keys; a missing one throws
                                        // JSONException, which skips the totals and the
                                        // percentage, so only the visibility changes above take
                                        // effect.
                                        CardItem cardItem = new CardItem(
                                                object.getString("subject_name"), object.getString("exam_details"),
                                                object.getString("result"), object.getString("out_of_marks"));
                                        customAdapter.add(cardItem);

                                        String strTotal = object.getString("out_of_marks");
                                        Log.d("appdev","strTotal::"+strTotal);
                                        String strObtained = object.getString("result");
                                        Log.d("appdev","strObtained::"+strObtained);
                                        // out_of_marks must be a plain integer string:
                                        // Integer.parseInt throws NumberFormatException for
                                        // anything else, and only JSONException is caught here.
                                        itTotal = Integer.parseInt(strTotal);
                                        Log.d("appdev","itTotal::"+itTotal);
                                        // a fractional mark counts as it is, a non-numeric one (e.g. "AB") as 0
                                        itobtained = strObtained.matches("\\d+(\\.\\d+)?") ? Float.parseFloat(strObtained) : 0;
                                        Log.d("appdev","itobtained::"+itobtained);
                                        // Example: results "45" and "38.5", each out of "50", give
                                        // itObtainedMarks 83.5 and itTotalMarks 100.
                                        itObtainedMarks = itObtainedMarks + itobtained;
                                        itTotalMarks = itTotalMarks + itTotal;
                                    }
                                    viewDialog.hideDialog();
                                    recycler_result.setAdapter(customAdapter);
                                    // "#.##" keeps at most two decimals and drops trailing zeros,
                                    // so 83.5 shows as "83.5" and 83.0 shows as "83".
                                    strObtainedMarks = new DecimalFormat("#.##").format(itObtainedMarks);
                                    strTotalMarks = String.valueOf(itTotalMarks);
                                    txtMaxMarks.setText(strTotalMarks);
                                    txtMaxObtainedMarks.setText(strObtainedMarks);
                                    // fltTotal holds the obtained sum and fltObtained holds the
                                    // out-of total, so the percentage is obtained / total × 100:
                                    // 83.5 / 100 × 100 = 83.5. A total of 0 gives NaN or infinity
                                    // in float division, not an exception.
                                    fltTotal = itObtainedMarks;
                                    fltObtained = Float.parseFloat(strTotalMarks);
                                    fltPercent = (fltTotal/fltObtained)*100;
                                    DecimalFormat df = new DecimalFormat("#.###");
                                    // FLOOR cuts off instead of rounding: 2 marks out of 3 is
                                    // about 66.6667 and shows as "66.666".
                                    df.setRoundingMode(RoundingMode.FLOOR);
                                    strPercent = df.format(fltPercent);
                                    txtPercent.setText(strPercent);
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
            objectRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.MINUTES.toMillis(10),
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            objectRequest.setShouldCache(false);
            requestQueue.add(objectRequest);
        }
    }

    /**
     * Looks up a row's three text views once so that each bind does not search the layout again.
     */
    private class MainViewHolder extends RecyclerView.ViewHolder {
        TextView txtSubject, txtTotalMarks, txtObtainedMarks;

        MainViewHolder(View v) {
            super(v);
            txtSubject = v.findViewById(R.id.txtSubject);
            txtTotalMarks = v.findViewById(R.id.txtTotalMarks);
            txtObtainedMarks = v.findViewById(R.id.txtObtainedMarks);
        }
    }

    private class CustomAdapter extends RecyclerView.Adapter<MainViewHolder> {

        Context context;
        int cardLayout;
        List<CardItem> cardList = new ArrayList<>();


        CustomAdapter(FragmentActivity activity, int cardLayout) {
            this.context = activity;
            this.cardLayout = cardLayout;
        }

        @Override
        public MainViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.card_result, viewGroup, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MainViewHolder mainViewHolder, final int i) {
            final CardItem cardItem = cardList.get(i);
            mainViewHolder.txtSubject.setText(cardItem.getSubject_name());
            // The mark strings are shown exactly as received, so a non-numeric result such as "AB"
            // appears as it is here, even though it counts as 0 in the totals.
            mainViewHolder.txtTotalMarks.setText(cardItem.getOut_of_marks());
            mainViewHolder.txtObtainedMarks.setText(cardItem.getResult());
            // The shared header exam name is overwritten on every bind, so it shows the
            // exam_details of whichever row was bound last.
            txtExamName.setText(cardItem.getExam_details());

        }

        @Override
        public int getItemCount() {
            return cardList.size();
        }

        /**
         * Appends without notifying the list; the rows appear only because getResult attaches the
         * adapter after the loop.
         */
        public void add(CardItem cardItem) {
            cardList.add(cardItem);
        }
    }

    /**
     * Keeps the marks as the strings received; they are parsed into numbers only in getResult, for
     * the totals.
     */
    private class CardItem {

        private String subject_name, exam_details, result, out_of_marks;

        public CardItem(String subject_name, String exam_details, String result, String out_of_marks) {

            this.subject_name = subject_name;
            this.exam_details = exam_details;
            this.result = result;
            this.out_of_marks = out_of_marks;
        }

        public String getSubject_name() {
            return subject_name;
        }

        public String getExam_details() {
            return exam_details;
        }

        public String getResult() {
            return result;
        }

        public String getOut_of_marks() {
            return out_of_marks;
        }
    }

    /**
     * The toolbar's Up arrow behaves the same as the Back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
