/*
 * Lists the time table files for the user's school and class, and lets each one be downloaded and
 * opened. onCreate reads the school and class ids from DBHelper. getTimetable posts them to the
 * web service and fills CustomAdapter with one CardItem per "posts" entry. Tapping a row's icon
 * runs DownloadFile, which saves into a timetable folder in external storage. On success, it shows
 * downloadCompleteAlert to open the file through FileProvider. One ViewDialog, built in
 * getTimetable, is shown and hidden by the request, the download and the alert.
 */
package app.meldazo.schoolapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeTable extends AppCompatActivity {

    TextView tvTitle;
    RecyclerView recycler_timetable;
    LinearLayoutManager mLayoutManager;
    String strSchoolId;
    String strClassId;
    /**
     * Set only by getTimetable when online. DownloadFile and the completion alert both show or
     * hide this same instance.
     */
    ViewDialog viewDialog;
    /**
     * Name of the last item bound or clicked. The open-file dialog is given the name its own
     * download saved under instead.
     */
    String fileName;
    CustomAdapter customAdapter;
    RelativeLayout layoutTimetable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);

        Toolbar toolbar = findViewById(R.id.toolbar_timetable);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Time Table");

        DBHelper db = new DBHelper(this);
        HashMap<String, String> map = db.getUserDetails();
        strSchoolId = map.get("school_id");
        strClassId = map.get("class_id");

        DBHelper dbHelper = new DBHelper(TimeTable.this);
        dbHelper.DeleteTimetableeNotifications();

        layoutTimetable = findViewById(R.id.layoutTimetable);
        recycler_timetable = findViewById(R.id.recycler_timetable);
        recycler_timetable.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(TimeTable.this);
        recycler_timetable.setLayoutManager(mLayoutManager);
        // customAdapter has not been created yet and is null here. getTimetable's response handler
        // attaches the filled adapter.
        recycler_timetable.setAdapter(customAdapter);
        getTimetable();
    }

    /**
     * Keeps the name text and download icon of one row, found once when the row view is inflated.
     */
    private class MainViewHolder extends RecyclerView.ViewHolder {

        TextView txtFileName;
        ImageView imgDownload;

        MainViewHolder(View itemView) {
            super(itemView);

            txtFileName = itemView.findViewById(R.id.txtFileName);
            imgDownload = itemView.findViewById(R.id.imgDownload);
        }
    }

    /**
     * One server entry: a path relative to the site root, giving both the shown name and the
     * download URL.
     */
    private class CardItem {

        private String timetable;

        public CardItem(String timetable) {
            this.timetable = timetable;
        }

        public String getTimetable() {
            return timetable;

        }
    }

    /**
     * Items appear in the order add was called. add sends no change notice, so all items are added
     * before the adapter is attached.
     */
    private class CustomAdapter extends RecyclerView.Adapter<TimeTable.MainViewHolder> {

        List<TimeTable.CardItem> cardList = new ArrayList<>();
        Context context;
        int cardLayout;

        CustomAdapter(FragmentActivity fragmentActivity, int cardLayout) {

            this.context = fragmentActivity;
            this.cardLayout = cardLayout;
        }

        @NonNull
        @Override
        public TimeTable.MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // The card_timetable layout is used for every row, regardless of the stored
            // cardLayout.
            View view = layoutInflater.inflate(R.layout.card_timetable, parent, false);
            return new TimeTable.MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TimeTable.MainViewHolder holder, int position) {

            final TimeTable.CardItem cardItem = cardList.get(position);
            Log.d("appdebug", " cardItem.getTimetable()::" + cardItem.getTimetable());
            // An empty path hides the entire list rather than one row, and the toast repeats each
            // time such a row is bound.
            if(cardItem.getTimetable().equals("")){
                Toast.makeText(getApplicationContext(),"No Time Table Available at the movement",Toast.LENGTH_SHORT).show();
                recycler_timetable.setVisibility(View.GONE);

            }else {
                // the second path segment is shown and saved as the file name
                String components[] = cardItem.getTimetable().split("/");
                // For "timetables/grade5.pdf", split yields ["timetables", "grade5.pdf"], so
                // "grade5.pdf" is shown and used as the saved name. Extra segments are ignored. A
                // path without a slash has no index 1 and throws here.
                final String itemFileName = components[1];
                // Each bind overwrites the shared field, so it ends up holding the last bound
                // row's name.
                fileName = itemFileName;
                holder.txtFileName.setText(fileName);

                holder.imgDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set again on click. The download hands this row's name on to the open
                        // dialog.
                        fileName = itemFileName;
                        DownloadFile downloadFile = new DownloadFile();
                        // The site root plus the relative path forms the URL. The work then runs
                        // on a background thread.
                        downloadFile.execute("https://school-portal.example/" + cardItem.getTimetable(), fileName);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return cardList.size();
        }

        public void add(CardItem cards) {
            cardList.add(cards);
        }
    }

    /**
     * Downloads one file in the background, given the URL and then the local name. It returns that
     * name on success or null on failure, and onPostExecute picks either the open alert or a
     * failure toast.
     */
    private class DownloadFile extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stays visible through the download. After a success it stays until the completion
            // alert's buttons hide it.
            viewDialog.showDialog();

        }

        @Override
        protected String doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];

            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

            File folder = new File(extStorageDirectory, "timetable");
            // Only the last level is created, and the result is ignored. An existing folder just
            // makes mkdir return false.
            folder.mkdir();

            File file = new File(folder, fileName);

            // If creating the file fails, the error is only logged and the download still goes
            // ahead.
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The saved name goes on to the open dialog; null when the download failed.
            return FileDownloader.downloadFile(fileUrl, file) ? fileName : null;
        }

        @Override
        protected void onPostExecute(String savedName) {
            super.onPostExecute(savedName);
            // The completion alert appears only when the file was saved.
            if (savedName != null) {
                downloadCompleteAlert(savedName);
            } else {
                // No alert follows a failure, so the dialog must be hidden here.
                viewDialog.hideDialog();
                Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * When offline, the method does nothing at all: no dialog, no adapter and no message.
     */
    private void getTimetable() {

        if (InternetCheck.isConnected(this)) {
            viewDialog = new ViewDialog(TimeTable.this);
            viewDialog.showDialog();
            // Built anew on each call, so only this response's entries are listed.
            customAdapter = new TimeTable.CustomAdapter(TimeTable.this, R.layout.card_timetable);

            // A fresh queue is created and started for this single request.
            RequestQueue queue = Volley.newRequestQueue(TimeTable.this);
            JSONObject object = new JSONObject();
            try {
                // A missing id comes back from map.get as null. Putting null removes the key, so
                // it is absent from the body.
                object.put("school_id", strSchoolId);
                object.put("class_id", strClassId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://school-portal.example/android_webservices/class_timetable.php", object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("appdebug", "response::" + response.toString());
                    // isNull treats a missing key and an explicit null the same. Either way the
                    // list is left untouched.
                    if (response.isNull("posts")) {
                        viewDialog.hideDialog();
                    } else {
                        viewDialog.hideDialog();
                        recycler_timetable.setVisibility(View.VISIBLE);
                        // If a JSONException is thrown, earlier items remain in the adapter, but
                        // the setAdapter call is skipped, so nothing new appears.
                        try {
                            JSONArray array = response.getJSONArray("posts");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object1 = array.getJSONObject(i);

                                String _timetable = object1.getString("timetable");
                                TimeTable.CardItem cardItem = new TimeTable.CardItem(_timetable);
                                customAdapter.add(cardItem);
                            }
                            // Done after the loop because add never notifies the view of new
                            // items.
                            recycler_timetable.setAdapter(customAdapter);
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
                    // Any request error just hides the dialog, with no message to the user.
                    error.printStackTrace();
                    viewDialog.hideDialog();
                }
            });
            // A 600000 ms timeout is ten minutes. With 0 retries there is exactly one attempt, so
            // the backoff multiplier is never used.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Skips Volley's response cache so every visit hits the server.
            jsonObjectRequest.setShouldCache(false);
            queue.add(jsonObjectRequest);
        }
    }

    /**
     * Offers to open the saved file. It cannot be cancelled, so one of the two buttons must be
     * pressed, and each hides the progress dialog still showing from DownloadFile.
     */
    private void downloadCompleteAlert(final String fileName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TimeTable.this);
        builder.setTitle("Download Complete");
        builder.setMessage("been downloaded in folder Time Table of phone storage," +
                " click  to open it.")
                .setCancelable(false)
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        viewDialog.hideDialog();
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        viewDialog.hideDialog();
                        // Must match the folder and name DownloadFile wrote.
                        File toInstall = new File(Environment.getExternalStorageDirectory() + "/timetable/" + fileName);
                        // getUriForFile throws IllegalArgumentException unless the authority
                        // matches a declared FileProvider and the file sits under one of its
                        // configured paths.
                        Uri file = FileProvider.getUriForFile(TimeTable.this, "app.meldazo.schoolapp.fileprovider", toInstall);

                        // API 24 and later send the URI with a read grant and no type. Earlier
                        // versions assume a PDF and use a chooser, which passes the read grant on.
                        if (Build.VERSION.SDK_INT >= 24) {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setData(file);
                            // setFlags clears any other flags and keeps only the read grant.
                            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(install);

                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(file, "application/pdf");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent openFileIntent = Intent.createChooser(intent, "Open File");
                            // NEW_TASK starts the chooser as a separate task.
                            openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(openFileIntent);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * Up in the toolbar is routed to Back. Other menu items fall through to the default.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Simply delegates to the default, which finishes the activity.
        super.onBackPressed();
    }
}
