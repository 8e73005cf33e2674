/*
 * Shows a profile with its name, title, photo and description, plus a horizontal list of years
 * whose selection switches the content below. onCreate sends hos_corner_details with the "type_id"
 * extra, or "1" when the intent has no extras. The reply fills the views and yearList, attaches
 * AdapterYear and opens the first year. Each year chosen later arrives through onYearSelected and
 * rebuilds the ViewPager with a single TabFragment that receives the year as its "year" argument.
 */
package com.academy.keystone.pushnoti.pushActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.academy.keystone.R;
import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.adapter.AdapterYear;
import com.academy.keystone.fragment.TabFragment;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_HosCorner extends AppCompatActivity implements AdapterYear.ViewClickListener {

    private static final String TAG = "Constraints";

    /**
     * One map per year holding only the key "year". It is cleared at the start of every successful
     * reply and feeds AdapterYear.
     */
    ArrayList<HashMap<String, String>> yearList;
    RecyclerView recyler_view;
    ArrayList<HashMap<String, String>> yearDataList;
    TextView txtname, txt_school;
    ImageView back;
    GlobalClass globalClass;
    AdapterYear adapterYear;
    TextView txt_desc;
    CircularImageView img_profile;
    private boolean alreadyExecuted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frag_hos_corner);

        globalClass = (GlobalClass) getApplicationContext();

        back = findViewById(R.id.back);
        txtname = findViewById(R.id.txt_name);
        txt_school = findViewById(R.id.txt_school);
        recyler_view = findViewById(R.id.horizontalScroll_linear);
        txt_desc = findViewById(R.id.txt_desc);
        img_profile = findViewById(R.id.img_profile);

        yearDataList = new ArrayList<>();

        yearList = new ArrayList<>();

        recyler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // When extras exist but lack "type_id", a null id is sent as hos_corner_id.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String type_id = extras.getString("type_id");
            hos_corner_details(globalClass.getId(), type_id);
            alreadyExecuted = true;
        } else {
            if (!alreadyExecuted) {
                hos_corner_details(globalClass.getId(), "1");
                alreadyExecuted = true;
            }
        }

        setupCollapsingToolbar();


        back.setOnClickListener(view1 -> {
            Intent intent = new Intent(Act_HosCorner.this, ContainerMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });

    }


    /**
     * Turns off the collapsing title so the layout draws no title text while collapsing.
     */
    private void setupCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar =
                findViewById(R.id.collapse_toolbar);

        collapsingToolbar.setTitleEnabled(false);

    }

    /**
     * Looks up the pager and rebuilds it for the given year.
     */
    private void setupViewPager(String year) {
        ViewPager viewPager = findViewById(R.id.viewpager);
        Log.d(TAG, "setupViewPager: " + year);
        setupViewPager(viewPager, year);
    }

    /**
     * Every call builds a new adapter holding just one TabFragment for the chosen year. The
     * pager's views and old adapter are removed before the new adapter is set, so the pager shows
     * only that year's page.
     */
    private void setupViewPager(ViewPager viewPager, String year) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        TabFragment tabFragment = new TabFragment();

        Bundle bundle = new Bundle();
        bundle.putString("year", year);

        Log.d(TAG, "setupViewPager: " + year);
        tabFragment.setArguments(bundle);

        adapter.addFrag(tabFragment, "");

        viewPager.removeAllViewsInLayout();
        viewPager.removeAllViews();

        viewPager.setAdapter(null);

        viewPager.setAdapter(adapter);
    }


    @Override
    public void onYearSelected(String year) {
        setupViewPager(year);
    }

    @Override
    public void onResume() {
        super.onResume();
        getSupportActionBar().hide();
    }


    /**
     * Posts user_id and hos_corner_id through PostDataParser and ignores a null reply. optInt
     * reads status 1 from either a number or the string "1", and any other status leaves the views
     * unchanged.
     */
    public void hos_corner_details(String user_id, String hos_corner_id) {

        String url = AppConfig.hos_corner_details;

        HashMap<String, String> map = new HashMap<>();

        map.put("user_id", user_id);
        map.put("hos_corner_id", hos_corner_id);

        Log.d(TAG, "hos_corner_details: " + map);

        new PostDataParser(Act_HosCorner.this, url, map, true, object -> {

            if (object != null) {

                try {

                    yearList.clear();

                    Log.d(TAG, "hos_corner_details response = " + object);

                    int status = object.optInt("status");
                    String hos_corner_url = object.optString("hos_corner_url");

                    if (status == 1) {

                        JSONObject jsonObject = object.getJSONObject("hos_corner_details");

                        String id = jsonObject.optString("id");
                        String name = jsonObject.optString("name");
                        String name_cn = jsonObject.optString("name_cn");
                        String title = jsonObject.optString("title");
                        String title_cn = jsonObject.optString("title_cn");
                        String image = jsonObject.optString("image");
                        String description = jsonObject.optString("description");
                        String description_cn = jsonObject.optString("description_cn");
                        String addedOn = jsonObject.optString("addedOn");
                        String addedBy = jsonObject.optString("addedBy");
                        String modifiedBy = jsonObject.optString("modifiedBy");
                        String modifiedOn = jsonObject.optString("modifiedOn");
                        String status1 = jsonObject.optString("status");
                        String deleted = jsonObject.optString("deleted");

                        Log.d(TAG, "onGetResponseHOS: " + hos_corner_url + image);

                        // The photo is requested only for a non-empty image name. The load
                        // placeholder shows until Picasso finishes.
                        if (!image.equals("")) {
                            Picasso.get().load(hos_corner_url + image).placeholder(R.mipmap.load).into(img_profile);
                        }

                        // Html.fromHtml turns the description into plain text, dropping its tags,
                        // before it goes into the TextView.
                        if (globalClass.getAppLanguage().equals("en")) {

                            txtname.setText(name);
                            txt_school.setText(title);

                            String output = Html.fromHtml(description).toString();
                            txt_desc.setText(output);

                        } else {
                            txtname.setText(name_cn);
                            txt_school.setText(title_cn);

                            String output = Html.fromHtml(description_cn).toString();
                            txt_desc.setText(output);
                        }

                        // Each entry needs a "year" and a "yearData" array. A missing one throws
                        // JSONException, which is caught below; the profile views set above stay,
                        // and the year list is not attached.
                        JSONArray years = jsonObject.getJSONArray("comment_list");
                        for (int i = 0; i < years.length(); i++) {
                            JSONObject yearObject = years.getJSONObject(i);

                            String year = yearObject.optString("year");

                            HashMap<String, String> yearEntry = new HashMap<>();
                            yearEntry.put("year", year);

                            yearList.add(yearEntry);

                            JSONArray yearData = yearObject.getJSONArray("yearData");
                            for (int j = 0; j < yearData.length(); j++) {

                                JSONObject yearDataObject = yearData.getJSONObject(j);

                                HashMap<String, String> yearDataMap = new HashMap<>();


                                yearDataList.add(yearDataMap);
                            }


                        }


                        // The first year is selected by default, and the pager is built only when
                        // the response lists at least one year.
                        if (!yearList.isEmpty()) {
                            Log.d(TAG, "onGetResponse: " + yearList.get(0).get("year"));
                            // The activity is passed as the click listener, so a tapped year comes
                            // back through onYearSelected.
                            adapterYear = new AdapterYear(yearList, this, Act_HosCorner.this);
                            recyler_view.setAdapter(adapterYear);

                            setupViewPager(yearList.get(0).get("year"));
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });

    }


    /**
     * Pager adapter that backs the year content; it holds fragments in a list that addFrag keeps
     * to one entry.
     */
    static class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);

            if (fm.getFragments() != null) {

                fm.getFragments().clear();

            }
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Clears both lists before adding, so the adapter holds at most one fragment and one
         * title. getCount is 0 before the first call and 1 after it.
         */
        public void addFrag(Fragment fragment, String title) {

            mFragmentList.clear();
            mFragmentTitleList.clear();

            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the one passed to addFrag, an empty string in setupViewPager.
            return mFragmentTitleList.get(position);
        }

    }

}
