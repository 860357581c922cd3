/*
 * Lists the buses of the driver's school and sends the driver on to route selection, while
 * checking location access each time the screen comes forward. onCreate reads the driver record
 * from DBHelper, wires the RecyclerView and calls getBusNumbers, which posts the school id and
 * fills a fresh CustomAdapter with CardItem entries from the "posts" array. When online, onResume
 * tests GPSTracker, and on API 23 and above it goes through methodAgainCall to request
 * fine-location permission at run time. The answer comes back in onRequestPermissionsResult, and
 * each granted path ends in getLocation, which reads and logs the fix. Tapping any bus opens
 * BusRoutes.
 */
package app.meldazo.schoolapp.DriverPane;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.Connectivity.GPSTracker;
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

public class DriverHome extends AppCompatActivity {
    TextView tvTitle;
    RelativeLayout layoutDriverHome;
    RecyclerView recycler_driver;
    LinearLayoutManager mLayoutManager;
    CustomAdapter customAdapter;

    /**
     * Taken from the local driver record; only strSchoolId goes into the request.
     */
    String strDriverId,strSchoolId,strDriverName,strDriverContact;
    ViewDialog viewDialog;

    GPSTracker gps;
    /**
     * The last fix read by getLocation; both stay 0.0 until a fix is taken.
     */
    public double latitude,longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_home);
        Toolbar toolbar = findViewById(R.id.toolbar_driver_home);
        setSupportActionBar(toolbar);

        tvTitle=findViewById(R.id.txtTitle);
        tvTitle.setText("Driver");

        DBHelper mydb = new DBHelper(this);
        HashMap<String, String> getLoginDetails=mydb.getDriverDetails();
        strDriverId=getLoginDetails.get("driver_id");
        strSchoolId=getLoginDetails.get("school_id");
        strDriverName=getLoginDetails.get("driver_name");
        strDriverContact=getLoginDetails.get("driver_contact");

        layoutDriverHome=findViewById(R.id.layoutDriverHome);
        recycler_driver =findViewById(R.id.recycler_driver);
        recycler_driver.setHasFixedSize(true);
        mLayoutManager =new LinearLayoutManager(this);
        recycler_driver.setLayoutManager(mLayoutManager);
        // customAdapter is null here; the response to getBusNumbers attaches the filled adapter
        // later.
        recycler_driver.setAdapter(customAdapter);

        getBusNumbers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(InternetCheck.isConnected(this)) {
            gps = new GPSTracker(this);
            int currentapiVersion = Build.VERSION.SDK_INT;
            // Same as SDK_INT >= 23. From that level fine location must be granted at run time,
            // while older versions grant it at install, so getLocation is called directly.
            if (currentapiVersion == 23 || currentapiVersion > 23) {
                if (gps.canGetLocation()) {
                    methodAgainCall();
                } else {
                    // If location is off or unavailable, GPSTracker shows its prompt to open
                    // settings instead of reading a fix.
                    gps.showSettingsAlert();
                }

            } else {
                if (gps.canGetLocation()) {
                    getLocation();
                } else {
                    gps.showSettingsAlert();
                }
            }
        }
    }

    /**
     * Builds a new GPSTracker and asks again whether location can be read before touching
     * permissions; if it can't, nothing further happens.
     */
    private void methodAgainCall() {
        gps = new GPSTracker(this);
        if (gps.canGetLocation()) {
            int hasLocationPermission;
            hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous: the answer arrives in onRequestPermissionsResult
                // under the same code 123, which is what links the two methods.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
            } else {
                getLocation();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123: {
                // An empty grantResults means the request was interrupted, so it is treated as
                // denied, the same as an explicit refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else {
                    Toast.makeText(this, "Location Permission Denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Creates its own GPSTracker each time and stores the coordinates in the public fields; any
     * exception is printed and swallowed, leaving the previous fix in place.
     */
    private void getLocation() {
        if(InternetCheck.isConnected(this)) {
            try {
                gps = new GPSTracker(this);
                if (gps.canGetLocation()) {
                    latitude = gps.getLatitude();
                    longitude = gps.getLongitude();

                    String strLat = String.valueOf(latitude);
                    String strLong = String.valueOf(longitude);

                    Log.d("devtag", "latitude splash::" + strLat);
                    Log.d("devtag", "longitude splash::" + strLong);

                } else {
                    gps.showSettingsAlert();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void goToNextActivity() {
        getBusNumbers();
    }

    /**
     * Requires a connection; otherwise nothing is shown. The adapter is replaced before each
     * request, so a repeated call starts from an empty list.
     */
    private void getBusNumbers() {
        if (InternetCheck.isConnected(this)) {
            viewDialog =new ViewDialog(this);
            viewDialog.showDialog();

            customAdapter = new CustomAdapter(this, R.layout.card_bus_number);
            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject jsonBody = new JSONObject();
            try {
                // A null school id removes the key rather than throwing, so the request would go
                // out with an empty body.
                jsonBody.put("school_id", strSchoolId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest postRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://schoolserver.example/android_webservices/get_bus_numbers.php",
                    jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("devtag","response::"+response.toString());
                            // When the reply has no "posts", only the dialog closes and the list
                            // is not made visible.
                            if(response.isNull("posts")){
                                viewDialog.hideDialog();
                            }else{
                                viewDialog.hideDialog();
                                recycler_driver.setVisibility(View.VISIBLE);
                                try {
                                    // Every entry needs bus_id, bus_name and bus_number; for
                                    // example, two entries give two cards in the server's order.
                                    JSONArray jsonArray = response.getJSONArray("posts");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        CardItem cardItem = new CardItem(jsonObject.getString("bus_id"),
                                                jsonObject.getString("bus_name"),
                                                jsonObject.getString("bus_number"));

                                        customAdapter.add(cardItem);
                                    }
                                    // Reached only if every entry parsed; one bad entry throws to
                                    // the catch, and the list keeps whatever adapter it had.
                                    recycler_driver.setAdapter(customAdapter);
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

            // Ten-minute (600000 ms) timeout with no retries and the default backoff; a failure
            // reaches the error listener once, and that listener only closes the dialog.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    600000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            postRequest.setShouldCache(false);

            queue.add(postRequest);
        }
    }

    /**
     * Views of one card_bus_number row; busNumber is the container that receives taps.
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
     * One bus from the server; the adapter shows its name and number.
     */
    private class CardItem {

        String bus_id, bus_name,bus_number;

        public CardItem(String bus_id, String bus_name,String bus_number) {
            this.bus_id=bus_id;
            this.bus_name=bus_name;
            this.bus_number=bus_number;
        }

        public String getBus_id() {
            return bus_id;
        }

        public String getBus_name() {
            return bus_name;
        }

        public String getBus_number() {
            return bus_number;
        }
    }

    /**
     * List-backed adapter that add fills before it is attached, which is why no change
     * notifications are needed.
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
            // Here txtBusNumber gets the bus number and txtBusName gets the bus name, whereas
            // BusRoutes puts route data in the same views.
            holder.txtBusNumber.setText(cardItem.getBus_number());
            holder.txtBusName.setText(cardItem.getBus_name());

            holder.busNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No bus id is passed on; BusRoutes loads the routes of the driver's school
                    // with its own request, so every bus leads to the same list.
                    Intent i = new Intent(DriverHome.this, BusRoutes.class);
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
}
