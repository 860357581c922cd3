/*
 * Shows the logged-in student's fee records in a list. onCreate reads the school and student ids
 * from the local DBHelper user record and sets up the toolbar and RecyclerView. It then calls
 * getFees, which posts both ids as JSON through Volley while a ViewDialog spinner is shown. Each
 * entry of the response's "posts" array becomes a CardItem in a new CustomAdapter, and that
 * adapter is attached to the RecyclerView only after the whole array is parsed. MainViewHolder
 * holds each card's text views, while the total fee line sits outside the list and is written from
 * inside the adapter's bind step.
 */
package app.meldazo.schoolapp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class Fees extends AppCompatActivity {
    RelativeLayout layoutFees;

    CustomAdapter customAdapter;
    /**
     * txtTotalFees lives in the activity layout, not in a card, so every bound row writes to this
     * same view.
     */
    TextView tvTitle, txtTotalFees;
    String strSchoolId, strStudentId;
    LinearLayoutManager mLayoutManager;
    ViewDialog viewDialog;
    RecyclerView recycler_fee;

    LinearLayout totalFeeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees);
        setSupportActionBar(findViewById(R.id.toolbar_fee));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Fees");
        DBHelper db = new DBHelper(Fees.this);
        // Reads the ids once here; getFees relies on them being set before it builds the request
        // body.
        HashMap<String, String> user = db.getUserDetails();
        strSchoolId = user.get("school_id");
        strStudentId = user.get("student_id");
        DBHelper dbHelper = new DBHelper(this);
        // Runs on every open of this screen, whether or not the fetch that follows succeeds.
        dbHelper.DeleteFeesNotifications();

        txtTotalFees = findViewById(R.id.txtTotalFees);
        totalFeeLayout = findViewById(R.id.totalFeeLayout);

        layoutFees = findViewById(R.id.layoutFees);
        recycler_fee = findViewById(R.id.recycler_fee);
        recycler_fee.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        recycler_fee.setLayoutManager(mLayoutManager);
        // customAdapter is still null here, so the list is empty until getFees's response attaches
        // the filled adapter at the end of parsing.
        recycler_fee.setAdapter(customAdapter);

        getFees();
    }

    /**
     * Does nothing at all when InternetCheck reports no connection: no spinner, no message, and
     * the list and total keep the state the layout gave them. Each call builds a fresh adapter and
     * request queue, so rows from an earlier call are not carried over.
     */
    private void getFees() {
        if (InternetCheck.isConnected(this)) {
            viewDialog = new ViewDialog(Fees.this);
            viewDialog.showDialog();

            customAdapter = new CustomAdapter(this, R.layout.card_fees);

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("school_id", strSchoolId);
                jsonBody.put("student_id", strStudentId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest insertFees = new JsonObjectRequest(Request.Method.POST,
                    "https://school.example/android_webservices/student_fee.php", jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("devuser", "response::" + response.toString());
                            // isNull is true both when "posts" is absent and when it is JSON null;
                            // either way only the spinner is closed and the list is left as it
                            // was.
                            if (response.isNull("posts")) {
                                viewDialog.hideDialog();
                            } else {
                                viewDialog.hideDialog();
                                // Made visible before parsing, so a parse failure still leaves the
                                // list and total area visible but without an attached adapter.
                                recycler_fee.setVisibility(View.VISIBLE);
                                totalFeeLayout.setVisibility(View.VISIBLE);
                                try {
                                    JSONArray jsonArray = response.getJSONArray("posts");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject objInside = jsonArray.getJSONObject(i);
                                        // getString throws JSONException when a key is missing,
                                        // which ends the loop; rows added before that stay in the
                                        // adapter but are never shown, because the setAdapter call
                                        // below is skipped.
                                        CardItem cardItem = new CardItem(
                                                objInside.getString("class_id"),
                                                objInside.getString("total_fees"),
                                                objInside.getString("paid_fees"),
                                                objInside.getString("pending_fees"),
                                                objInside.getString("date"));
                                        customAdapter.add(cardItem);
                                    }
                                    // Attaching after the loop, rather than notifying an already
                                    // attached adapter, is what makes the rows appear.
                                    recycler_fee.setAdapter(customAdapter);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    viewDialog.hideDialog();
                                }
                                // Also reached after a caught JSONException, so the spinner closes
                                // on every path through this branch.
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
            // 600000 ms is a 10-minute timeout, and 0 retries means a single attempt, with any
            // failure going straight to the error listener.
            insertFees.setRetryPolicy(new DefaultRetryPolicy(
                    600000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Volley neither stores nor reuses a cached response, so each open shows freshly
            // fetched figures.
            insertFees.setShouldCache(false);
            requestQueue.add(insertFees);
        }
    }

    /**
     * Holds one "posts" entry as the raw strings from the response; class_id is kept but not
     * displayed.
     */
    private class CardItem {
        private String class_id;
        private String total_fees;
        private String paid_fees;
        private String pending_fees;
        private String date;
        public CardItem(String class_id, String total_fees, String paid_fees, String pending_fees, String date) {
            this.class_id = class_id;
            this.total_fees = total_fees;
            this.paid_fees = paid_fees;
            this.pending_fees = pending_fees;
            this.date = date;
        }

        public String getClass_id() {
            return class_id;
        }

        public String getTotal_fees() {
            return total_fees;
        }

        public String getPaid_fees() {
            return paid_fees;
        }

        public String getPending_fees() {
            return pending_fees;
        }

        public String getDate() {
            return date;
        }
    }

    /**
     * add only appends to cardList without any notify call, which is why getFees fills the adapter
     * before attaching it.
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
        public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_fees, parent, false);
            return new Fees.MainViewHolder(itemLayout);
        }

        @Override
        public void onBindViewHolder(Fees.MainViewHolder holder, int position) {
            final CardItem cardItem = cardList.get(position);
            // With several rows, the total shows the total_fees of whichever row was bound last;
            // for example, rows showing 5000 and 3000 leave 3000 if the second binds after the
            // first.
            txtTotalFees.setText(cardItem.getTotal_fees());
            holder.txtPaidFee.setText(cardItem.getPaid_fees());
            holder.txtPendingFee.setText(cardItem.getPending_fees());
            holder.txtDate.setText(cardItem.getDate());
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
     * Caches the three per-row text views of card_fees, so binding does no repeated lookups.
     */
    private class MainViewHolder extends RecyclerView.ViewHolder
    {
        TextView txtPaidFee, txtPendingFee, txtDate;
        public MainViewHolder(View view)
        {
            super(view);

            txtPaidFee = view.findViewById(R.id.txtPaidFee);
            txtPendingFee = view.findViewById(R.id.txtPendingFee);
            txtDate = view.findViewById(R.id.txtDate);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar up arrow enabled in onCreate; it is handled like the
        // back key and reported as consumed.
        if (id == android.R.id.home) {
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
