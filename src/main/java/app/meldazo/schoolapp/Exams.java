package app.meldazo.schoolapp;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Exams extends AppCompatActivity {

    RelativeLayout layoutExams;
    RecyclerView recycler_exams;
    LinearLayoutManager mLayoutManager;
    CustomAdapter customAdapter;
    TextView tvTitle;
    String strSchoolId, strClassId;
    ViewDialog viewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exams);

        Toolbar toolbar = findViewById(R.id.toolbar_exams);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Exams");

        HashMap<String, String> user = new DBHelper(this).getUserDetails();
        strSchoolId = user.get("school_id");
        strClassId = user.get("class_id");

        DBHelper helper = new DBHelper(this);
        helper.DeleteExamNotifications();

        layoutExams = findViewById(R.id.layoutExams);
        recycler_exams = findViewById(R.id.recycler_exams);
        recycler_exams.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recycler_exams.setLayoutManager(mLayoutManager);

        getExams();
    }

    private void getExams() {
        if (InternetCheck.isConnected(Exams.this)) {
            viewDialog = new ViewDialog(Exams.this);
            viewDialog.showDialog();
            customAdapter = new CustomAdapter();
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String url = "http://school-portal.example/android_webservices/student_exams.php";
            JSONObject params = new JSONObject();
            try {
                params.put("school_id", strSchoolId);
                params.put("class_id", strClassId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("SchoolApp", "response::" + response.toString());
                            if (response.isNull("posts")) {
                                viewDialog.hideDialog();
                            } else {
                                viewDialog.hideDialog();
                                recycler_exams.setVisibility(View.VISIBLE);
                                try {
                                    JSONArray jsonArray = response.getJSONArray("posts");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        InnerMovie innerMovie = new InnerMovie(
                                                object.getString("exam_name"),
                                                object.getString("subject_name"),
                                                object.getString("exam_date"));
                                        customAdapter.add(innerMovie);
                                    }
                                    recycler_exams.setAdapter(customAdapter);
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
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            objectRequest.setShouldCache(false);
            requestQueue.add(objectRequest);
        }
    }

    private class MainViewHolder extends RecyclerView.ViewHolder {
        TextView txtExamName, txtSubjectName, txtExamDate;

        MainViewHolder(View v) {
            super(v);
            txtExamName = v.findViewById(R.id.txtExamName);
            txtSubjectName = v.findViewById(R.id.txtSubjectName);
            txtExamDate = v.findViewById(R.id.txtExamDate);
        }
    }

    private class CustomAdapter extends RecyclerView.Adapter<MainViewHolder> {

        List<InnerMovie> cardList = new ArrayList<>();

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_exam, viewGroup, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder mainViewHolder, int i) {
            InnerMovie movie = cardList.get(i);
            mainViewHolder.txtExamName.setText(movie.getExam_name());
            mainViewHolder.txtSubjectName.setText(movie.getSubject_name());
            mainViewHolder.txtExamDate.setText(movie.getExam_date());
        }

        @Override
        public int getItemCount() {
            return cardList.size();
        }

        public void add(InnerMovie innerMovie) {
            cardList.add(innerMovie);
        }
    }

    private class InnerMovie {

        private String exam_name, subject_name, exam_date;

        public InnerMovie(String exam_name, String subject_name, String exam_date) {
            this.exam_name = exam_name;
            this.subject_name = subject_name;
            this.exam_date = exam_date;
        }

        public String getExam_name() {
            return exam_name;
        }

        public String getSubject_name() {
            return subject_name;
        }

        public String getExam_date() {
            return exam_date;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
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
