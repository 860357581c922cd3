/*
 * Shows a school's profile screen. On creation it reads the stored school id, posts it to the
 * portal's achievement web service and expects a JSON array whose element 0 holds a school_details
 * object and element 1 an image array. The response fills the shared string fields and text views,
 * loads the school and principal photos with Glide, and collects achievement image paths into
 * achievementImages, which feeds a looping ViewPager slideshow through SlidingImages_Adapter. A
 * progress dialog covers the request and is hidden on every success, parse-failure and error path.
 * Three text views open the change-password screen, the app's Play Store page or the staff list.
 */
package app.meldazo.schoolapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.meldazo.schoolapp.ChangePassword;
import app.meldazo.schoolapp.Connectivity.DBHelper;
import app.meldazo.schoolapp.Connectivity.InternetCheck;
import app.meldazo.schoolapp.Connectivity.ViewDialog;
import app.meldazo.schoolapp.R;
import app.meldazo.schoolapp.StaffDetails;
import app.meldazo.schoolapp.infiniteviewpager.InfinitePagerAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolFragment extends Fragment implements View.OnClickListener {

    TextView txtStaffDetails, txtSchoolName, txtPrincipalName, txtChangePass, txtContact, txtAddress, txtWebsite, txtEmailId, txtShareApp;
    ImageView imgSchool, imgPrincipal;
    ViewPager viewPager;
    RelativeLayout layoutSchoolInfo;

    /**
     * Filled only from the school_details object of a successful response; they stay null until
     * then.
     */
    String strSchoolId, strSchoolPic, strShortName, strSchoolName, strAddress, strContact,
            strEmail, strWebsite, strPrincipalName, strPrincipalPic;
    /**
     * Created anew for each request so the response and error callbacks hide the same dialog that
     * was shown.
     */
    ViewDialog viewDialog;

    /**
     * Replaced with a fresh list at each request; an adapter built earlier keeps its reference to
     * the old list.
     */
    ArrayList<String> achievementImages = new ArrayList<>();
    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment SchoolFragment.
     */

    public static SchoolFragment newInstance() {
        // No argument bundle is set, so the fragment needs nothing from its caller beyond the
        // stored user details.
        SchoolFragment fragment = new SchoolFragment();
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public SchoolFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_school_fragment, container, false);

        // Must be read before getSchoolDetailsImage below, which posts this id as the request
        // body.
        strSchoolId = new DBHelper(getActivity()).getUserDetails().get("school_id");
        layoutSchoolInfo = view.findViewById(R.id.layoutSchoolInfo);
        txtStaffDetails = view.findViewById(R.id.txtStaffDetails);
        txtSchoolName = view.findViewById(R.id.txtSchoolName);
        txtPrincipalName = view.findViewById(R.id.txtPrincipalName);
        txtChangePass = view.findViewById(R.id.txtChangePass);
        txtContact = view.findViewById(R.id.txtContact);
        txtAddress = view.findViewById(R.id.txtAddress);
        txtWebsite = view.findViewById(R.id.txtWebsite);
        txtEmailId = view.findViewById(R.id.txtEmailId);
        txtShareApp = view.findViewById(R.id.txtShareApp);
        imgSchool = view.findViewById(R.id.imgSchool);
        imgPrincipal = view.findViewById(R.id.imgPrincipal);
        viewPager = view.findViewById(R.id.pager);


        // The fragment itself is the listener; onClick tells the three views apart by id.
        txtStaffDetails.setOnClickListener(this);
        txtShareApp.setOnClickListener(this);
        txtChangePass.setOnClickListener(this);


        // Started from onCreateView, so the request is sent again whenever the view is recreated.
        getSchoolDetailsImage();
        return view;
    }

    private void getSchoolDetailsImage() {
        // When offline nothing is requested and no dialog is shown, so the layout keeps its
        // inflated state.
        if (InternetCheck.isConnected(getActivity())) {
            viewDialog = new ViewDialog(getActivity());
            viewDialog.showDialog();
            achievementImages = new ArrayList<String>();
            RequestQueue queue = Volley.newRequestQueue(getActivity());
            JSONObject object = new JSONObject();
            try {
                object.put("school_id", strSchoolId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.POST,
                    "https://school-portal.example/android_webservices/school_details_achievemnt.php", object,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // The response can arrive after the fragment has left its activity;
                            // returning here skips the view updates and Glide calls that need a
                            // host.
                            if (getActivity() == null) {
                                viewDialog.hideDialog();
                                return;
                            }
                            try {
                                Log.d("SchoolFragment", "response::" + response.toString());
                                // Fewer than two array elements make one of these calls throw,
                                // which lands in the catch block and only hides the dialog.
                                JSONObject jsonObject = response.getJSONObject(0);
                                JSONObject jsonObjectAchievmnt = response.getJSONObject(1);
                                // The layout is hidden only when both keys are null; if just one
                                // is null, the matching getJSONObject or getJSONArray below throws
                                // into the catch block with the layout already shown.
                                if (jsonObject.isNull("school_details") && jsonObjectAchievmnt.isNull("image")) {
                                    viewDialog.hideDialog();
                                    layoutSchoolInfo.setVisibility(View.GONE);
                                } else {
                                    viewDialog.hideDialog();
                                    layoutSchoolInfo.setVisibility(View.VISIBLE);

                                    JSONObject jsonObjectInside = jsonObject.getJSONObject("school_details");
                                    strSchoolPic = jsonObjectInside.getString("school_photo");
                                    strShortName = jsonObjectInside.getString("short_name");
                                    strSchoolName = jsonObjectInside.getString("school_name");
                                    strAddress = jsonObjectInside.getString("address");
                                    strContact = jsonObjectInside.getString("office_contact");
                                    strEmail = jsonObjectInside.getString("email");
                                    strWebsite = jsonObjectInside.getString("website");
                                    strPrincipalName = jsonObjectInside.getString("principal_name");
                                    strPrincipalPic = jsonObjectInside.getString("principal_pic");

                                    // Stored photo fields hold paths relative to the portal's base
                                    // address; a failed load falls back to the app logo.
                                    Glide.with(getActivity()).load("https://school-portal.example/"
                                            + strSchoolPic)
                                            .error(R.drawable.app_logo)
                                            .into(imgSchool);

                                    Glide.with(getActivity()).load("https://school-portal.example/"
                                            + strPrincipalPic)
                                            .error(R.drawable.app_logo)
                                            .into(imgPrincipal);

                                    txtSchoolName.setText(strSchoolName);
                                    txtPrincipalName.setText(strPrincipalName);
                                    txtContact.setText(strContact);
                                    txtAddress.setText(strAddress);
                                    txtWebsite.setText(strWebsite);
                                    txtEmailId.setText(strEmail);


                                    // Each element must carry an image_achievement key or
                                    // getString throws and the remaining entries are skipped.
                                    JSONArray jsonArray = jsonObjectAchievmnt.getJSONArray("image");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = (JSONObject) jsonArray.get(i);
                                        String imgUrl = obj.getString("image_achievement");
                                        achievementImages.add(imgUrl);
                                    }

                                    // Drops every empty path, e.g. a list of "a.jpg", "" and
                                    // "b.jpg" becomes two entries, so the slider never tries to
                                    // load the bare base address.
                                    achievementImages.removeAll(Collections.singleton(""));
                                    // With no usable paths the pager is left without an adapter.
                                    if (achievementImages.size() > 0) {
                                        AnimatedSlideShow();
                                    }
                                }
                                viewDialog.hideDialog();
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
            // 600000 ms gives each attempt a ten-minute timeout; with zero retries the backoff
            // multiplier never applies.
            int socketTimeout = 600000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjectRequest.setRetryPolicy(policy);
            // Without the cache each call reaches the server instead of replaying a stored
            // response.
            jsonObjectRequest.setShouldCache(false);
            queue.add(jsonObjectRequest);
        }
    }

    private void AnimatedSlideShow() {
        // The adapter receives the current achievementImages list itself, not a copy.
        SlidingImages_Adapter adapter = new SlidingImages_Adapter(getActivity(), achievementImages);
        // InfinitePagerAdapter wraps the finite adapter so the pager can scroll past the last
        // image.
        InfinitePagerAdapter infinitePagerAdapter = new InfinitePagerAdapter(adapter);
        viewPager.setAdapter(infinitePagerAdapter);
        float NEGATIVE = -30;
        float pageMargin = NEGATIVE;
        // The -30 dp margin is converted to pixels and truncated toward zero, e.g. a density of
        // 2.625 gives -78.75 and then -78, so neighbouring pages overlap.
        viewPager.setPageMargin((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageMargin, getResources().getDisplayMetrics())));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtChangePass:
                Intent intent = new Intent(getActivity(), ChangePassword.class);
                // The "student" tag is passed to ChangePassword as an extra.
                intent.putExtra("tag", "student");
                startActivity(intent);
                break;

            case R.id.txtShareApp:
                Intent i = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW on the store page lets the system pick an app to open it.
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=app.meldazo.schoolapp"));
                startActivity(i);
                break;

            case R.id.txtStaffDetails:
                startActivity(new Intent(getActivity(), StaffDetails.class));
                break;
        }
    }

    /**
     * Serves one page per stored image path; instantiateItem returns the inflated root view as the
     * page key, which isViewFromObject and destroyItem rely on.
     */
    private class SlidingImages_Adapter extends PagerAdapter {
        final ArrayList<String> IMAGES;
        final LayoutInflater inflater;
        final Context context;

        /**
         * The layout inflater is fetched once here and reused for every page.
         */
        SlidingImages_Adapter(Context context, ArrayList<String> IMAGES) {
            this.context = context;
            this.IMAGES = IMAGES;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the root view returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The count follows the list handed in at construction, so adding to that list without
            // notifying the adapter leaves the pager out of step.
            return IMAGES.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // attachToRoot is false because the view is added to the container by hand further
            // down.
            View imageLayout = inflater.inflate(R.layout.sliding_image_layout, view, false);
            RoundedImageView imageView = imageLayout
                    .findViewById(R.id.image);

            // The path at this position is appended to the portal's base address; a failed load
            // shows the app logo.
            Glide.with(context).load("https://school-portal.example/"
                    + IMAGES.get(position))
                    .error(R.drawable.app_logo)
                    .into(imageView);

            view.addView(imageLayout, 0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            return imageLayout;
        }


    }

}
