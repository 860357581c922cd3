/*
 * Lets a teacher choose a class, then a division, then a PDF file, and upload that file as the
 * syllabus for the chosen class and division. onCreate reads the school id from the local database
 * and starts a Volley POST for class names. Picking a class sends a second request for that
 * class's divisions and subjects, and picking a division shows the send area. The system file
 * chooser supplies a Uri and display name, and the send button checks the selections and then
 * uploads the file with its text fields through Retrofit. Fields carry the selections between
 * these asynchronous callbacks, so the upload depends on the earlier steps having set them.
 */
package app.meldazo.schoolapp.TeachersPanel;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.Connectivity.InternetCheck;
import app.meldazo.schoolapp.Connectivity.ViewDialog;
import app.meldazo.schoolapp.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class SetSyllabus extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout layoutSetSyllabus;
    TextView tvTitle,txtAddFile, txtPdfName;
    LinearLayout sendHomeworkLayout, pdfLayout;
    Spinner spinnerClass, spinnerDiv;
    Button btnSend;
    /**
     * Selections made through the spinners and the file picker; strClassDiv is reset to ""
     * whenever a new class's divisions are loaded.
     */
    String strSchoolId, strClassName, strClassDiv, strSubjectName, displayName;
    ViewDialog viewDialog;
    /**
     * Each spinner list holds a placeholder at index 0, so real entries start at position 1 and
     * the listeners skip position 0.
     */
    ArrayList<String> classData, classDiv, subjectName;
    /**
     * File-system path that FilePath.getPath resolves from the picked Uri; the upload builds its
     * File from it.
     */
    String PdfPathHolder;
    /**
     * Set in onActivityResult and read again when the upload starts.
     */
    Uri uri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_syllabus);

        Toolbar toolbar = findViewById(R.id.toolbar_set_syllabus);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Initialize textview
        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Syllabus");

        DBHelper dbHelper = new DBHelper(this);
        HashMap<String, String> map = dbHelper.getTeacherDetails();
        // The school id is sent with every request on this screen: class list, class details and
        // upload.
        strSchoolId = map.get("school_id_teacher");

        layoutSetSyllabus = findViewById(R.id.layoutSetSyllabus);
        sendHomeworkLayout = findViewById(R.id.sendHomeworkLayout);
        pdfLayout = findViewById(R.id.pdfLayout);

        spinnerClass = findViewById(R.id.spinnerClass);
        spinnerDiv = findViewById(R.id.spinnerDiv);
        txtPdfName = findViewById(R.id.txtPdfName);
        btnSend = findViewById(R.id.btnSend);
        txtAddFile = findViewById(R.id.txtAddFile);

        txtAddFile.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        // The class spinner stays empty until this request answers.
        getClassDetails();

    }

    /**
     * Runs only when InternetCheck reports a connection; otherwise nothing is loaded and no
     * message is shown. It rebuilds classData with its placeholder, posts the school id, appends
     * posts[i].class_data for each entry in the reply, and then binds the class spinner.
     */
    private void getClassDetails() {
        if (InternetCheck.isConnected(SetSyllabus.this)) {

            //dialog for showing loading
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();

            classData = new ArrayList<>();
            // For a reply with two classes A and B the list becomes ["Select Class", A, B], so A
            // is at spinner position 1.
            classData.add(0, "Select Class");

            //Volley
            RequestQueue requestQueue = Volley.newRequestQueue(this);

            //request body with the school id
            JSONObject json = new JSONObject();
            String url = "https://school-server.example/android_webservices/get_class_name.php";

            try {
                json.put("school_id", strSchoolId);
                Log.d("SetSyllabus", "strSchoolId::" + strSchoolId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            //class list request
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    url, json, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("SetSyllabus", "response::" + response.toString());

                    // isNull is true both when "posts" is absent and when it is JSON null; in that
                    // case the spinner is never bound.
                    if (response.isNull("posts")) {
                        viewDialog.hideDialog();
                    } else {
                        viewDialog.hideDialog();
                        try {
                            JSONArray jsonArray = response.getJSONArray("posts");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                classData.add(jsonObject.getString("class_data"));
                            }
                            //set values to spinner
                            setToSpinner();

                        } catch (JSONException e) {
                            // A malformed entry stops the loop before setToSpinner, so the spinner
                            // keeps no adapter.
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
            //for timeout
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            //remove caching
            jsonObjectRequest.setShouldCache(false);

            // A new queue is created on each call; Volley delivers the listeners on the main
            // thread, so they can update views and the dialog directly.
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Binds classData to the class spinner. The listener ignores position 0, which includes the
     * initial selection a spinner reports after an adapter is set. Any other choice stores the
     * class name and loads that class's divisions.
     */
    private void setToSpinner() {
        //set Spinner
        ArrayAdapter<String> classAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, classData);
        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerClass.setAdapter(classAdapter);

        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    strClassName = spinnerClass.getSelectedItem().toString();
                    getClassDetailsDiv(strClassName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Same connectivity guard as the class request. Clearing strClassDiv here stops a division
     * chosen for an earlier class from passing the send check.
     */
    private void getClassDetailsDiv(String strClassName) {
        if (InternetCheck.isConnected(SetSyllabus.this)) {

            //dialog for showing loading
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();

            classDiv = new ArrayList<>();
            subjectName = new ArrayList<>();
            classDiv.add(0, "Select Division");
            subjectName.add(0, "Select Subject");
            // Empty string is the marker the send button tests for "no division chosen".
            strClassDiv = "";

            //Volley
            RequestQueue requestQueue = Volley.newRequestQueue(this);

            //request body with the school id and class
            JSONObject json = new JSONObject();
            String url = "https://school-server.example/android_webservices/class_details.php";

            try {
                json.put("school_id", strSchoolId);
                json.put("class", strClassName);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            //divisions and subjects request
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST,
                    url, json, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        Log.d("SetSyllabus", "response::" + response.toString());
                        // The reply is read by position: element 0 must carry "class_div" and
                        // element 1 must carry "subject". An array shorter than two throws
                        // JSONException, which skips setToSpinnerDiv.
                        JSONObject jsonObject1 = response.getJSONObject(0);
                        JSONObject jsonObject2 = response.getJSONObject(1);

                        // If either key is missing, the lists keep only their placeholders, yet
                        // setToSpinnerDiv below still binds a spinner showing just "Select
                        // Division".
                        if (jsonObject1.isNull("class_div") || jsonObject2.isNull("subject")) {
                            viewDialog.hideDialog();
                        } else {
                            viewDialog.hideDialog();
                            // The division spinner is made visible only when both lists arrived.
                            spinnerDiv.setVisibility(View.VISIBLE);

                            JSONArray class_div = jsonObject1.getJSONArray("class_div");
                            for (int i = 0; i < class_div.length(); i++) {
                                JSONObject jsonObject = (JSONObject) class_div.get(i);
                                classDiv.add(jsonObject.getString("division"));
                            }

                            JSONArray subject = jsonObject2.getJSONArray("subject");
                            for (int j = 0; j < subject.length(); j++) {
                                JSONObject jsonObject = (JSONObject) subject.get(j);
                                // Subject names are collected alongside the divisions, each after
                                // the "Select Subject" placeholder.
                                subjectName.add(jsonObject.getString("subject_name"));
                            }

                        }
                        //set values to spinner
                        setToSpinnerDiv();
                        viewDialog.hideDialog();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        viewDialog.hideDialog();
                    }

                    viewDialog.hideDialog();

                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            viewDialog.hideDialog();
                        }
                    });
            //for timeout
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            //remove caching
            jsonArrayRequest.setShouldCache(false);

            requestQueue.add(jsonArrayRequest);
        }
    }

    /**
     * Binds classDiv to the division spinner. Choosing any entry past the placeholder stores the
     * division and shows the send layout.
     */
    private void setToSpinnerDiv() {
        //set Spinner
        ArrayAdapter<String> divAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, classDiv);
        divAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDiv.setAdapter(divAdapter);

        spinnerDiv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    strClassDiv = spinnerDiv.getSelectedItem().toString();
                    sendHomeworkLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Handles the two clickable views registered in onCreate: the send button and the add-file
     * text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                // Validation order is class first, then division; the upload starts only when both
                // are non-empty.
                if (strClassName.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Select Class", Toast.LENGTH_SHORT).show();
                } else if (strClassDiv.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Select Class Division", Toast.LENGTH_SHORT).show();
                } else {
                    PdfUploadFunction();
                }
                break;
            case R.id.txtAddFile:
                Intent intent = new Intent();
                intent.setType("application/pdf");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is the value onActivityResult checks to recognise this picker's
                // result.
                startActivityForResult(Intent.createChooser(intent, "Select PDF"), 1);
                break;
        }
    }

    /**
     * Shows the loading dialog and resolves the file path from the stored Uri. It wraps the
     * display name, class, division and school id as text/plain parts and the file as an
     * application/pdf part, then enqueues pdfSyllabusUpload. The reply counts as success only when
     * its body reports "success".
     */
    private void PdfUploadFunction() {

        viewDialog = new ViewDialog(this);
        viewDialog.showDialog();

        // Reads the Uri stored by onActivityResult, so a file must have been picked before
        // sending.
        PdfPathHolder = FilePath.getPath(SetSyllabus.this, uri);
        Log.d("SetSyllabus", "PdfPathHolder::" + PdfPathHolder);

        RequestBody pdf_name = RequestBody.create(MediaType.parse("text/plain"), displayName);
        RequestBody class_name = RequestBody.create(MediaType.parse("text/plain"), strClassName);
        RequestBody class_div = RequestBody.create(MediaType.parse("text/plain"), strClassDiv);
        RequestBody school_id = RequestBody.create(MediaType.parse("text/plain"), strSchoolId);

        RequestBody requestfile = RequestBody.create(MediaType.parse("application/pdf"), new File(PdfPathHolder));

        ApiInterface getResponse = ApiClient.getApiClient().create(ApiInterface.class);
        Call<PdfClass> call = getResponse.pdfSyllabusUpload(pdf_name, class_name, class_div, school_id, requestfile);
        call.enqueue(new Callback<PdfClass>() {
            @Override
            public void onResponse(Call<PdfClass> call, final retrofit2.Response<PdfClass> response) {
                viewDialog.hideDialog();

                // Calling equals on the literal keeps a null getResponse() from throwing; a null
                // body or any other value gives the failure toast.
                if (response.body() == null || !"success".equals(response.body().getResponse())) {
                    Toast.makeText(getApplicationContext(), "Syllabus Not Uploaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("SetSyllabus", "pdfClass.getResponse()::" + response.body().getResponse());
                AlertDialog.Builder builder = new AlertDialog.Builder(SetSyllabus.this);
                // setCancelable(false) means the dialog can only close through Ok, which runs the
                // reset below.
                builder.setTitle("Successful" + " " + "Syllabus Uploaded")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dropping the adapter and hiding the division spinner and send
                                // layout clears the screen for the next upload. The class spinner
                                // keeps its selection.
                                spinnerDiv.setAdapter(null);
                                spinnerDiv.setVisibility(View.GONE);
                                sendHomeworkLayout.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

            @Override
            public void onFailure(Call<PdfClass> call, Throwable t) {
                // Reached when the call could not complete or its reply could not be converted, as
                // opposed to a reply that said something other than success.
                viewDialog.hideDialog();
                Toast.makeText(getApplicationContext(), "Syllabus Not Uploaded", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Picked PDF result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1 is handled; a cancelled picker leaves the
        // earlier Uri and name in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                uri = data.getData();

                Log.d("SetSyllabus", "uri::" + uri);
                // The path is resolved here only for logging; the upload resolves it again from
                // uri.
                PdfPathHolder = FilePath.getPath(SetSyllabus.this, uri);
                Log.d("SetSyllabus", "PdfPathHolder::" + PdfPathHolder);

                String uriString = uri.toString();
                File myFile = new File(uriString);
                // This path comes from treating the Uri string as a file name and is only logged.
                String path = myFile.getAbsolutePath();

                Log.d("SetSyllabus", "path::" + path);
                if (uriString.startsWith("content://")) {
                    Cursor cursor = null;
                    try {
                        cursor = SetSyllabus.this.getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            txtPdfName.setText(displayName);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                } else if (uriString.startsWith("file://")) {
                    displayName = myFile.getName();
                    txtPdfName.setText(displayName);
                }
                // The file row and send button appear after any successful pick, even when no name
                // could be read.
                pdfLayout.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.VISIBLE);
            }
        }
    }

    //Back Arrow on toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow, enabled in onCreate, acts as the system back action.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling, which finishes this activity.
        super.onBackPressed();
    }
}
