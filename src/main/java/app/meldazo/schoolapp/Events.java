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

public class Events extends AppCompatActivity {

    RelativeLayout layoutEvents;
    RecyclerView recycler_events;
    LinearLayoutManager mLayoutManager;
    CustomAdapter customAdapter;
    TextView tvTitle;
    String strSchoolId;
    ViewDialog viewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        Toolbar toolbar = findViewById(R.id.toolbar_events);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Events");

        HashMap<String, String> user = new DBHelper(this).getUserDetails();
        strSchoolId = user.get("school_id");

        DBHelper helper = new DBHelper(this);
        helper.DeleteEventsNotifications();

        layoutEvents = findViewById(R.id.layoutEvents);
        recycler_events = findViewById(R.id.recycler_events);
        recycler_events.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recycler_events.setLayoutManager(mLayoutManager);

        getEvents();
    }

    private void getEvents() {
        if (InternetCheck.isConnected(Events.this)) {
            viewDialog = new ViewDialog(Events.this);
            viewDialog.showDialog();
            customAdapter = new CustomAdapter();
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String url = "http://school-portal.example/android_webservices/school_events.php";
            JSONObject params = new JSONObject();
            try {
                params.put("school_id", strSchoolId);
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
                                recycler_events.setVisibility(View.VISIBLE);
                                try {
                                    JSONArray jsonArray = response.getJSONArray("posts");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        InnerMovie innerMovie = new InnerMovie(
                                                object.getString("event_name"),
                                                object.getString("event_date"),
                                                object.getString("description"));
                                        customAdapter.add(innerMovie);
                                    }
                                    recycler_events.setAdapter(customAdapter);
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
        TextView txtEventName, txtEventDate, txtDescription;

        MainViewHolder(View v) {
            super(v);
            txtEventName = v.findViewById(R.id.txtEventName);
            txtEventDate = v.findViewById(R.id.txtEventDate);
            txtDescription = v.findViewById(R.id.txtDescription);
        }
    }

    private class CustomAdapter extends RecyclerView.Adapter<MainViewHolder> {

        List<InnerMovie> cardList = new ArrayList<>();

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_event, viewGroup, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder mainViewHolder, int i) {
            InnerMovie movie = cardList.get(i);
            mainViewHolder.txtEventName.setText(movie.getEvent_name());
            mainViewHolder.txtEventDate.setText(movie.getEvent_date());
            mainViewHolder.txtDescription.setText(movie.getDescription());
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

        private String event_name, event_date, description;

        public InnerMovie(String event_name, String event_date, String description) {
            this.event_name = event_name;
            this.event_date = event_date;
            this.description = description;
        }

        public String getEvent_name() {
            return event_name;
        }

        public String getEvent_date() {
            return event_date;
        }

        public String getDescription() {
            return description;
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
