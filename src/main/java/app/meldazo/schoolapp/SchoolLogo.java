/*
 * Shows the logged-in user's school logo and, when the server names one, a topper's photo, name,
 * class and marks. onCreate binds the views, reads the school id from the local DBHelper user
 * record and calls getDetails. getDetails posts that id as JSON through Volley while a ViewDialog
 * spinner is shown. The response listener fills the string fields, loads both images with Glide
 * and sets the texts. Both listeners hide the spinner, except when the response listener returns
 * early because the activity is already destroyed. Tapping layoutHome replaces the whole task with
 * Home.
 */
package app.meldazo.schoolapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolLogo extends AppCompatActivity implements View.OnClickListener{

    LinearLayout layoutHome;

    RelativeLayout layoutDisplay;

    ImageView schoolImage,imgTopper;

    TextView txtTopper,txtClass,txtMarks,txtTopperName;

    /**
     * These are filled only by the response listener. Until then each is null, and they stay null
     * after an "already_registered" reply.
     */
    String strSchoolId,strSchoolLogo,strStudentName,strClass,strDivision,strResult,strStudentLogo;

    ViewDialog viewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_logo);

        layoutDisplay = findViewById(R.id.layoutDisplay);

        schoolImage = findViewById(R.id.schoolImage);
        imgTopper = findViewById(R.id.imgTopper);

        layoutHome = findViewById(R.id.layoutHome);
        txtTopperName = findViewById(R.id.txtTopperName);

        txtTopper = findViewById(R.id.txtTopper);
        txtClass = findViewById(R.id.txtClass);
        txtMarks = findViewById(R.id.txtMarks);

        layoutHome.setOnClickListener(this);

        strSchoolId= new DBHelper(SchoolLogo.this).getUserDetails().get("school_id");

        getDetails();

    }

    private void getDetails() {

        // Without a connection nothing is requested and no dialog appears, so the screen stays as
        // the layout inflated it.
        if(InternetCheck.isConnected(SchoolLogo.this)){

            viewDialog = new ViewDialog(SchoolLogo.this);
            viewDialog.showDialog();

            RequestQueue queue = Volley.newRequestQueue(SchoolLogo.this);

            JSONObject studentsData = new JSONObject();

            try{

                studentsData.put("school_id",strSchoolId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest schoolDataRequest = new JsonObjectRequest(Request.Method.POST, "https://school-portal.example/android_webservices/school_logo_topper.php", studentsData, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    Log.d("tushar","response::"+response.toString());

                    try {
                        // getString also accepts an object value and returns its JSON text. For a
                        // normal reply the comparison therefore fails, and the else branch reads
                        // posts as an object.
                        String strPost = response.getString("posts");

                        if(strPost.equals("already_registered")){

                            viewDialog.hideDialog();

                            layoutDisplay.setVisibility(View.GONE);

                        }else{

                            layoutDisplay.setVisibility(View.VISIBLE);

                            JSONObject object = response.getJSONObject("posts");

                            // Each getString throws JSONException if its key is absent, which
                            // jumps to the catch below and skips the image loads and texts. A JSON
                            // null comes back as the text "null".
                            strSchoolLogo = object.getString("school_photo");
                            strStudentName = object.getString("student_name");
                            strStudentLogo = object.getString("profile_pic");
                            strClass = object.getString("class");
                            strDivision = object.getString("division");
                            strResult = object.getString("result");

                        }

                        // a tap on home may have closed the screen before the answer came
                        if (isDestroyed()) {
                            return;
                        }

                        // Glide.with rejects a destroyed activity, which is why the check above
                        // comes first. Image paths from the server are relative and are appended
                        // to the site root; app_logo is shown if a load fails.
                        Glide.with(SchoolLogo.this)
                                .load("https://school-portal.example/"+strStudentLogo)
                                .error(R.drawable.app_logo)
                                .into(imgTopper);

                        Glide.with(SchoolLogo.this)
                                .load("https://school-portal.example/"+strSchoolLogo)
                                .error(R.drawable.app_logo)
                                .into(schoolImage);

                        // The null check covers the already_registered branch, where no name was
                        // read. The "null" check covers a JSON null: {"student_name": null} gives
                        // "null" and hides the topper block.
                        if(strStudentName == null || strStudentName.equals("null")){

                            txtTopper.setVisibility(View.GONE);

                        }else{

                            txtTopper.setVisibility(View.VISIBLE);

                            txtTopperName.setText(strStudentName);
                            // For example, class "5" and division "A" show as "Class 5 A".
                            txtClass.setText("Class "+strClass+" "+strDivision);
                            txtMarks.setText("Marks "+strResult);

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();

                        viewDialog.hideDialog();
                    }

                    viewDialog.hideDialog();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();

                    viewDialog.hideDialog();

                }
            });

            // 600000 ms is a ten-minute timeout, and 0 retries means the request is never sent
            // twice. With caching off, every launch fetches fresh data.
            schoolDataRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            schoolDataRequest.setShouldCache(false);

            queue.add(schoolDataRequest);

        }
    }

    @Override
    public void onClick(View v) {

        // CLEAR_TASK together with NEW_TASK drops every activity in the task, so Back from Home
        // cannot return here; finish() ends this one too.
        Intent intent = new Intent(SchoolLogo.this,Home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

    }

}
