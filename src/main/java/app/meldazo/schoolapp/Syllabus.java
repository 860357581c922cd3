/*
 * Shows the syllabus files listed for the user's school and class, and lets each one be downloaded
 * and opened. onCreate reads the school and class ids from DBHelper. getSyllabus posts them to the
 * web service and fills CustomAdapter with one CardItem per entry in the "posts" array. Tapping a
 * row's icon runs DownloadFile, which writes into a syllabus folder in external storage. On
 * success, downloadCompleteAlert hands the file to a viewer through FileProvider. One ViewDialog,
 * built in getSyllabus, is shown and hidden by the request, the download and the alert.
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

public class Syllabus extends AppCompatActivity {

    TextView tvTitle;
    RecyclerView recycler_syllabus;
    LinearLayoutManager mLayoutManager;
    String strSchoolId;
    String strClassId;
    /**
     * Created only in getSyllabus when a connection is present. DownloadFile and the alert reuse
     * it, and rows to download from exist only after that call has filled the list.
     */
    ViewDialog viewDialog;
    /**
     * Name of the last item bound or clicked. The open-file dialog is given the name its own
     * download saved under instead.
     */
    String fileName;
    CustomAdapter customAdapter;
    RelativeLayout layoutSyllabus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syllabus);

        Toolbar toolbar = findViewById(R.id.toolbar_syllabus);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Syllabus");

        DBHelper dbHelper = new DBHelper(Syllabus.this);
        dbHelper.DeleteSyllabusNotifications();

        DBHelper db = new DBHelper(this);
        HashMap<String, String> map = db.getUserDetails();
        strSchoolId = map.get("school_id");
        strClassId = map.get("class_id");

        layoutSyllabus = findViewById(R.id.layoutSyllabus);
        recycler_syllabus = findViewById(R.id.recycler_syllabus);
        recycler_syllabus.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(Syllabus.this);
        recycler_syllabus.setLayoutManager(mLayoutManager);
        // customAdapter is still null at this point, because getSyllabus creates it. The response
        // handler attaches the filled adapter again.
        recycler_syllabus.setAdapter(customAdapter);
        getSyllabus();
    }

    /**
     * Holds the file-name text and the download icon of one row. Both are looked up once, when the
     * row view is inflated.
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
     * One entry from the server: a path relative to the site root, used both for the displayed
     * name and for the download URL.
     */
    private class  CardItem {

        private String syllabus;

        public CardItem(String syllabus){this.syllabus=syllabus;}

        public String getSyllabus() {
            return syllabus;

        }
    }

    /**
     * Rows come from cardList in the order add was called. add does not notify the RecyclerView,
     * so every item is added before the adapter is attached.
     */
    private class CustomAdapter extends RecyclerView.Adapter<Syllabus.MainViewHolder> {

        List<CardItem> cardList = new ArrayList<>();
        Context context;
        int cardLayout;

        CustomAdapter(FragmentActivity fragmentActivity, int cardLayout) {

            this.context = fragmentActivity;
            this.cardLayout = cardLayout;
        }

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Every row uses the card_timetable layout, whatever value was passed as cardLayout.
            View view = layoutInflater.inflate(R.layout.card_timetable, parent, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {

            final CardItem cardItem = cardList.get(position);
            Log.d("appdebug", "cardItem.getSyllabus()::" + cardItem.getSyllabus());
            // An empty path hides the whole list, not just this row. A toast is shown each time
            // such a row is bound.
            if(cardItem.getSyllabus().equals("")){
                recycler_syllabus.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"No Syllabus at the movement",Toast.LENGTH_SHORT).show();
            }else {
                // the second path segment is shown and saved as the file name
                String components[] = cardItem.getSyllabus().split("/");
                // For "uploads/algebra.pdf", split gives ["uploads", "algebra.pdf"], so the name
                // is "algebra.pdf". Any later segments are dropped. A path with no slash has no
                // index 1, so this line throws.
                final String itemFileName = components[1];
                // Binding overwrites the shared field, so after scrolling it holds the name of the
                // last row bound, not the one tapped.
                fileName = itemFileName;
                Log.d("appdebug", "fileName::" + fileName);
                holder.txtFileName.setText(fileName);

                holder.imgDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set again on click. The download hands this row's name on to the open
                        // dialog.
                        fileName = itemFileName;
                        DownloadFile downloadFile = new DownloadFile();
                        // The URL is the site root followed by the stored relative path. The task
                        // runs the transfer off the main thread.
                        downloadFile.execute("https://school-portal.example/" + cardItem.getSyllabus(), fileName);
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
     * Downloads one file in the background. Arguments are the URL and then the local file name. It
     * shows the progress dialog around the work and then offers to open the file, or says that the
     * download failed.
     */
    private class DownloadFile extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog stays up for the whole transfer. On success it stays up further, until a
            // button in the completion alert hides it.
            viewDialog.showDialog();

        }

        @Override
        protected String doInBackground(String... strings) {
            Log.d("appdebug", "strings::" + strings);
            String fileUrl = strings[0];
            Log.d("appdebug", "fileUrl::" + fileUrl);
            String fileName = strings[1];
            Log.d("appdebug", "fileName::" + fileName);

            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            Log.d("appdebug", "extStorageDirectory::" + extStorageDirectory);

            File folder = new File(extStorageDirectory, "syllabus");
            // mkdir creates only this last level, and its result is ignored. If the folder already
            // exists, the call just returns false.
            folder.mkdir();

            File file = new File(folder, fileName);

            // A failed create is only logged. The download is still attempted with the same File.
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
            // The completion alert is shown only when the file was saved.
            if (savedName != null) {
                downloadCompleteAlert(savedName);
            } else {
                // On failure, no alert follows to hide the dialog, so it is hidden here.
                viewDialog.hideDialog();
                Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Without a connection nothing happens: no dialog, no adapter and no message, so the list
     * stays empty.
     */
    private void getSyllabus() {

        if (InternetCheck.isConnected(this)) {
            viewDialog = new ViewDialog(Syllabus.this);
            viewDialog.showDialog();
            // A new adapter on each call, so the list holds only this response's entries.
            customAdapter = new Syllabus.CustomAdapter(Syllabus.this, R.layout.card_timetable);

            // A new queue is created and started just for this one request.
            RequestQueue queue = Volley.newRequestQueue(Syllabus.this);
            JSONObject object = new JSONObject();
            try {
                // If either id is missing from the user details, map.get gives null. Putting a
                // null value removes that key, so it is left out of the body.
                object.put("school_id", strSchoolId);
                object.put("class_id", strClassId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://school-portal.example/android_webservices/class_syllabus.php", object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("appdebug", "response::" + response.toString());
                    // isNull is true for a missing key as well as for an explicit null. Both cases
                    // leave the list as it was.
                    if (response.isNull("posts")) {
                        viewDialog.hideDialog();
                    } else {
                        viewDialog.hideDialog();
                        recycler_syllabus.setVisibility(View.VISIBLE);
                        // A JSONException stops the loop. Items read so far stay in the adapter,
                        // but the setAdapter below is skipped, so they are not shown.
                        try {
                            JSONArray array = response.getJSONArray("posts");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object1 = array.getJSONObject(i);

                                String _syllabus = object1.getString("syllabus");
                                CardItem cardItem = new CardItem(_syllabus);
                                customAdapter.add(cardItem);
                            }
                            // Attached only after every row has been added, because add alone
                            // never tells the view about new items.
                            recycler_syllabus.setAdapter(customAdapter);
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
                    // Network and server errors only hide the dialog. The user gets no message.
                    error.printStackTrace();
                    viewDialog.hideDialog();
                }
            });
            // 600000 ms gives a ten-minute timeout. 0 retries means a single attempt, so the
            // backoff multiplier never applies.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(600000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Responses are kept out of Volley's cache, so each visit fetches fresh data.
            jsonObjectRequest.setShouldCache(false);
            queue.add(jsonObjectRequest);
        }
    }

    /**
     * Asks whether to open the saved file. It cannot be cancelled, so the user must press a
     * button, and both buttons hide the progress dialog that DownloadFile left showing.
     */
    private void downloadCompleteAlert(final String fileName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Syllabus.this);
        builder.setTitle("Download Complete");
        builder.setMessage("Your file has been downloaded in folder syllabus of phone storage," +
                " click ok to open it.")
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
                        // Rebuilt from the name DownloadFile saved under.
                        File toInstall = new File(Environment.getExternalStorageDirectory() + "/syllabus/" + fileName);
                        // The authority must match a FileProvider declared for the app, and the
                        // file must lie under one of its configured paths. Otherwise getUriForFile
                        // throws IllegalArgumentException.
                        Uri file = FileProvider.getUriForFile(Syllabus.this, "app.meldazo.schoolapp.fileprovider", toInstall);

                        // From API 24 the intent carries only the URI plus a read grant, and no
                        // MIME type is set. Older versions force "application/pdf" and go through
                        // a chooser, which passes the read grant on.
                        if (Build.VERSION.SDK_INT >= 24) {
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setData(file);
                            // setFlags replaces any existing flags, leaving only the read grant.
                            install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(install);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(file, "application/pdf");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent openFileIntent = Intent.createChooser(intent, "Open File");
                            // NEW_TASK lets the chooser start in its own task.
                            openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(openFileIntent);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * The toolbar's Up arrow acts like Back. Every other item goes to the default handling.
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
        // Only delegates, so Back and Up both get the default behaviour, which finishes this
        // activity.
        super.onBackPressed();
    }
}
