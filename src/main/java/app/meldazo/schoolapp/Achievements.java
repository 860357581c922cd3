/*
 * Shows the school's achievements as a vertical list of cards. onCreate reads the school id from
 * the locally stored user details and starts one POST to the achievements service. The response
 * handler turns each element of the "posts" array into a CardItem, adds it to a fresh
 * CustomAdapter and only then attaches that adapter to the RecyclerView. Each card's image is
 * loaded by Glide from a path relative to the portal host. A loading dialog is shown before the
 * request and hidden on every response and error path.
 */
package app.meldazo.schoolapp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Achievements extends AppCompatActivity {
    TextView tvTitle;
    RecyclerView recycler_achievement;
    RelativeLayout layoutAchievement;
    LinearLayoutManager mLayoutManager;
    /**
     * Read from the stored user details in onCreate and sent as the only field of the request
     * body; if the stored map has no school_id this is null, and JSONObject.put then leaves the
     * key out of the body.
     */
    String strSchoolId;
    CustomAdapter customAdapter;
    ViewDialog viewDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);
        Toolbar toolbar = findViewById(R.id.toolbar_achievement);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed as the action bar
        // just above; the up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("School Achievement");

        HashMap<String, String> user = new DBHelper(Achievements.this).getUserDetails();

        strSchoolId = user.get("school_id");

        layoutAchievement=findViewById(R.id.layoutAchievement);
        recycler_achievement=findViewById(R.id.recycler_achievement);
        recycler_achievement.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recycler_achievement.setLayoutManager(mLayoutManager);
        // customAdapter is still null at this point, so the list starts without an adapter; the
        // real adapter is attached only after a response has been parsed.
        recycler_achievement.setAdapter(customAdapter);
        getSchoolAchievement();


    }

    /**
     * Posts the school id to the achievements service and fills the list from the reply. When the
     * device is offline no request is made and the list stays empty. A new adapter is created on
     * each call, so rows from an earlier call are not carried over.
     */
    private void getSchoolAchievement(){

        if (!InternetCheck.isConnected(Achievements.this)) {


        } else {
            viewDialog=new ViewDialog(this);
            viewDialog.showDialog();
            customAdapter = new CustomAdapter(Achievements.this, R.layout.card_achievement);
            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject postData = new JSONObject();
            try {
                postData.put("school_id", strSchoolId);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://school-portal.example/android_webservices/school_achievements.php", postData,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("SchoolApp", "response::" + response.toString());
                            // isNull is true both when the key is absent and when it holds JSON
                            // null, so either form of an empty reply just closes the dialog and
                            // leaves the list unchanged.
                            if (response.isNull("posts")) {
                                viewDialog.hideDialog();
                            } else {
                                viewDialog.hideDialog();
                                recycler_achievement.setVisibility(View.VISIBLE);
                                try {
                                    JSONArray jsonArray = response.getJSONArray("posts");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json_data = jsonArray.getJSONObject(i);
                                        // Each post needs all three string keys; getString throws
                                        // if one is missing, which jumps to the catch before
                                        // setAdapter, so no row from that reply is shown even if
                                        // earlier posts parsed.
                                        Achievements.CardItem cardItem = new Achievements.CardItem(
                                                json_data.getString("achievement_name"),
                                                json_data.getString("image"),
                                                json_data.getString("description")

                                        );
                                        customAdapter.add(cardItem);
                                    }
                                    recycler_achievement.setAdapter(customAdapter);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    viewDialog.hideDialog();
                                }
                                viewDialog.hideDialog();

                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            viewDialog.hideDialog();
                        }

                    });
            int socketTimeout = 600000;// 10 minutes, no retries
            // DefaultRetryPolicy takes the timeout in milliseconds, the retry count and a backoff
            // multiplier; with zero retries the multiplier never applies and a timeout goes
            // straight to the error listener.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsObjRequest.setRetryPolicy(policy);
            jsObjRequest.setShouldCache(false);
            queue.add(jsObjRequest);
        }
    }


    private class MainViewHolder extends RecyclerView.ViewHolder {
        ImageView imgAchievement;
        TextView txtAchievementName, txtDesc;

        MainViewHolder(View view) {
            super(view);
            imgAchievement = view.findViewById(R.id.imgAchievement);
            txtAchievementName = view.findViewById(R.id.txtAchievementName);
            txtDesc = view.findViewById(R.id.txtDesc);

        }
    }

    /**
     * Holds the cards in the order of the server's posts array; all rows are added before the
     * adapter is attached, so no change notification is needed.
     */
    private class CustomAdapter extends RecyclerView.Adapter<MainViewHolder> {
        List<CardItem> cardList = new ArrayList<>();
        int cardLayout;
        Context context;

        CustomAdapter(FragmentActivity avtivity, int cardLayout) {
            this.context = avtivity;
            this.cardLayout = cardLayout;
        }

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_achievement, parent, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MainViewHolder holder, int position) {
            final CardItem m = cardList.get(position);
            final String STRING_URL = "https://school-portal.example/" + m.getImage();
            Glide.with(Achievements.this).load(STRING_URL).error(R.drawable.app_logo).into(holder.imgAchievement);
            holder.txtAchievementName.setText(m.getAchievement_name());
            holder.txtDesc.setText(m.getDescription());
        }

        @Override
        public int getItemCount() {
            return cardList.size();
        }

        public void add(CardItem cardItem) {
            cardList.add(cardItem);
        }

    }

    /**
     * One post's name, image path and description, stored exactly as received and never changed
     * afterwards.
     */
    private class CardItem {
        private String achievement_name,image,description;
        public CardItem(String achievement_name,String image,     String description){
            this.achievement_name=achievement_name;
            this.image=image;
            this.description=description;
        }
        public String getAchievement_name(){
            return achievement_name;
        }

        public String getImage(){
            return image;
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
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
