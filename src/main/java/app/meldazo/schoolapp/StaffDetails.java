/*
 * Lists the staff of the logged-in user's school. onCreate sets up the toolbar with an up arrow,
 * reads the school id from DBHelper and calls getStaffDetails, which posts that id through Volley
 * under a ViewDialog spinner. Each element of the posts array becomes a CardItem added to a fresh
 * CustomAdapter, which is attached to the RecyclerView once the loop ends. onBindViewHolder then
 * shows each card's photo, name, subject and qualification through MainViewHolder. The up arrow
 * goes through onBackPressed and so closes the screen.
 */
package app.meldazo.schoolapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffDetails extends AppCompatActivity{

    String strSchoolId;

    TextView tvTitle;

    RecyclerView recycler_staff_list;

    RelativeLayout layoutStaffDetails;

    CustomAdapter customAdapter;

    LinearLayoutManager mLayoutManager;

    ViewDialog viewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_details);

        Toolbar toolbar = findViewById(R.id.toolbar_staff_details);

        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Staff Details");

        strSchoolId= new DBHelper(StaffDetails.this).getUserDetails().get("school_id");

        layoutStaffDetails = findViewById(R.id.layoutStaffDetails);

        recycler_staff_list = findViewById(R.id.recycler_staff_list);
        // Fixed size tells RecyclerView that its own bounds don't depend on the item count, so
        // adding rows does not re-measure the list view itself.
        recycler_staff_list.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(StaffDetails.this);
        recycler_staff_list.setLayoutManager(mLayoutManager);
        // customAdapter is still null at this point. The adapter is built in getStaffDetails and
        // attached only after the response is parsed.
        recycler_staff_list.setAdapter(customAdapter);

        getStaffDetails();

    }

    private void getStaffDetails() {

        // With no connection no request is made, and the list keeps the layout's initial state.
        if(InternetCheck.isConnected(StaffDetails.this)){

            viewDialog = new ViewDialog(StaffDetails.this);
            viewDialog.showDialog();

            // A new adapter is made on each call, so results never merge with an earlier list.
            customAdapter = new CustomAdapter(StaffDetails.this, R.layout.card_staff_details);

            RequestQueue queue = Volley.newRequestQueue(StaffDetails.this);

            JSONObject staffData = new JSONObject();

            try{
                staffData.put("school_id",strSchoolId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest schoolDataRequest = new JsonObjectRequest(Request.Method.POST, "https://school-portal.example/android_webservices/staff_details.php", staffData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    // isNull is true both for a missing posts key and for a JSON null such as
                    // {"posts": null}; either way only the spinner is hidden.
                    if(response.isNull("posts")){

                        viewDialog.hideDialog();

                    }else {
                        viewDialog.hideDialog();

                        recycler_staff_list.setVisibility(View.VISIBLE);

                        try {

                            JSONArray array = response.getJSONArray("posts");

                            for(int i=0;i<array.length();i++){

                                JSONObject object = array.getJSONObject(i);

                                // All nine keys must be present. A missing one throws
                                // JSONException, which ends the loop and skips setAdapter below,
                                // so cards added before the failure are never shown.
                                CardItem cardItem = new CardItem(object.getString("teachers_id"), object.getString("teacher_name"), object.getString("subject"), object.getString("designation"), object.getString("contact"), object.getString("email"),
                                        object.getString("dob"), object.getString("qualification"),object.getString("photo"));

                                // add does not notify the RecyclerView. That is enough here only
                                // because every card is added before the adapter is attached.
                                customAdapter.add(cardItem);

                            }

                            // Attaching the filled adapter makes the RecyclerView read
                            // getItemCount and bind the visible rows.
                            recycler_staff_list.setAdapter(customAdapter);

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

            // A 600000 ms (ten-minute) timeout with 0 retries. Caching is off, so each opening
            // fetches the current staff list.
            schoolDataRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            schoolDataRequest.setShouldCache(false);

            queue.add(schoolDataRequest);

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            // setDisplayHomeAsUpEnabled makes the toolbar's up arrow arrive as android.R.id.home.
            // Routing it through onBackPressed closes this screen just as the Back key would.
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

    /**
     * Keeps the four row views, looked up once per inflated card, so binding needs no
     * findViewById.
     */
    private class MainViewHolder extends RecyclerView.ViewHolder {

        ImageView imgStaff;

        TextView txtTeacherName,txtSubject,txtQualification;

        MainViewHolder(View itemView) {
            super(itemView);

            imgStaff = itemView.findViewById(R.id.imgStaff);

            txtTeacherName = itemView.findViewById(R.id.txtTeacherName);
            txtSubject = itemView.findViewById(R.id.txtSubject);
            txtQualification = itemView.findViewById(R.id.txtQualification);

        }
    }

    /**
     * Holds cardList in response order, and RecyclerView position n shows cardList.get(n).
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
        public MainViewHolder onCreateViewHolder(ViewGroup viewGroup, int item) {
            // Inflates card_staff_details with the parent for its layout params but without
            // attaching it, since RecyclerView adds the row itself.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_staff_details, viewGroup, false);
            return new MainViewHolder(itemView);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(MainViewHolder holder, int position) {

            final CardItem cardItem = cardList.get(position);

            // Photo paths are relative to the site root, and no placeholder or error image is set
            // for failed loads.
            Glide.with(StaffDetails.this)
                    .load("https://school-portal.example/"+cardItem.getPhoto())
                    .into(holder.imgStaff);

            // Only name, subject and qualification are shown; the other CardItem fields are kept
            // but not displayed by this adapter.
            holder.txtTeacherName.setText(cardItem.getTeacher_name());
            holder.txtSubject.setText(cardItem.getSubject());
            holder.txtQualification.setText(cardItem.getQualification());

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
     * Holds one staff member's values as strings straight from the JSON, in the constructor's
     * parameter order.
     */
    private class CardItem {

        private String teachers_id;
        private String teacher_name;
        private String subject;
        private String designation;
        private String contact;
        private String email;

        private String dob;
        private String qualification;
        private String photo;

        public CardItem(String teachers_id, String teacher_name, String subject,
                          String designation, String contact, String email,
                          String dob, String qualification,String photo) {


            this.teachers_id = teachers_id;
            this.teacher_name = teacher_name;
            this.subject = subject;
            this.designation = designation;

            this.contact = contact;
            this.email = email;
            this.dob = dob;
            this.qualification = qualification;
            this.photo = photo;

        }

        public String getTeachers_id() {
            return teachers_id;
        }


        public String getTeacher_name() {
            return teacher_name;
        }

        public String getSubject() {
            return subject;
        }

        public String getDesignation() {
            return designation;
        }

        public String getContact() {
            return contact;
        }

        public String getEmail() {
            return email;
        }

        public String getDob() {
            return dob;
        }

        public String getQualification() {
            return qualification;
        }

        public String getPhoto(){
            return photo;
        }
    }

}
