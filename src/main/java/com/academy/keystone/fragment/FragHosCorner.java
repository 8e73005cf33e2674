/*
 * Shows a profile page with a year-by-year comment pager, filled from one network reply. On view
 * creation it hides the host activity's toolbar, app bar and rel_tool, then posts the user id and
 * a fixed hos_corner_id "1" to the configured endpoint. The reply sets the image, name, title and
 * description, in English or in the "_cn" text depending on the app language. Its comment_list
 * years feed a horizontal AdapterYear list. The first year, and any year passed back through
 * onYearSelected, rebuilds a one-page ViewPager whose page is a TabFragment carrying that year in
 * its arguments.
 */
package com.academy.keystone.fragment;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.academy.keystone.R;
import com.academy.keystone.adapter.AdapterYear;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragHosCorner extends Fragment implements AdapterYear.ViewClickListener{
    ImageView back;
    View view;
    CircularImageView img_profile;
    Toolbar too1, toolbar;
    RelativeLayout rel_tool;
    AppBarLayout appbarLayout;
    AdapterYear adapterYear;
    GlobalClass globalClass;
    RecyclerView recyler_view;
    /**
     * yearList holds one map per year under the key "year" and is cleared on each reply;
     * yearDataList gets one map per yearData entry and is recreated only in onCreateView.
     */
    ArrayList<HashMap<String, String>> yearDataList, yearList;
    TextView txtname, txt_school, txt_desc;
    private boolean alreadyExecuted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_hos_corner, container, false);
        // requireNonNull throws if the fragment is not attached; the application context must be a
        // GlobalClass or the cast fails.
        globalClass = (GlobalClass) Objects.requireNonNull(getActivity()).getApplicationContext();

        back = view.findViewById(R.id.back);
        // These views are looked up in the host activity, not in this fragment's layout, so the
        // activity layout must contain them or setVisibility throws.
        appbarLayout=getActivity().findViewById(R.id.appbarLayout);
        too1=getActivity().findViewById(R.id.toolbar);
        too1.setVisibility(View.GONE);
        appbarLayout.setVisibility(View.GONE);
        yearDataList = new ArrayList<>();
        yearList = new ArrayList<>();
        txtname = view.findViewById(R.id.txt_name);
        txt_school = view.findViewById(R.id.txt_school);
        recyler_view = view.findViewById(R.id.horizontalScroll_linear);
        txt_desc = view.findViewById(R.id.txt_desc);
        img_profile = view.findViewById(R.id.img_profile);
        rel_tool=getActivity().findViewById(R.id.rel_tool);
        rel_tool.setVisibility(View.GONE);
        // The year list scrolls sideways, one item per year from the reply.
        recyler_view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // The request is sent once per view: onDestroyView resets the flag, so a view recreated
        // from the back stack is filled again.
        if (!alreadyExecuted) {
            hos_corner_details(globalClass.getId(), "1");
            alreadyExecuted = true;
        }

        setupCollapsingToolbar();
        // Back pops this fragment only when the back stack has entries; otherwise it just logs and
        // the screen stays.
        back.setOnClickListener(view -> {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                Log.i("MainActivity", "popping backstack");
                fm.popBackStack();
            } else {
                Log.i("MainActivity", "nothing on backstack, calling super");
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        alreadyExecuted = false;
    }

    @Override
    public void onDetach() {
        // Only rel_tool is made visible again here; the toolbar and app bar hidden in onCreateView
        // are left as they are.
        rel_tool.setVisibility(View.VISIBLE);

        super.onDetach();
    }

    private void setupCollapsingToolbar() {
        // Turning the title off stops the collapsing layout from drawing its own title over the
        // header.
        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.collapse_toolbar);
        collapsingToolbarLayout.setTitleEnabled(false);
    }

    private void setupViewPager(String yyyy) {
        // The pager is looked up in this fragment's view each time, so it must run only while that
        // view exists.
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        Log.d("Constraints", "setupViewPager: "+yyyy);
        setupViewPager(viewPager,yyyy);
    }

    private void setupViewPager(ViewPager viewPager,String yyyy) {
        // Pages go to this fragment's child manager, so they live and go with it.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        TabFragment tabFragment = new TabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("year",yyyy);
        Log.d("Constraints", "setupViewPager: "+yyyy);

        tabFragment.setArguments(bundle);
        adapter.addFrag(tabFragment, "");
        // Removing the views and clearing the adapter before setting the new one makes the pager
        // drop its old page, so a TabFragment with the new year is shown instead of a cached page.
        viewPager.removeAllViewsInLayout();
        viewPager.removeAllViews();
        viewPager.setAdapter(null);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onYearSelected(String yyyy) {
        setupViewPager(yyyy);
    }

    /**
     * Holds at most one page, because addFrag replaces the list contents instead of appending.
     */
    static class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
            if (manager.getFragments() != null) {
                manager.getFragments().clear();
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

        public void addFrag(Fragment fragment, String title) {
            // After addFrag, getCount is always 1, and position 0 is the only valid index for
            // getItem and getPageTitle.
            mFragmentList.clear();
            mFragmentTitleList.clear();
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    public void hos_corner_details(String user_id, String hos_corner_id) {
        String urls = AppConfig.hos_corner_details;
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("hos_corner_id", hos_corner_id);
        Log.d("Constraints", "hos_corner: "+map);
        new PostDataParser(getActivity(), urls, map, true, response -> {
            // Replies that arrive after the fragment is detached are dropped, so no views are
            // touched without a host.
            if (!isAdded()) return;
            if (response != null) {
                try {
                    // Clearing first keeps a repeated reply from duplicating years in the list.
                    yearList.clear();
                    Log.d("TAGGG", "data = " + String.valueOf(response));
                    // optInt gives 0 when "status" is missing, so such a reply changes nothing on
                    // screen.
                    int status = response.optInt("status");
                    // The image field holds only a name; this base URL is put in front of it
                    // before loading.
                    String s_url=response.optString("hos_corner_url");
                    if (status == 1) {
                        // getJSONObject throws JSONException if the key is absent; the catch below
                        // stops parsing, and anything already set on screen stays.
                        JSONObject object = response.getJSONObject("hos_corner_details");
                        String pres_id = object.optString("id");
                        String pres_name = object.optString("name");
                        String pres_name_cn = object.optString("name_cn");
                        String title = object.optString("title");
                        String title_cn = object.optString("title_cn");
                        String img = object.optString("image");
                        String desc = object.optString("description");
                        String desc_cn = object.optString("description_cn");
                        String addedOn = object.optString("addedOn");
                        String addedBy = object.optString("addedBy");
                        String modifiedBy = object.optString("modifiedBy");

                        String modifiedOn = object.optString("modifiedOn");
                        String status_ = object.optString("status");
                        String deleted = object.optString("deleted");
                        Log.d("Constraints", "onGetResponseHOS: "+s_url+img);
                        // An empty image name skips Picasso, so the layout's own image remains.
                        if (!img.equals("")) {
                            Picasso.get().load(s_url+img).into(img_profile);
                        }
                        // Any language other than "en" falls to the "_cn" fields.
                        if (globalClass.getAppLanguage().equals("en")) {
                            txtname.setText(pres_name);
                            txt_school.setText(title);
                            // fromHtml followed by toString strips markup to plain text, so
                            // "<b>Hi</b>" shows as "Hi".
                            String formatted_desc = Html.fromHtml(desc).toString();
                            txt_desc.setText(formatted_desc);
                        }
                        else {
                            txtname.setText(pres_name_cn);
                            txt_school.setText(title_cn);
                            String formatted_desc = Html.fromHtml(desc_cn).toString();
                            txt_desc.setText(formatted_desc);
                        }
                        // Each comment_list element is one year; two elements give two entries in
                        // yearList.
                        JSONArray years = object.getJSONArray("comment_list");
                        for (int i = 0; i < years.length(); i++) {
                            JSONObject yearObject = years.getJSONObject(i);
                            String year = yearObject.optString("year");

                            HashMap<String, String> yearMap = new HashMap<>();
                            yearMap.put("year", year);

                            yearList.add(yearMap);
                            // A year without a yearData array throws here, ending the parse after
                            // that year was already added to yearList.
                            JSONArray yearData = yearObject.getJSONArray("yearData");
                            for (int i2 = 0; i2 < yearData.length(); i2++) {
                                JSONObject yearDataObject = yearData.getJSONObject(i2);


                                HashMap<String, String> yearDataMap = new HashMap<>();
                                yearDataList.add(yearDataMap);
                            }
                        }
                        // With no years, neither the year list nor the pager is set up.
                        if (!yearList.isEmpty()) {
                            Log.d("Constraints", "onGetResponse: "+yearList.get(0).get("year"));
                            // Passing this fragment as the listener routes year selections back to
                            // onYearSelected.
                            adapterYear = new AdapterYear(yearList, getActivity(), this);
                            recyler_view.setAdapter(adapterYear);
                            // The first year in the reply, say "2021", is shown in the pager
                            // before the user picks one.
                            setupViewPager(yearList.get(0).get("year"));
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed; the user sees no message, and the fields
                    // already filled stay on screen.
                    e.printStackTrace();

                }
            }
        });
    }

}
