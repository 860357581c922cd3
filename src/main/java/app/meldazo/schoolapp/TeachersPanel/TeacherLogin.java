/*
 * Signs a teacher in against the server, stores the returned profile locally, and restarts the
 * task at the teachers' home screen. The login button checks that both fields are non-empty before
 * sendDataToServer posts the login id, the password and the device's saved notification token. The
 * change-password link opens the shared password screen tagged as "teacher". A "posts" value of
 * "already_registered" is handled as a failed login: a dialog clears both fields. Any other
 * "posts" value is read as the profile object.
 */
package app.meldazo.schoolapp.TeachersPanel;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.meldazo.schoolapp.ChangePassword;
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

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherLogin extends AppCompatActivity implements View.OnClickListener {
    EditText edtUserName, edtPassword;
    TextView txtChangePass;
    Button btnLogin;
    /**
     * Profile fields filled from the login reply and passed in this order to insertTeacherDetails.
     */
    String strUserName, StrPassword,strTeacherId,strSchoolId,strTeacherName,strSubject,strDesignation,strAddress,
            strContact,strEmail,strDob,strJoinDate,strQualification,strPhoto,strSchoolName;
    ViewDialog viewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_login);
        edtUserName = findViewById(R.id.edtUserName);
        edtPassword = findViewById(R.id.edtPassword);
        txtChangePass = findViewById(R.id.txtChangePass);

        btnLogin = findViewById(R.id.btnLogin);
        
        btnLogin.setOnClickListener(this);
        txtChangePass.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                strUserName = edtUserName.getText().toString();
                StrPassword = edtPassword.getText().toString();
                // Only empty strings are rejected, so whitespace passes. The user name is checked
                // first, so at most one field error is shown per click.
                if (strUserName.equals("")) {
                    edtUserName.setError("Please Enter User Name");
                } else if (StrPassword.equals("")) {
                    edtPassword.setError("Please Enter Password");
                } else {
                    sendDataToServer();
                }
                break;

            case R.id.txtChangePass:
                Intent intent = new Intent(TeacherLogin.this, ChangePassword.class);
                // Uses the same "teacher" tag that TeachersHome sends to the password screen.
                intent.putExtra("tag", "teacher");
                startActivity(intent);
                break;
        }
    }

    private void sendDataToServer() {

        // Offline it calls noInternet, whose body is empty, so the click has no visible effect.
        if (InternetCheck.isConnected(this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            RequestQueue srq = Volley.newRequestQueue(this);
            JSONObject jobj = new JSONObject();

            // The token is read from app-private preferences under "regId". If none is stored it
            // is null, and org.json's put with a null value leaves "notification_id" out of the
            // body.
            SharedPreferences sharedPreferences = getSharedPreferences("trekkiFireBase", MODE_PRIVATE);
            String currentDeviceToken = sharedPreferences.getString("regId", null);
            Log.d("SchoolApp", "notificationId::" + currentDeviceToken);
            try {
                jobj.put("login_id", strUserName);
                jobj.put("password", StrPassword);
                jobj.put("notification_id", currentDeviceToken);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://schoolportal.example/android_webservices/teacher_login.php", jobj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("SchoolApp", "response::" + response.toString());
                            try {
                                // A missing "posts" throws and is caught. When "posts" is an
                                // object, getString returns its JSON text, which does not match,
                                // so control reaches the else branch.
                                if (response.getString("posts").equals("already_registered")) {
                                    errorAlertDialog();
                                    viewDialog.hideDialog();
                                }else {
                                    viewDialog.hideDialog();
                                    // Every profile key is required: if any is missing, getString
                                    // throws, nothing is stored and the user stays on this screen.
                                    JSONObject jsonObject1=response.getJSONObject("posts");

                                    strTeacherId = jsonObject1.getString("teachers_id");
                                    strSchoolId = jsonObject1.getString("school_id");
                                    strTeacherName = jsonObject1.getString("teacher_name");
                                    strSubject = jsonObject1.getString("subject");
                                    strDesignation = jsonObject1.getString("designation");
                                    strAddress = jsonObject1.getString("address");
                                    strContact = jsonObject1.getString("contact");
                                    strEmail = jsonObject1.getString("email");
                                    strDob = jsonObject1.getString("dob");
                                    strJoinDate = jsonObject1.getString("join_date");
                                    strQualification = jsonObject1.getString("qualification");
                                    strPhoto = jsonObject1.getString("photo");
                                    strSchoolName = jsonObject1.getString("school_name");

                                    Log.d("SchoolApp", "strSchoolId::" + strSchoolId);
                                    DBHelper dbHelper = new DBHelper(TeacherLogin.this);
                                    // Argument order must match the parameter order of
                                    // insertTeacherDetails, because every value is a String and a
                                    // swap would not be caught at compile time.
                                    dbHelper.insertTeacherDetails(strTeacherId, strSchoolId, strTeacherName, strSubject,
                                            strDesignation, strAddress, strContact, strEmail,
                                            strDob, strJoinDate, strQualification, strPhoto, strSchoolName);
                                    Intent intent = new Intent(TeacherLogin.this, TeachersHome.class);
                                    // NEW_TASK with CLEAR_TASK empties the back stack, so back
                                    // from the home screen cannot return to login; finish also
                                    // ends this activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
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
            // Single attempt with a 600000 ms (ten-minute) timeout, as on the other screens.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10 * 60 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonRequest.setShouldCache(false);

            srq.add(jsonRequest);
        } else {
            noInternet();
        }

    }

    private void noInternet() {

    }

    /**
     * Non-cancelable, so only Ok closes it. Ok also clears both fields so the credentials must be
     * typed again.
     */
    private void errorAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");

        builder.setMessage("Please Check login details")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        edtUserName.setText("");
                        edtPassword.setText("");
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
