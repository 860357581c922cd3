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

public class HomeWork extends AppCompatActivity {

    RelativeLayout layoutHomeWork;
    RecyclerView recycler_home_work;
    LinearLayoutManager mLayoutManager;
    CustomAdapter customAdapter;
    TextView tvTitle;
    String strSchoolId, strClassId;
    ViewDialog viewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_work);

        Toolbar toolbar = findViewById(R.id.toolbar_home_work);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Home Work");

        HashMap<String, String> user = new DBHelper(this).getUserDetails();
        strSchoolId = user.get("school_id");
        strClassId = user.get("class_id");

        DBHelper helper = new DBHelper(this);
        helper.DeleteHomeworkNotifications();

        layoutHomeWork = findViewById(R.id.layoutHomeWork);
        recycler_home_work = findViewById(R.id.recycler_home_work);
        recycler_home_work.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recycler_home_work.setLayoutManager(mLayoutManager);

        getHomeWork();
    }

    private void getHomeWork() {
        if (InternetCheck.isConnected(HomeWork.this)) {
            viewDialog = new ViewDialog(HomeWork.this);
            viewDialog.showDialog();
            customAdapter = new CustomAdapter();
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String url = "http://school-portal.example/android_webservices/student_homework.php";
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
                                recycler_home_work.setVisibility(View.VISIBLE);
                                try {
                                    JSONArray jsonArray = response.getJSONArray("posts");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        InnerMovie innerMovie = new InnerMovie(
                                                object.getString("subject_name"),
                                                object.getString("home_work_details"),
                                                object.getString("home_work_date"),
                                                object.getString("date_submission"));
                                        customAdapter.add(innerMovie);
                                    }
                                    recycler_home_work.setAdapter(customAdapter);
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
        TextView txtSubjectName, txtHomeWorkDetails, txtHomeWorkDate, txtSubmissionDate;

        MainViewHolder(View v) {
            super(v);
            txtSubjectName = v.findViewById(R.id.txtSubjectName);
            txtHomeWorkDetails = v.findViewById(R.id.txtHomeWorkDetails);
            txtHomeWorkDate = v.findViewById(R.id.txtHomeWorkDate);
            txtSubmissionDate = v.findViewById(R.id.txtSubmissionDate);
        }
    }

    private class CustomAdapter extends RecyclerView.Adapter<MainViewHolder> {

        List<InnerMovie> cardList = new ArrayList<>();

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_homework, viewGroup, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder mainViewHolder, int i) {
            InnerMovie movie = cardList.get(i);
            mainViewHolder.txtSubjectName.setText(movie.getSubject_name());
            mainViewHolder.txtHomeWorkDetails.setText(movie.getHome_work_details());
            mainViewHolder.txtHomeWorkDate.setText(movie.getHome_work_date());
            mainViewHolder.txtSubmissionDate.setText(movie.getDate_submission());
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

        private String subject_name, home_work_details, home_work_date, date_submission;

        public InnerMovie(String subject_name, String home_work_details, String home_work_date, String date_submission) {
            this.subject_name = subject_name;
            this.home_work_details = home_work_details;
            this.home_work_date = home_work_date;
            this.date_submission = date_submission;
        }

        public String getSubject_name() {
            return subject_name;
        }

        public String getHome_work_details() {
            return home_work_details;
        }

        public String getHome_work_date() {
            return home_work_date;
        }

        public String getDate_submission() {
            return date_submission;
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
