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

public class Message extends AppCompatActivity {

    RelativeLayout layoutMessage;
    RecyclerView recycler_message;
    LinearLayoutManager mLayoutManager;
    CustomAdapter customAdapter;
    TextView tvTitle;
    String strSchoolId, strStudentId;
    ViewDialog viewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        Toolbar toolbar = findViewById(R.id.toolbar_message);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Message");

        HashMap<String, String> user = new DBHelper(this).getUserDetails();
        strSchoolId = user.get("school_id");
        strStudentId = user.get("student_id");

        DBHelper helper = new DBHelper(this);
        helper.DeleteParentsNotifications();

        layoutMessage = findViewById(R.id.layoutMessage);
        recycler_message = findViewById(R.id.recycler_message);
        recycler_message.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recycler_message.setLayoutManager(mLayoutManager);

        getMessages();
    }

    private void getMessages() {
        if (InternetCheck.isConnected(Message.this)) {
            viewDialog = new ViewDialog(Message.this);
            viewDialog.showDialog();
            customAdapter = new CustomAdapter();
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String url = "http://school-portal.example/android_webservices/parents_notice.php";
            JSONObject params = new JSONObject();
            try {
                params.put("school_id", strSchoolId);
                params.put("student_id", strStudentId);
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
                                recycler_message.setVisibility(View.VISIBLE);
                                try {
                                    JSONArray jsonArray = response.getJSONArray("posts");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        InnerMovie innerMovie = new InnerMovie(
                                                object.getString("title"),
                                                object.getString("notice"),
                                                object.getString("date"));
                                        customAdapter.add(innerMovie);
                                    }
                                    recycler_message.setAdapter(customAdapter);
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
        TextView txtNoticeTitle, txtNotice, txtDate;

        MainViewHolder(View v) {
            super(v);
            txtNoticeTitle = v.findViewById(R.id.txtNoticeTitle);
            txtNotice = v.findViewById(R.id.txtNotice);
            txtDate = v.findViewById(R.id.txtDate);
        }
    }

    private class CustomAdapter extends RecyclerView.Adapter<MainViewHolder> {

        List<InnerMovie> cardList = new ArrayList<>();

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_message, viewGroup, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder mainViewHolder, int i) {
            InnerMovie movie = cardList.get(i);
            mainViewHolder.txtNoticeTitle.setText(movie.getTitle());
            mainViewHolder.txtNotice.setText(movie.getNotice());
            mainViewHolder.txtDate.setText(movie.getDate());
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

        private String title, notice, date;

        public InnerMovie(String title, String notice, String date) {
            this.title = title;
            this.notice = notice;
            this.date = date;
        }

        public String getTitle() {
            return title;
        }

        public String getNotice() {
            return notice;
        }

        public String getDate() {
            return date;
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
