/*
 * Shows one student's attendance for a chosen month as a three-column grid of day cards. On
 * opening it calls DeleteAttendanceNotifications on DBHelper and reads the school, student and
 * class ids from the stored user details. Nothing loads until a month is picked: choosing an entry
 * in the popup anchored to the month field writes the month name into that field and calls
 * getAttendance. That method posts the ids and month and rebuilds the grid from the "posts" array
 * of the reply. Each card is coloured by its attendance code, "P" in one colour and every other
 * code in red.
 */
package app.meldazo.schoolapp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attendance extends AppCompatActivity {
    TextView tvTitle;
    EditText edtMonth;
    RecyclerView recycler_attendance;
    RelativeLayout layoutAttendance;
    LinearLayoutManager mLayoutManager;
    GridLayoutManager gridLayoutManager;
    /**
     * The three ids come from the stored user details and are sent unchanged with every request;
     * strMonth holds the month name last picked from the popup.
     */
    String strSchoolId, strMonth, strStudentId, strClassId;
    CustomAdapter customAdapter;
    ViewDialog viewDialog;
    ListPopupWindow listPopupWindow;
    /**
     * Popup entries; the clicked position indexes this array directly, so this order is both the
     * order shown and the text sent to the server.
     */
    String[] value = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        Toolbar toolbar = findViewById(R.id.toolbar_attendance);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Attendance");

        DBHelper dbHelper = new DBHelper(Attendance.this);

        // Runs on every opening of the screen, before the user details are read or any data is
        // fetched.
        dbHelper.DeleteAttendanceNotifications();

        HashMap<String, String> user = new DBHelper(Attendance.this).getUserDetails();
        strSchoolId = user.get("school_id");
        strStudentId = user.get("student_id");
        strClassId = user.get("class_id");

        edtMonth = findViewById(R.id.edtMonth);
        layoutAttendance = findViewById(R.id.layoutAttendance);
        recycler_attendance = findViewById(R.id.recycler_attendance);
        recycler_attendance.setHasFixedSize(true);
        // Three cards per row, one card per day returned by the server.
        gridLayoutManager = new GridLayoutManager(this, 3);
        recycler_attendance.setLayoutManager(gridLayoutManager);
        // customAdapter is null until the first month has loaded, so the grid starts empty.
        recycler_attendance.setAdapter(customAdapter);

        listPopupWindow = new ListPopupWindow(Attendance.this);
        listPopupWindow.setAdapter(new ArrayAdapter<>(Attendance.this, R.layout.list_item, value));
        listPopupWindow.setAnchorView(edtMonth);
        listPopupWindow.setWidth(ListPopupWindow.MATCH_PARENT);
        listPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        // Modal, so while open the popup receives all touch and key input instead of the views
        // behind it.
        listPopupWindow.setModal(true);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                edtMonth.setText(value[pos]);
                listPopupWindow.dismiss();
                // The month is read back from the field, so it equals value[pos]; e.g. pos 2 sends
                // "March", a month name rather than a number.
                strMonth = edtMonth.getText().toString();

                getAttendance(strMonth);

            }
        });

        edtMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the field opens the month list; picking from it is the only path that
                // starts a request.
                listPopupWindow.show();
            }
        });


    }

    /**
     * Each call builds a new adapter, so choosing another month replaces the previous month's
     * cards instead of appending to them. When offline no request is made and the grid keeps
     * whatever it last showed.
     */
    private void getAttendance(final String strMonth) {
        if (!InternetCheck.isConnected(Attendance.this)) {


        } else {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            customAdapter = new CustomAdapter(Attendance.this, R.layout.card_attendance_date);
            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject postData = new JSONObject();
            try {
                postData.put("school_id", strSchoolId);
                postData.put("student_id", strStudentId);
                postData.put("class_id", strClassId);
                postData.put("month", strMonth);
                Log.d("SchoolApp", "strMonth::" + strMonth);

            } catch (JSONException e) {

                e.printStackTrace();
            }
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://school-portal.example/android_webservices/attendance.php", postData,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("SchoolApp", "response::" + response.toString());
                            if (response.isNull("posts")) {
                                viewDialog.hideDialog();
                                // A missing or null posts value hides the grid, so cards from a
                                // previously chosen month do not stay on screen.
                                recycler_attendance.setVisibility(View.GONE);
                            } else {
                                viewDialog.hideDialog();
                                recycler_attendance.setVisibility(View.VISIBLE);
                                try {
                                    JSONArray jsonArray = response.getJSONArray("posts");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json_data = jsonArray.getJSONObject(i);
                                        // Each post must carry the string keys date and
                                        // attendance_name; a missing key throws before setAdapter,
                                        // so the grid keeps its previous adapter for that reply.
                                        Attendance.CardItem cardItem = new Attendance.CardItem(
                                                json_data.getString("date"),
                                                json_data.getString("attendance_name")


                                        );
                                        customAdapter.add(cardItem);
                                    }
                                    recycler_attendance.setAdapter(customAdapter);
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
            // A single attempt with a 600000 ms socket timeout; if no reply arrives in that time
            // Volley calls the error listener, which closes the dialog.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsObjRequest.setRetryPolicy(policy);
            jsObjRequest.setShouldCache(false);
            queue.add(jsObjRequest);
        }
    }

    private class MainViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate, txtPresent;
        LinearLayout layoutOne;

        MainViewHolder(View view) {
            super(view);
            txtDate = view.findViewById(R.id.txtDate);
            txtPresent = view.findViewById(R.id.txtPresent);
            layoutOne = view.findViewById(R.id.layoutOne);


        }
    }

    /**
     * Cards are appended through add in the order of the posts array, all before the adapter is
     * attached, so the grid needs no change notification.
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_attendance_date, parent, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MainViewHolder holder, int position) {
            final CardItem m = cardList.get(position);
            // Only the exact code "P" gets the discount colour; any other value, including a
            // lowercase "p", is shown in red.
            if (m.getAttendance_name().equals("P")) {
                holder.layoutOne.setBackgroundColor(getResources().getColor(R.color.discount));

            } else {

                holder.layoutOne.setBackgroundColor(getResources().getColor(R.color.red));
            }

            holder.txtDate.setText(m.getDate());
            holder.txtPresent.setText(m.getAttendance_name());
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
     * One day's date text and attendance code, kept exactly as the server sent them.
     */
    private class CardItem {
        private String date, attendance_name;

        public CardItem(String date, String attendance_name) {
            this.date = date;
            this.attendance_name = attendance_name;
        }

        public String getDate() {
            return date;
        }

        public String getAttendance_name() {
            return attendance_name;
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
