/*
 * Shows the school's gallery images in a two-column grid and lets the user preview or save each
 * one. getGallery posts the school id from DBHelper through Volley, turns the response's "posts"
 * array into CardItem entries in a new CustomAdapter, and attaches that adapter once parsing ends.
 * Tapping a thumbnail opens a DialogPlus with the full image. Tapping the download icon starts a
 * DownloadFile task, which uses FileDownloader to write the image into a school_gallery folder on
 * external storage. The fields viewDialog, dialogPlusOne and strImageUrl are shared between the
 * fetch, the row click handlers, the task and the completion alert.
 */
package app.meldazo.schoolapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gallery extends AppCompatActivity {

  ViewDialog viewDialog;
  /**
   * Reused by both the thumbnail preview and the post-download preview; each open replaces the
   * previous dialog in this field.
   */
  DialogPlus dialogPlusOne;
  CustomAdapter customAdapter;
  RelativeLayout layoutGallery;
  TextView tvTitle;
  String strSchoolId, fileName;
  ImageView imgDownload;
  /**
   * Set on each download tap and read later by downloadCompleteAlert, so the alert previews the
   * most recently tapped image even if an earlier download finishes last.
   */
  String strImageUrl;
  LinearLayoutManager mLayoutManager;
  GridLayoutManager gridLayoutManager;
  RecyclerView recycler_gallery;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery);
    setSupportActionBar(findViewById(R.id.toolbar_gallery));
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    tvTitle = findViewById(R.id.txtTitle);
    tvTitle.setText("Gallery");
    DBHelper db = new DBHelper(Gallery.this);
    HashMap<String, String> user = db.getUserDetails();
    strSchoolId = user.get("school_id");
    DBHelper dbHelper = new DBHelper(this);
    dbHelper.DeleteGalleryNotifications();
    layoutGallery = findViewById(R.id.layoutGallery);
    recycler_gallery = findViewById(R.id.recycler_gallery);
    recycler_gallery.setHasFixedSize(true);
    // Two columns per row.
    gridLayoutManager = new GridLayoutManager(Gallery.this, 2);
    recycler_gallery.setLayoutManager(gridLayoutManager);
    // customAdapter is null at this point; the grid stays empty until getGallery's response
    // attaches a filled adapter.
    recycler_gallery.setAdapter(customAdapter);

    getGallery();
  }

  /**
   * Runs only when InternetCheck reports a connection; otherwise nothing is fetched and no message
   * is shown. viewDialog is created only here, and DownloadFile relies on it; this holds because
   * download icons exist only after a fetch that passed through this branch.
   */
  private void getGallery() {
    if (InternetCheck.isConnected(Gallery.this)) {
      viewDialog = new ViewDialog(Gallery.this);
      viewDialog.showDialog();

      customAdapter = new Gallery.CustomAdapter(this, R.layout.card_gallery);

      RequestQueue requestQueue = Volley.newRequestQueue(this);
      JSONObject jsonBody = new JSONObject();
      try {
        jsonBody.put("school_id", strSchoolId);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      JsonObjectRequest fetchGalleryItems = new JsonObjectRequest(Request.Method.POST,
              "https://school.example/android_webservices/school_gallery.php", jsonBody,
              new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                  Log.d("devuser", "response::" + response.toString());
                  // True when "posts" is missing or JSON null; the grid then stays as it was.
                  if (response.isNull("posts")) {
                    viewDialog.hideDialog();
                  } else {
                    viewDialog.hideDialog();
                    recycler_gallery.setVisibility(View.VISIBLE);
                    try {
                      JSONArray jsonArray = response.getJSONArray("posts");
                      for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject objInside = jsonArray.getJSONObject(i);
                        // image is a path relative to the site root and image_name is the caption.
                        // A missing key throws JSONException, which stops the loop before the
                        // adapter is attached, so no rows show.
                        CardItem cardItem = new CardItem(
                                objInside.getString("image"),
                                objInside.getString("image_name"));
                        customAdapter.add(cardItem);
                      }
                      recycler_gallery.setAdapter(customAdapter);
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
      // 600000 ms is a 10-minute timeout, and 0 retries means one attempt, with any failure going
      // to the error listener.
      fetchGalleryItems.setRetryPolicy(new DefaultRetryPolicy(
              600000,
              0,
              DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

      // Volley neither stores nor reuses a cached response, so newly added images appear on the
      // next open.
      fetchGalleryItems.setShouldCache(false);
      requestQueue.add(fetchGalleryItems);
    }
  }

  private class CardItem {
    private String image, image_name;
    public CardItem(String image, String image_name) {
      this.image = image;
      this.image_name = image_name;
    }
    public String getImage() {
      return image;
    }

    public String getImage_name() {
      return image_name;
    }
  }

  private class CustomAdapter extends RecyclerView.Adapter<Gallery.MainViewHolder> {
    Context context;
    int cardLayout;
    List<CardItem> cardList = new ArrayList<>();

    CustomAdapter(FragmentActivity context, int cardLayout) {
      this.context = context;
      this.cardLayout = cardLayout;
    }
    @Override
    public Gallery.MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_gallery, parent, false);
      return new Gallery.MainViewHolder(itemLayout);
    }

    @Override
    public void onBindViewHolder(Gallery.MainViewHolder holder, int position) {
      final CardItem cardItem = cardList.get(position);
      // The relative path is prefixed with the site root; app_logo is shown if Glide fails to load
      // the image.
      Glide.with(Gallery.this).load("https://school.example/" + cardItem.getImage()).error(R.drawable.app_logo).into(holder.imgShare);
      holder.txtImageName.setText(cardItem.getImage_name());
      holder.imgShare.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Log.d("devuser", "image::" + cardItem.getImage());
          // The DialogPlus content view exists once create() returns, which is why imgBig can be
          // looked up before show().
          dialogPlusOne = DialogPlus.newDialog(Gallery.this)
                  .setContentHolder(new ViewHolder(R.layout.dialog_show_image))
                  .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                  .setGravity(Gravity.CENTER)
                  .setCancelable(true)
                  .setPadding(16, 16,16,16)
                  .create();

          ImageView imgBig = (ImageView)dialogPlusOne.findViewById(R.id.imgBig);
          Glide.with(Gallery.this).load("https://school.example/" + cardItem.getImage()).error(R.drawable.app_logo).into(imgBig);
          dialogPlusOne.show();
        }
      });

      holder.imgDownload.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          strImageUrl = cardItem.getImage();
          // The file name is the second "/"-separated segment only: "gallery/pic.jpg" gives
          // "pic.jpg", but "a/b/c.jpg" gives "b". A path with no "/" throws
          // ArrayIndexOutOfBoundsException here.
          String[] splittedArray = (cardItem.getImage()).split("/");
          fileName = splittedArray[1];
          Log.d("devuser", "fileName::" + fileName);
          // The task receives the absolute URL as its first argument and the bare name as its
          // second, the order in which doInBackground reads them.
          new DownloadFile().execute("https://school.example/" + cardItem.getImage(), fileName);
        }
      });
    }

    @Override
    public int getItemCount() {
      return cardList.size();
    }

    public void add(CardItem cardItem) {
      cardList.add(cardItem);
    }
  }

  private class MainViewHolder extends RecyclerView.ViewHolder
  {
    TextView txtImageName;
    ImageView imgShare, imgDownload;
    public MainViewHolder(View view)
    {
      super(view);

      imgShare = view.findViewById(R.id.imgShare);
      imgDownload = view.findViewById(R.id.imgDownload);
      txtImageName = view.findViewById(R.id.txtImageName);
    }
  }

  /**
   * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the spinner
   * covers the whole download; a result of true means the file was written.
   */
  private class DownloadFile extends AsyncTask<String, Void, Boolean> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      viewDialog.showDialog();
    }
    @Override
    protected Boolean doInBackground(String... strings) {
      String fileUrl = strings[0];
      String fileName = strings[1];
      String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
      File folder = new File(extStorageDirectory, "school_gallery");
      // mkdir returns false when the folder already exists, and that result is ignored; only the
      // last folder level is created.
      folder.mkdir();

      File pdfFile = new File(folder, fileName);

      try{
        // Rejects names that would land outside school_gallery, before any file is created.
        if (!isInsideFolder(folder, pdfFile)) {
          Log.d("devuser", "invalid fileName::" + fileName);
          return false;
        }
        // Returns false if the file already exists, which is harmless since FileOutputStream
        // overwrites it. An IOException here is only logged and the download is still attempted,
        // leaving FileDownloader to report failure.
        pdfFile.createNewFile();
      }
      catch (IOException e){
        e.printStackTrace();
      }
      return FileDownloader.downloadFile(fileUrl, pdfFile);
    }
    @Override
    protected void onPostExecute(Boolean saved) {
      super.onPostExecute(saved);
      viewDialog.hideDialog();
      if (saved) {
        downloadCompleteAlert();
      } else {
        Toast.makeText(Gallery.this, "Download failed", Toast.LENGTH_SHORT).show();
      }
    }

    /**
     * getCanonicalFile resolves ".", ".." and symbolic links, so the check compares real
     * locations. "pic.jpg" has parent school_gallery and passes. ".." resolves to the storage
     * root, whose parent is a different folder, so it fails. "." resolves to school_gallery
     * itself, whose parent is the storage root, so it also fails.
     */
    private boolean isInsideFolder(File folder, File file) throws IOException {
      File parent = file.getCanonicalFile().getParentFile();
      return parent != null && parent.equals(folder.getCanonicalFile());
    }
  }

  /**
   * Not cancelable, so only Ok closes it; Ok then opens the preview dialog for strImageUrl, the
   * image from the latest download tap.
   */
  private void downloadCompleteAlert() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setTitle("Download Complete");
    alertDialogBuilder
            .setMessage("Your file has downloaded in folder school gallery.")
            .setCancelable(false)
            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,int id) {
                viewDialog.hideDialog();
                dialogPlusOne = DialogPlus.newDialog(Gallery.this)
                        .setContentHolder(new ViewHolder(R.layout.dialog_show_image))
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setGravity(Gravity.CENTER)
                        .setCancelable(true)
                        .setPadding(16, 16,16,16)
                        .create();

                ImageView imgBig = (ImageView)dialogPlusOne.findViewById(R.id.imgBig);
                Glide.with(Gallery.this).load("https://school.example/" + strImageUrl).error(R.drawable.app_logo).into(imgBig);
                dialogPlusOne.show();
                dialog.dismiss();
              }});

    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // The toolbar up arrow behaves like the back key, and the event is reported as handled.
    if (id == android.R.id.home) {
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
