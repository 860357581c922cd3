/*
 * Shows a list of cards fetched from a school web service, shared by several screens that differ
 * only in the values passed to the constructor. onCreate reads the stored user's school_id, plus a
 * second detail when idKey is set, then has the subclass clear its notifications, sets up the
 * RecyclerView and calls getCards. getCards posts those ids as JSON and turns each entry of the
 * response's "posts" array into one String[], read with keys in order. CustomAdapter then binds
 * element k of each array to the text view cardViewIds[k], so the two arrays are paired by
 * position.
 */
package app.meldazo.schoolapp;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * A parent's list screen (Home Work, Exams, Events, Library, Message): posts the school's id, and the
 * student's or class's id where the service takes one, to its web service and shows each of the
 * answer's "posts" as a card, the given keys in the given text views.
 */
public abstract class CardListActivity extends AppCompatActivity {

    /**
     * Resource ids supplied by the subclass: the screen layout, its toolbar, its RecyclerView and
     * the layout inflated for each card.
     */
    private final int layoutId, toolbarId, recyclerId, cardLayoutId;
    private final String title, url, idKey;
    /**
     * JSON field names read from each post; keys[k] fills the text view cardViewIds[k], so
     * cardViewIds needs at least as many entries as keys.
     */
    private final String[] keys;
    private final int[] cardViewIds;

    RecyclerView recyclerView;
    LinearLayoutManager mLayoutManager;
    CustomAdapter customAdapter;
    TextView tvTitle;
    /**
     * strId is only read and posted when idKey is non-null; otherwise it stays null.
     */
    String strSchoolId, strId;
    ViewDialog viewDialog;

    /** idKey: the user's detail posted beside school_id under its own name, or null for none. */
    CardListActivity(int layoutId, int toolbarId, int recyclerId, String title, String url, String idKey,
                     int cardLayoutId, String[] keys, int[] cardViewIds) {
        this.layoutId = layoutId;
        this.toolbarId = toolbarId;
        this.recyclerId = recyclerId;
        this.title = title;
        this.url = url;
        this.idKey = idKey;
        this.cardLayoutId = cardLayoutId;
        this.keys = keys;
        this.cardViewIds = cardViewIds;
    }

    /** Clears this screen's notifications. */
    abstract void deleteNotifications(DBHelper helper);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        Toolbar toolbar = findViewById(toolbarId);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText(title);

        // Both ids are read once here and reused by getCards; a missing entry in the stored
        // details gives null.
        HashMap<String, String> user = new DBHelper(this).getUserDetails();
        strSchoolId = user.get("school_id");
        if (idKey != null) {
            strId = user.get(idKey);
        }

        DBHelper helper = new DBHelper(this);
        // Runs before the fetch, so opening the screen clears its notifications even when offline
        // or when the request fails.
        deleteNotifications(helper);

        recyclerView = findViewById(recyclerId);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // The list is loaded once per onCreate and is not refreshed while the activity stays open.
        getCards();
    }

    /**
     * Does nothing when offline: no dialog, no request and no message, so the list stays empty.
     * Otherwise it shows the blocking loading dialog and sends one POST whose callbacks Volley
     * runs on the main thread.
     */
    private void getCards() {
        if (InternetCheck.isConnected(CardListActivity.this)) {
            viewDialog = new ViewDialog(CardListActivity.this);
            viewDialog.showDialog();
            // A new adapter for each fetch; it is attached to the RecyclerView only after every
            // post has been read.
            customAdapter = new CustomAdapter();
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JSONObject params = new JSONObject();
            try {
                params.put("school_id", strSchoolId);
                if (idKey != null) {
                    params.put(idKey, strId);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("SchoolApp", "response::" + response.toString());
                            // A null or missing "posts" only closes the dialog and leaves no
                            // adapter set, which is how an empty result appears.
                            if (response.isNull("posts")) {
                                viewDialog.hideDialog();
                            } else {
                                viewDialog.hideDialog();
                                recyclerView.setVisibility(View.VISIBLE);
                                try {
                                    JSONArray jsonArray = response.getJSONArray("posts");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // One array per post with keys.length entries; for example
                                        // Exams reads exam_name, subject_name and exam_date into
                                        // card[0], card[1] and card[2].
                                        String[] card = new String[keys.length];
                                        for (int k = 0; k < keys.length; k++) {
                                            // getString throws when a post lacks a key, which
                                            // skips setAdapter below, so none of the posts read so
                                            // far are shown.
                                            card[k] = object.getString(keys[k]);
                                        }
                                        customAdapter.add(card);
                                    }
                                    recyclerView.setAdapter(customAdapter);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    viewDialog.hideDialog();
                                }
                                // hideDialog checks isShowing, so the repeated calls on these
                                // paths have no further effect.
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
            // Timeout of 600000 ms, which is 10 minutes, with 0 retries: the request is sent once
            // and the dialog can stay up for that long.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // No caching, so each opening of the screen fetches fresh posts.
            objectRequest.setShouldCache(false);
            requestQueue.add(objectRequest);
        }
    }

    private class MainViewHolder extends RecyclerView.ViewHolder {
        /**
         * Sized from cardViewIds; findViewById gives null for an id that is not in the card
         * layout.
         */
        TextView[] textViews = new TextView[cardViewIds.length];

        MainViewHolder(View v) {
            super(v);
            for (int k = 0; k < cardViewIds.length; k++) {
                textViews[k] = v.findViewById(cardViewIds[k]);
            }
        }
    }

    private class CustomAdapter extends RecyclerView.Adapter<MainViewHolder> {

        List<String[]> cardList = new ArrayList<>();

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(cardLayoutId, viewGroup, false);
            return new MainViewHolder(view);
        }

        /**
         * Sets one text per entry of the card. card.length equals keys.length, so keys must not
         * outnumber cardViewIds or this indexes past textViews.
         */
        @Override
        public void onBindViewHolder(@NonNull MainViewHolder mainViewHolder, int i) {
            String[] card = cardList.get(i);
            for (int k = 0; k < card.length; k++) {
                mainViewHolder.textViews[k].setText(card[k]);
            }
        }

        @Override
        public int getItemCount() {
            return cardList.size();
        }

        /**
         * Called only while parsing, before the adapter is attached, so no change notification is
         * needed.
         */
        public void add(String[] card) {
            cardList.add(card);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, behaves like the back key.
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
