/*
 * Login screen for parents and drivers, with links to teacher login and password change. Both
 * login buttons share the same validation and sendDataToServer, which posts the login id, password
 * and stored notification token to the parent or driver service. On success, the "posts" object is
 * saved through DBHelper as student or driver details, and the app restarts its task on SchoolLogo
 * or DriverHome. A reply of "already_registered" shows an error dialog instead, and when offline
 * nothing is sent.
 */
package app.meldazo.schoolapp;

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

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.Connectivity.InternetCheck;
import app.meldazo.schoolapp.Connectivity.ViewDialog;
import app.meldazo.schoolapp.DriverPane.DriverHome;
import app.meldazo.schoolapp.TeachersPanel.TeacherLogin;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity implements View.OnClickListener {
    EditText edtUserName, edtPassword;
    TextView txtTeacherLogin, txtChangePass;
    Button btnLogin, btnDriverLogin;
    /**
     * Values read on each login tap and used by sendDataToServer.
     */
    String strUserName, StrPassword;
    ViewDialog viewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edtUserName = findViewById(R.id.edtUserName);
        edtPassword = findViewById(R.id.edtPassword);
        txtTeacherLogin = findViewById(R.id.txtTeacherLogin);
        txtChangePass = findViewById(R.id.txtChangePass);

        btnLogin = findViewById(R.id.btnLogin);
        btnDriverLogin = findViewById(R.id.btnDriverLogin);

        btnLogin.setOnClickListener(this);
        btnDriverLogin.setOnClickListener(this);
        txtTeacherLogin.setOnClickListener(this);
        txtChangePass.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
            // Both buttons share this validation; only the button id decides which service is
            // called and which details are stored.
            case R.id.btnDriverLogin:
                strUserName = edtUserName.getText().toString();
                StrPassword = edtPassword.getText().toString();
                // Only the first empty field gets an error; with both empty, only the user name is
                // marked.
                if (strUserName.equals("")) {
                    edtUserName.setError("Please Enter User Name");
                } else if (StrPassword.equals("")) {
                    edtPassword.setError("Please Enter Password");
                } else {
                    sendDataToServer(view.getId() == R.id.btnDriverLogin);
                }
                break;

            case R.id.txtTeacherLogin:
                startActivity(new Intent(Login.this, TeacherLogin.class));
                break;

            case R.id.txtChangePass:
                Intent intent = new Intent(Login.this, ChangePassword.class);
                // Tags the password change as a student's; ChangePassword treats a missing tag the
                // same way.
                intent.putExtra("tag", "student");
                startActivity(intent);
                break;
        }
    }

    //logs the parent in (student_login.php) or the driver (driver_login.php) with the same fields
    private void sendDataToServer(final boolean isDriver) {

        // When offline, the tap does nothing visible.
        if (InternetCheck.isConnected(this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            RequestQueue srq = Volley.newRequestQueue(this);
            JSONObject jobj = new JSONObject();

            SharedPreferences sharedPreferences = getSharedPreferences("trekkiFireBase", MODE_PRIVATE);
            // The token is read from the "trekkiFireBase" preferences under "regId" and is null
            // when none is stored.
            String currentDeviceToken = sharedPreferences.getString("regId", null);
            Log.d("SchoolApp", "notificationId::" + currentDeviceToken);
            try {
                jobj.put("login_id", strUserName);
                jobj.put("password", StrPassword);
                jobj.put("notification_id", currentDeviceToken);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The driver flag picks the endpoint here, and it picks the stored record and the next
            // screen in the reply handler.
            String url = isDriver ? "https://school-portal.example/android_webservices/driver_login.php"
                    : "https://school-portal.example/android_webservices/student_login.php";
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jobj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("SchoolApp", "response::" + response.toString());
                            try {
                                // "posts" is either the string "already_registered" or an object.
                                // getString coerces an object to its JSON text, so the comparison
                                // fails and the object branch runs.
                                if (response.getString("posts").equals("already_registered")) {
                                    errorAlertDialog();
                                    viewDialog.hideDialog();
                                } else {
                                    viewDialog.hideDialog();
                                    // Any missing field throws JSONException before an insert call
                                    // runs, so nothing is stored, the dialog closes and the user
                                    // stays on this screen.
                                    JSONObject jsonObject1 = response.getJSONObject("posts");
                                    DBHelper dbHelper = new DBHelper(Login.this);
                                    Intent intent;
                                    if (isDriver) {
                                        dbHelper.insertDriverDetails(jsonObject1.getString("driver_id"),
                                                jsonObject1.getString("school_id"), jsonObject1.getString("driver_name"),
                                                jsonObject1.getString("driver_contact"), jsonObject1.getString("driver_image"),
                                                jsonObject1.getString("ride_status"), jsonObject1.getString("school_name"));
                                        intent = new Intent(Login.this, DriverHome.class);
                                    } else {
                                        dbHelper.insertUserDetails(jsonObject1.getString("student_id"),
                                                jsonObject1.getString("school_id"), jsonObject1.getString("student_name"),
                                                jsonObject1.getString("student_dob"), jsonObject1.getString("roll_no"),
                                                jsonObject1.getString("father"), jsonObject1.getString("mother"),
                                                jsonObject1.getString("address"), jsonObject1.getString("contact"),
                                                jsonObject1.getString("email"), jsonObject1.getString("profile_pic"),
                                                jsonObject1.getString("school_name"));
                                        intent = new Intent(Login.this, SchoolLogo.class);
                                    }
                                    Log.d("SchoolApp", "school_id::" + jsonObject1.getString("school_id"));
                                    // Starts a new task and clears the old one, so back from the
                                    // next screen does not return here.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                viewDialog.hideDialog();
                            }
                            // Closing again has no effect, since hideDialog checks isShowing.
                            viewDialog.hideDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // Network or HTTP errors only close the dialog and show no message.
                    viewDialog.hideDialog();
                }
            });
            // 10 * 60 * 1000 = 600000 ms timeout with 0 retries: a single attempt that may wait up
            // to ten minutes.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10 * 60 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonRequest.setShouldCache(false);

            srq.add(jsonRequest);
        }
    }

    /**
     * Not cancelable; Ok clears both fields before dismissing.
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
