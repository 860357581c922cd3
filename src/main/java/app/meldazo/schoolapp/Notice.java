/*
 * Shows the signed-in student's notices for their school and class, and lets the student download
 * and open a file attached to a notice. onCreate reads the school and class ids from DBHelper and
 * calls getNotice. getNotice POSTs the ids to the notice service, adds one CardItem per entry of
 * the "posts" array to a new CustomAdapter, and then attaches that adapter to the list. Tapping a
 * row's download icon starts DownloadFile, which saves the file under a "syllabus" folder on
 * external storage off the main thread, then calls downloadCompleteAlert to offer to open it. The
 * loading dialog made in getNotice is shared: the request and each download show it, and whichever
 * finishes hides it.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notice extends AppCompatActivity{

    RelativeLayout layoutNotice;
    RecyclerView recycler_notice;
    LinearLayoutManager mLayoutManager;
    CustomAdapter customAdapter;
    TextView tvTitle;
    /**
     * fileName is written both when a row is bound and when its download icon is tapped, so it
     * holds the name from the latest bind or tap, not a value per row.
     */
    String strSchoolId, strClassId, fileName;
    /**
     * Created only inside getNotice when a connection is present; DownloadFile and the completion
     * alert reuse this same instance.
     */
    ViewDialog viewDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        Toolbar toolbar = findViewById(R.id.toolbar_notice);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setText("Notice");

        HashMap<String, String> user = new DBHelper(this).getUserDetails();
        strSchoolId = user.get("school_id");
        strClassId = user.get("class_id");

        // DeleteNormalNotifications runs each time the screen is created, before the notices are
        // fetched.
        DBHelper helper = new DBHelper(this);
        helper.DeleteNormalNotifications();

        layoutNotice = findViewById(R.id.layoutNotice);
        recycler_notice = findViewById(R.id.recycler_notice);
        recycler_notice.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recycler_notice.setLayoutManager(mLayoutManager);
        // customAdapter is still null at this point; getNotice builds it and attaches it again
        // once the response has filled it.
        recycler_notice.setAdapter(customAdapter);

        getNotice();
    }

    private void getNotice() {
        // When offline, nothing is requested, no dialog is created and the list keeps no adapter.
        if (InternetCheck.isConnected(Notice.this)) {
            viewDialog = new ViewDialog(Notice.this);
            viewDialog.showDialog();
            // A fresh adapter is made for each call, so rows from an earlier call are not carried
            // over.
            customAdapter = new CustomAdapter(this, R.layout.card_notice);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            String url = "https://school-portal.example/android_webservices/student_notice.php";
            JSONObject params = new JSONObject();
            try {
                params.put("school_id", strSchoolId);
                params.put("class_id", strClassId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // Volley delivers both listeners on the main thread, so they can change views
            // directly.
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,url,params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("appdev","response::"+response.toString());
                            // isNull is true both when "posts" is absent and when it is JSON null;
                            // then only the dialog is hidden and the list keeps the visibility set
                            // in its layout.
                            if (response.isNull("posts")) {
                                viewDialog.hideDialog();
                            } else {
                                viewDialog.hideDialog();
                                recycler_notice.setVisibility(View.VISIBLE);
                                try {
                                    JSONArray jsonArray = response.getJSONArray("posts");
                                    // Each entry needs all four keys; a missing one throws
                                    // JSONException, which ends the loop before the adapter is
                                    // attached, so no rows are shown.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        CardItem cardItem = new CardItem(
                                                object.getString("title"), object.getString("description"),
                                                object.getString("date"), object.getString("notice_file"));
                                        customAdapter.add(cardItem);
                                    }
                                    // Attaching after the loop is what makes the rows appear,
                                    // since add() sends no change notifications.
                                    recycler_notice.setAdapter(customAdapter);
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
            // A ten-minute timeout with zero retries: a slow server is waited on once, and the
            // request is never re-sent.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.MINUTES.toMillis(10),
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching is off, so each opening fetches the current notices.
            objectRequest.setShouldCache(false);
            requestQueue.add(objectRequest);
        }
    }

    /**
     * Asks whether to open the saved file. It cannot be cancelled from outside, so one of the two
     * buttons must be pressed, and both hide the loading dialog that DownloadFile left showing.
     */
    private void downloadCompleteAlert(final String fileName) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Download Complete");
        alert.setMessage("Your file has downloaded, click ok to open it.");
        alert.setCancelable(false).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                viewDialog.hideDialog();
            }
        }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                viewDialog.hideDialog();
                // Rebuilds the same path DownloadFile wrote to: the external storage root, then
                // /syllabus/, then the name, e.g. <root>/syllabus/notice.pdf.
                File pdfFile = new File(Environment.getExternalStorageDirectory() + "" + "/syllabus/" + fileName);
                // FileProvider builds a content URI under this authority; it must match a provider
                // declared for the app whose paths cover this folder, or getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(Notice.this,
                        "app.meldazo.schoolapp.fileprovider", pdfFile);
                // On API 24 and up, the intent carries only the URI and the read grant, so the
                // viewer works out the type. Below that, the type is set to PDF and a chooser is
                // started in a new task.
                if (Build.VERSION.SDK_INT>=24){

                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setData(uri);
                    pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(pdfIntent);
                }else {
                    Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                    pdfIntent.setDataAndType(uri, "application/pdf");
                    pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent intent = Intent.createChooser(pdfIntent, "Open File");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Looks up a row's views once so that each bind does not search the layout again.
     */
    private class MainViewHolder extends RecyclerView.ViewHolder {
        TextView txtNotice, txtDescription, txtDate, txtFileName;
        ImageView imgDownload;
        LinearLayout titleLayout, downloadLayout;

        MainViewHolder(View v) {
            super(v);
            txtNotice = v.findViewById(R.id.txtNotice);
            txtDescription = v.findViewById(R.id.txtDescription);
            txtDate = v.findViewById(R.id.txtDate);
            txtFileName = v.findViewById(R.id.txtFileName);
            imgDownload = v.findViewById(R.id.imgDownload);
            titleLayout = v.findViewById(R.id.titleLayout);
            downloadLayout = v.findViewById(R.id.downloadLayout);
        }
    }

    private class CustomAdapter extends RecyclerView.Adapter<MainViewHolder> {

        Context context;
        int cardLayout;
        List<CardItem> cardList = new ArrayList<>();


        CustomAdapter(FragmentActivity activity, int cardLayout) {
            this.context = activity;
            this.cardLayout = cardLayout;
        }

        @Override
        public MainViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.card_notice, viewGroup, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MainViewHolder mainViewHolder, final int i) {
            final CardItem cardItem = cardList.get(i);
            Log.d("appdev","notice::"+cardItem.getNotice_file());
            mainViewHolder.txtNotice.setText(cardItem.getTitle());
            mainViewHolder.txtDescription.setText(cardItem.getDescription());
            mainViewHolder.txtDate.setText(cardItem.getDate());
            // An empty notice_file hides both the file-name and download sections. Rows are
            // recycled, so each branch must set both visibilities.
            if (cardItem.getNotice_file().equals("")){
                Log.d("appdev","in if");
                mainViewHolder.titleLayout.setVisibility(View.GONE);
                mainViewHolder.downloadLayout.setVisibility(View.GONE);
            }else {
                Log.d("appdev","in else");
                mainViewHolder.titleLayout.setVisibility(View.VISIBLE);
                mainViewHolder.downloadLayout.setVisibility(View.VISIBLE);
                // the file name is the part after the folder in the stored path
                String message = cardItem.getNotice_file();
                // For a stored path "uploads/notice.pdf", split gives ["uploads", "notice.pdf"]
                // and index 1 is "notice.pdf". A path with no "/" throws
                // ArrayIndexOutOfBoundsException, and with deeper folders only the second segment
                // is taken.
                String[] separated = message.split("/");
                final String part2 = separated[1];
                fileName = part2;
                mainViewHolder.txtFileName.setText(fileName);
                // The listener captures this row's cardItem and part2, so each row downloads its
                // own file even though fileName is shared.
                mainViewHolder.imgDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String mNoticePdf = cardItem.getNotice_file();
                        fileName = part2;
                        String mFileName = fileName;
                        // The relative path is added to the site root to form the URL, and the
                        // bare name becomes the name the file is saved as.
                        new DownloadFile().execute("https://school-portal.example/"+mNoticePdf,mFileName);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return cardList.size();
        }

        /**
         * Appends without notifying the list; this works only because getNotice attaches the
         * adapter after all adds.
         */
        public void add(CardItem cardItem) {
            cardList.add(cardItem);
        }
    }

    private class CardItem {

        private String title, description, date, notice_file;

        public CardItem(String title, String description, String date, String notice_file) {
            this.title = title;
            this.description = description;
            this.date = date;
            this.notice_file = notice_file;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getDate() {
            return date;
        }

        public String getNotice_file() {
            return notice_file;
        }

    }

    /**
     * The toolbar's Up arrow behaves the same as the Back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Parameters are the file URL, then the name to save it as. The result is that name on success
     * or null on failure, and onPostExecute gets it back on the main thread.
     */
    private class DownloadFile extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the shared dialog, which stays up until onPostExecute or a button of the
            // alert hides it.
            viewDialog.showDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.d("appdev", "strings::"+strings);
            String fileUrl = strings[0];
            Log.d("appdev","fileUrl::"+fileUrl);
            String fileName = strings[1];
            Log.d("appdev","fileName::"+fileName);
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            Log.d("appdev", "extStorageDirectory::"+extStorageDirectory);
            File folder = new File(extStorageDirectory, "syllabus");
            // mkdir creates only this one level and its result is ignored, so a folder that
            // already exists is fine.
            folder.mkdir();

            File pdfFile = new File(folder, fileName);

            try {
                // An IOException here is only logged, and the download is still tried.
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // FileDownloader.downloadFile reports success as a boolean, which is turned into the
            // name or null for onPostExecute.
            return FileDownloader.downloadFile(fileUrl, pdfFile) ? fileName : null;
        }

        @Override
        protected void onPostExecute(String savedName) {
            super.onPostExecute(savedName);
            if (savedName != null) {
                downloadCompleteAlert(savedName);
            } else {
                viewDialog.hideDialog();
                // On failure no alert appears, so the dialog is hidden here instead.
                Toast.makeText(Notice.this, "Download failed", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
