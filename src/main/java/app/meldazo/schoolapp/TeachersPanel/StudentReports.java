/*
 * Lets a teacher pick a class, a division and a student through three chained spinners, attach a
 * PDF and upload it to the server with those choices. The school and teacher ids are read from the
 * local database in onCreate, and the class list is fetched at once. Picking an item in each
 * spinner starts the fetch for the next one, and index 0 of every list is a placeholder prompt
 * that the listeners ignore. The chosen names are kept in shared string fields, which the send
 * checks in onClick and the multipart upload in PdfUploadFunction both read. The picked file's
 * display name comes from the content resolver or from the file URI path.
 */
package app.meldazo.schoolapp.TeachersPanel;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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

public class StudentReports extends AppCompatActivity implements
        View.OnClickListener  {
    /**
     * fileLayout is made visible once a student is picked and hidden again after a successful
     * upload. pdfLayout becomes visible once a file has been chosen.
     */
    LinearLayout pdfLayout,fileLayout;
    TextView tvTitle,txtPdfName;
    Button btnSend;
    Spinner spinnerClass,spinnerDiv,spinnerStudent;
    /**
     * Each list backs one spinner and is rebuilt on every fetch. Index 0 always holds a
     * placeholder prompt, so server entries start at index 1.
     */
    ArrayList<String> classData,classDivision,classStudents;
    /**
     * Selected class name, set by the class spinner listener. It stays null until the first real
     * class is picked.
     */
    String strClassName;
    /**
     * Cleared to "" whenever a new class is picked, so the send checks ask for a division again.
     */
    String strClassDivision;
    /**
     * School id read from the local database and sent with every request, including the upload.
     */
    String strSchoolId;
    String strTeacherId;
    /**
     * Selected student name, cleared to "" when a new class is picked and set by the student
     * spinner listener.
     */
    String strStudents;
    TextView txtAddFile;
    private Bitmap bitmap;
    private final static int PDF_REQUEST = 777;
    /**
     * URI of the chosen PDF, set in onActivityResult and turned into a filesystem path only when
     * the upload starts.
     */
    Uri uri;
    /**
     * Filesystem path that FilePath.getPath derives from uri just before upload. The PDF part of
     * the upload is read from this path.
     */
    String PdfPathHolder ;
    /**
     * File name shown under the picker and sent as the report file name. It is null until a file
     * is chosen, and the send checks rely on that.
     */
    String displayName;
    /**
     * Each network method replaces this with a new dialog, so hideDialog in any callback acts on
     * the most recently created instance.
     */
    ViewDialog viewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_reports);

        Toolbar mToolbar = findViewById(R.id.toolbar_send_report);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Send Reports");
        // Expects the map to hold the keys "school_id_teacher" and "teacher_id". A missing key
        // leaves the matching id null.
        HashMap<String, String> details = new HashMap<>();
        DBHelper helper = new DBHelper(this);
        details = helper.getTeacherDetails();
        strSchoolId = details.get("school_id_teacher");
        strTeacherId = details.get("teacher_id");


        fileLayout = findViewById(R.id.fileLayout);
        pdfLayout = findViewById(R.id.pdfLayout);
        spinnerClass = findViewById(R.id.spinnerClass);
        spinnerDiv = findViewById(R.id.spinnerDiv);
        spinnerStudent = findViewById(R.id.spinnerStudent);
        txtPdfName = findViewById(R.id.txtPdfName);
        txtAddFile = findViewById(R.id.txtAddFile);
        btnSend = findViewById(R.id.btnSend);
        // Both views route to this activity's onClick, which dispatches on the view id.
        txtAddFile.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        // Starts the chain. The division and student spinners are filled only after later
        // selections.
        getClassDetails();

    }

    /**
     * Posts school_id to the class-name service and appends each "class_data" string from the
     * "posts" array after the placeholder. When offline nothing happens, so the class spinner
     * stays empty and no message is shown.
     */
    private void getClassDetails() {
        if(InternetCheck.isConnected(this)) {
            // Initialize dialog
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            // The list is rebuilt with its placeholder before the request, so response entries
            // land after index 0.
            classData  = new ArrayList<>();
            classData.add(0, "Select Class");

            //passing a request to volley library for fetching json response
            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject obj = new JSONObject();
            try {
                obj.put("school_id", strSchoolId);
                Log.d("SchoolApp","strSchoolId::"+strSchoolId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    "https://schoolapp.example/android_webservices/get_class_name.php", obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("SchoolApp","response::"+response.toString());
                            // A missing or null "posts" means no classes came back. The dialog is
                            // hidden and the spinner is left unchanged.
                            if (response.isNull("posts")) {
                                viewDialog.hideDialog();
                            } else {
                                viewDialog.hideDialog();
                                // Fetch Json Response and parse in your List
                                try {
                                    JSONArray jsonArray = response.getJSONArray("posts");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        classData.add(jsonObject.getString("class_data"));
                                    }
                                    // The adapter is bound only after every entry has parsed. A
                                    // JSONException partway through leaves the spinner without a
                                    // new adapter.
                                    setToSpinner();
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


            // 600000 ms is a ten-minute timeout with zero retries, so a failed request is not
            // resent. The backoff multiplier has no effect when there are no retries.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    600000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching is off, so each call goes to the server.
            request.setShouldCache(false);

            queue.add(request);

        }
    }

    /**
     * Binds classData to the class spinner and installs the listener that drives the division
     * fetch.
     */
    private void setToSpinner(){
        ArrayAdapter<String> adp = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                classData);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerClass.setAdapter(adp);
        spinnerClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports position 0 when its adapter is first laid out, and this guard
                // skips that placeholder. A real class clears the division and student choices and
                // drops the student adapter, so a student from an earlier class cannot be sent.
                if (position != 0) {
                    strClassName = (String) spinnerClass.getSelectedItem();
                    strClassDivision = "";
                    strStudents = "";
                    spinnerStudent.setAdapter(null);
                    getClassDetailsDiv(strClassName);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    /**
     * Same request pattern as getClassDetails, with the class name added to the body. It collects
     * each "division" string from "posts".
     */
    private void getClassDetailsDiv(final String className) {
        if(InternetCheck.isConnected(this)) {
            // Initialize dialog
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            classDivision  = new ArrayList<>();
            classDivision.add(0, "Select Division");
            //passing a request to volley library for fetching json response
            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject obj = new JSONObject();
            try {
                obj.put("school_id", strSchoolId);
                obj.put("class", className);
                Log.d("SchoolApp","strSchoolId::"+strSchoolId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    "https://schoolapp.example/android_webservices/get_class_division.php", obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("SchoolApp","response::"+response.toString());
                            if (response.isNull("posts")) {
                                viewDialog.hideDialog();
                            } else {
                                viewDialog.hideDialog();
                                // The division spinner is shown only when the server returned a
                                // "posts" array.
                                spinnerDiv.setVisibility(View.VISIBLE);
                                // Fetch Json Response and parse in your List
                                try {
                                    JSONArray jsonArray = response.getJSONArray("posts");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        classDivision.add(jsonObject.getString("division"));
                                    }
                                    setDivisionToSpinner();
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

            request.setRetryPolicy(new DefaultRetryPolicy(
                    600000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            queue.add(request);
        }

    }

    /**
     * Binds classDivision and fetches students when a real division is picked. The placeholder at
     * position 0 is ignored.
     */
    private void setDivisionToSpinner() {
        ArrayAdapter<String> adp = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                classDivision);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDiv.setAdapter(adp);
        spinnerDiv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    strClassDivision = (String) spinnerDiv.getSelectedItem();
                    getStudentDetails(strClassDivision);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    /**
     * Sends school_id, the stored strClassName and the given division, then collects each
     * "student_name" from "posts" into classStudents.
     */
    private void getStudentDetails(String strDivision) {
        if(InternetCheck.isConnected(this)) {
            // Initialize dialog
            viewDialog = new ViewDialog(this);
            viewDialog.showDialog();
            classStudents  = new ArrayList<>();
            classStudents.add(0, "Select Students");
            //passing a request to volley library for fetching json response
            RequestQueue queue = Volley.newRequestQueue(this);
            JSONObject obj = new JSONObject();
            try {
                obj.put("school_id", strSchoolId);
                obj.put("class", strClassName);
                obj.put("division", strDivision);
                Log.d("SchoolApp","strSchoolId::"+strSchoolId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                    "https://schoolapp.example/android_webservices/get_students.php", obj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("SchoolApp","response::"+response.toString());
                            if (response.isNull("posts")) {
                                viewDialog.hideDialog();
                            } else {
                                viewDialog.hideDialog();
                                // The student spinner is shown only when a "posts" array came
                                // back.
                                spinnerStudent.setVisibility(View.VISIBLE);
                                // Fetch Json Response and parse in your List
                                try {
                                    JSONArray jsonArray = response.getJSONArray("posts");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        classStudents.add(jsonObject.getString("student_name"));
                                    }
                                    setStudentToSpinner();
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

            request.setRetryPolicy(new DefaultRetryPolicy(
                    600000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            queue.add(request);
        }

    }

    private void setStudentToSpinner() {
        ArrayAdapter<String> adp = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                classStudents);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStudent.setAdapter(adp);
        spinnerStudent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a real student reveals the file area and the send button. This is the
                // first point at which a report can be sent from the form.
                if (position != 0) {
                    strStudents = (String) spinnerStudent.getSelectedItem();
                    fileLayout.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens a system chooser limited to the PDF MIME type. The result comes back to
            // onActivityResult with request code 1.
            case R.id.txtAddFile:
                Intent intent = new Intent();
                intent.setType("application/pdf");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select PDF"), 1);

                break;
            case R.id.btnSend:
                // The checks run in order (class, division, student, file), and only the first
                // empty one is reported.
                if(strClassName.equals("")){
                    Toast.makeText(getApplicationContext(),"Select Class Name",Toast.LENGTH_SHORT).show();
                } else if(strClassDivision.equals("")){
                    Toast.makeText(getApplicationContext(),"Select Class Division",Toast.LENGTH_SHORT).show();
                } else if(strStudents.equals("")){
                    Toast.makeText(getApplicationContext(),"Select Student Name",Toast.LENGTH_SHORT).show();
                }else if(displayName == null || displayName.equals("")){
                    Toast.makeText(getApplicationContext(),"Select File Name",Toast.LENGTH_SHORT).show();
                }else{
                    PdfUploadFunction();
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a request code 1 result carrying a URI is handled. A cancelled pick keeps the
        // earlier file and name.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uri = data.getData();
            String uriString = uri.toString();
            File myFile = new File(uriString);
            myFile.getAbsolutePath();

            // For content URIs the name is the DISPLAY_NAME column of the first row. The finally
            // block closes the cursor even if reading the column throws.
            if (uriString.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = this.getContentResolver().query(uri, null, null, null, null);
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
            // pdfLayout is shown for any returned URI, even when neither scheme matched and
            // displayName was not updated.
            pdfLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves the picked URI to a path and wraps each form value as a text/plain part and the
     * file as an application/pdf part. It then sends them through the Retrofit ApiInterface, and
     * the callback reports the outcome.
     */
    private void  PdfUploadFunction() {
        // Initialize dialog
        viewDialog = new ViewDialog(this);
        viewDialog.showDialog();


        Log.d("SchoolApp","uri::"+uri);


        try {
                // An exception here is only logged, and PdfPathHolder keeps whatever value it
                // already had.
                PdfPathHolder = FilePath.getPath(this, uri);


        }catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("SchoolApp","PdfPathHolder::"+PdfPathHolder);

        RequestBody reportFileName = RequestBody.create(MediaType.parse("text/plain"),displayName);
        RequestBody reportClassName = RequestBody.create(MediaType.parse("text/plain"),strClassName);
        RequestBody reportDivision = RequestBody.create(MediaType.parse("text/plain"),strClassDivision);
        RequestBody reportStudentName = RequestBody.create(MediaType.parse("text/plain"),strStudents);
        RequestBody schoolId = RequestBody.create(MediaType.parse("text/plain"),strSchoolId);
        RequestBody teacherId = RequestBody.create(MediaType.parse("text/plain"),strTeacherId);

        // The file body is read from the resolved filesystem path, not through the content
        // resolver.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("application/pdf"), new File(PdfPathHolder));


        ApiInterface apiService =
                ApiClient.getApiClient().create(ApiInterface.class);

        // The argument order must match the parameter order declared in
        // ApiInterface.PdfUploadFunction.
        Call<PdfClass> pdfClassCall = apiService.PdfUploadFunction(reportFileName,reportClassName,reportDivision,reportStudentName,schoolId,teacherId,requestFile);
        pdfClassCall.enqueue(new Callback<PdfClass>() {
            @Override
            public void onResponse(Call<PdfClass> call, retrofit2.Response<PdfClass> response) {
                viewDialog.hideDialog();
                // Counts as failure unless the HTTP call succeeded, the body is non-null and
                // getResponse equals "success" exactly. Every failure shows the same toast.
                if (!response.isSuccessful() || response.body() == null || !"success".equals(response.body().getResponse())) {
                    Toast.makeText(getApplicationContext(),"Report Not Submitted",Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("SchoolApp","pdfClass.getResponse()::"+response.body().getResponse());
                // The dialog is not cancelable, so the user must press Ok to close it.
                AlertDialog.Builder builder = new AlertDialog.Builder(StudentReports.this);
                builder.setTitle("Successful Report Submitted")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Ok clears and hides the division and student spinners and hides
                                // the file area. The class spinner, the stored names and the
                                // chosen file stay as they were.
                                spinnerDiv.setAdapter(null);
                                spinnerStudent.setAdapter(null);
                                spinnerDiv.setVisibility(View.GONE);
                                spinnerStudent.setVisibility(View.GONE);
                                fileLayout.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        });

        final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onFailure(Call<PdfClass> call, Throwable t) {
                // A network or conversion failure gives the same toast as a report the server
                // rejected.
                viewDialog.hideDialog();
                Toast.makeText(getApplicationContext(),"Report Not Submitted",Toast.LENGTH_SHORT).show();

            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Only delegates to the default back behaviour.
     */
    @Override
    public void onBackPressed() {

            super.onBackPressed();

    }
}
