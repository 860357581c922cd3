/*
 * Shows the routes of the logged-in driver's school as a tappable list and opens StopTracking for
 * the chosen route. onCreate reads the driver's ids from the local DBHelper store, wires the
 * RecyclerView and calls getRoutes. getRoutes posts the school id and, on reply, builds a fresh
 * CustomAdapter of CardItem entries from the "posts" array. MainViewHolder binds each card's route
 * name and stops, and a tap on a card passes that route's route_id on as an Intent extra. The
 * progress dialog that getRoutes opens is hidden on every reply and error path.
 */
package app.meldazo.schoolapp.DriverPane;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class BusRoutes extends AppCompatActivity {
    RelativeLayout layoutEvent;
    ViewDialog viewDialog;
    TextView tvTitle;
    RecyclerView recycler_bus_route;
    LinearLayoutManager mLayoutManager;
    CustomAdapter customAdapter;

    /**
     * Filled from the local driver record in onCreate; only strSchoolId is sent to the server
     * here.
     */
    String strDriverId,strSchoolId,strDriverName,strDriverContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_routes);
        Toolbar toolbar = findViewById(R.id.toolbar_bus_route);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvTitle=findViewById(R.id.txtTitle);
        tvTitle.setText("Select Route");

        // Each value is looked up by key in the map from getDriverDetails, so a key missing from
        // that map leaves the matching field null.
        DBHelper mydb = new DBHelper(this);
        HashMap<String, String> getLoginDetails=mydb.getDriverDetails();
        strDriverId=getLoginDetails.get("driver_id");
        strSchoolId=getLoginDetails.get("school_id");
        strDriverName=getLoginDetails.get("driver_name");
        strDriverContact=getLoginDetails.get("driver_contact");

        layoutEvent=findViewById(R.id.layoutEvent);
        recycler_bus_route =findViewById(R.id.recycler_bus_route);
        recycler_bus_route.setHasFixedSize(true);
        mLayoutManager =new LinearLayoutManager(this);
        recycler_bus_route.setLayoutManager(mLayoutManager);
        // customAdapter is still null at this point, so the list has no adapter until getRoutes'
        // response attaches the filled one.
        recycler_bus_route.setAdapter(customAdapter);

        getRoutes();
    }

    /**
     * Runs only when InternetCheck reports a connection; otherwise no dialog appears, no request
     * is sent and the list stays empty. The adapter is replaced before each request, so calling
     * this again does not append duplicate cards.
     */
    private void getRoutes() {
        if (InternetCheck.isConnected(this)) {
            viewDialog =new ViewDialog(this);
            viewDialog.showDialog();

            customAdapter = new CustomAdapter(this, R.layout.card_bus_number);
            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject jsonBody = new JSONObject();
            try {
                // org.json drops a key whose value is null, so a missing school id yields an empty
                // body rather than an exception.
                jsonBody.put("school_id", strSchoolId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest postRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://schoolserver.example/android_webservices/get_routes.php",
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("devtag","response::"+response.toString());
                            // A reply without "posts", or with it set to JSON null, only closes
                            // the dialog and leaves the list as it was.
                            if(response.isNull("posts")){
                                viewDialog.hideDialog();
                            }else{
                                viewDialog.hideDialog();
                                recycler_bus_route.setVisibility(View.VISIBLE);
                                try {
                                    // Each array entry must carry route_id, route_name and
                                    // route_stops as strings; for example, a "posts" array of
                                    // three such objects gives three cards in server order.
                                    JSONArray jsonArray = response.getJSONArray("posts");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        CardItem cardItem = new CardItem(jsonObject.getString("route_id"),
                                                jsonObject.getString("route_name"),
                                                jsonObject.getString("route_stops"));

                                        customAdapter.add(cardItem);
                                    }
                                    // Attached only after the loop, so a JSONException on any
                                    // entry skips this line and the partly filled adapter is never
                                    // shown.
                                    recycler_bus_route.setAdapter(customAdapter);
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
                    }
            );

            // Volley's arguments here are a 600000 ms (ten-minute) initial timeout, zero retries
            // and the default backoff multiplier, so a failed or slow request reaches the error
            // listener once.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    600000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching is off so each visit to the screen asks the server for the current route
            // list.
            postRequest.setShouldCache(false);

            queue.add(postRequest);
        }
    }

    /**
     * Holds the three views of one card_bus_number row; busNumber is the row container that takes
     * the tap.
     */
    private class MainViewHolder extends RecyclerView.ViewHolder {
        TextView txtBusNumber, txtBusName;
        LinearLayout busNumber;

        MainViewHolder(View v) {
            super(v);
            txtBusNumber = v.findViewById(R.id.txtBusNumber);
            txtBusName = v.findViewById(R.id.txtBusName);
            busNumber = v.findViewById(R.id.busNumber);
        }
    }

    /**
     * One route as read from the server; its getters feed onBindViewHolder and the click intent.
     */
    private class CardItem {

        String route_id, route_name,route_stops;

        public CardItem(String route_id, String route_name,String routeStops) {
            this.route_id=route_id;
            this.route_name=route_name;
            this.route_stops=routeStops;
        }

        public String getRoute_id() {
            return route_id;
        }

        public void setRoute_id(String route_id) {
            this.route_id = route_id;
        }

        public String getRoute_name() {
            return route_name;
        }

        public void setRoute_name(String route_name) {
            this.route_name = route_name;
        }

        public String getRoute_stops() {
            return route_stops;
        }

        public void setRoute_stops(String route_stops) {
            this.route_stops = route_stops;
        }

    }

    /**
     * Backed by a plain list that add fills before the adapter is attached; no change
     * notifications are sent, so items have to be added before setAdapter.
     */
    private class CustomAdapter extends RecyclerView.Adapter<MainViewHolder> {

        int cardLayout;
        List<CardItem> cardList;
        Context context;

        CustomAdapter(FragmentActivity context, int cardLayout) {
            cardList = new ArrayList<>();
            this.context = context;
            this.cardLayout = cardLayout;
        }

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_bus_number, parent, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
            final CardItem cardItem = cardList.get(position);
            holder.txtBusNumber.setText(cardItem.getRoute_name());
            holder.txtBusName.setText(cardItem.getRoute_stops());

            // A new listener is set on each bind, so a recycled holder always opens the route now
            // bound to it; cardItem is final so the listener can capture it.
            holder.busNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("devtag","in cick::");

                    Intent i = new Intent(BusRoutes.this, StopTracking.class);
                    // StopTracking reads the chosen route from this "route_id" extra.
                    i.putExtra("route_id", cardItem.getRoute_id());
                    startActivity(i);
                }
            });

        }

        @Override
        public int getItemCount() {
            return cardList.size();
        }

        public void add(CardItem cardItem) {
            cardList.add(cardItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
