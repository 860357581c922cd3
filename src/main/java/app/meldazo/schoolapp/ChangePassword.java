/*
 * Lets a user change a password. The button checks the three fields, then changePassword posts the
 * tag, login id, old and new password as JSON to the change-password service. The tag comes from
 * the launching intent ("student" from Login) and defaults to "student". A reply whose "posts" is
 * "success" shows a toast and closes the screen, and any other reply opens an error dialog that
 * clears both password fields but keeps the login id.
 */
package app.meldazo.schoolapp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.meldazo.schoolapp.Connectivity.InternetCheck;
import app.meldazo.schoolapp.Connectivity.ViewDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener {
    TextView tvTitle;
    EditText edtLoginId, edtOldPassword, edtNewPassword;
    Button btnChangePassword;
    String strTag, strLoginId, strOldPassword, strNewPassword;
    ViewDialog viewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = findViewById(R.id.toolbar_change_password);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Change Password");

        //"student" or "teacher"
        strTag = getIntent().getStringExtra("tag");
        // Any launch without the extra is treated as a student.
        if (strTag == null) {
            strTag = "student";
        }

        edtLoginId = findViewById(R.id.edtLoginId);
        edtOldPassword = findViewById(R.id.edtOldPassword);
        edtNewPassword = findViewById(R.id.edtNewPassword);
        btnChangePassword = findViewById(R.id.btnChangePassword);
        btnChangePassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the first empty field gets an error, checked in the order login id, old password,
        // new password; with all three empty, only the login id is marked.
        switch (view.getId()) {
            case R.id.btnChangePassword:
                strLoginId = edtLoginId.getText().toString();
                strOldPassword = edtOldPassword.getText().toString();
                strNewPassword = edtNewPassword.getText().toString();
                if (strLoginId.equals("")) {
                    edtLoginId.setError("Please Enter Login Id");
                } else if (strOldPassword.equals("")) {
                    edtOldPassword.setError("Please Enter Old Password");
                } else if (strNewPassword.equals("")) {
                    edtNewPassword.setError("Please Enter New Password");
                } else {
                    changePassword();
                }
                break;
        }
    }

    private void changePassword() {
        // When offline, nothing happens: no dialog, no request and no message.
        if (InternetCheck.isConnected(this)) {
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JSONObject params = new JSONObject();
            try {
                params.put("tag", strTag);
                params.put("login_id", strLoginId);
                params.put("old_password", strOldPassword);
                params.put("new_password", strNewPassword);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://school-portal.example/android_webservices/change_password.php", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("SchoolApp", "response::" + response.toString());
                            // The dialog is closed first on every reply, success or not.
                            viewDialog.hideDialog();
                            // optString returns an empty string when "posts" is missing, so such a
                            // reply takes the error path instead of throwing.
                            String posts = response.optString("posts");
                            if (posts.equals("success")) {
                                Toast.makeText(ChangePassword.this, "Password Changed", Toast.LENGTH_SHORT).show();
                                // finish returns to the screen that opened this one.
                                finish();
                            } else {
                                errorAlertDialog();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // A network or HTTP error only closes the dialog; the user sees no message and
                    // the fields are kept.
                    viewDialog.hideDialog();
                }
            });
            // A 10-minute timeout (600000 ms) with no retry, so the change is sent at most once
            // per tap.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            objectRequest.setShouldCache(false);
            requestQueue.add(objectRequest);
        }
    }

    /**
     * Not cancelable, so the user must tap Ok, which empties both password fields for a new try.
     */
    private void errorAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("Please Check login details")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        edtOldPassword.setText("");
                        edtNewPassword.setText("");
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back.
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
