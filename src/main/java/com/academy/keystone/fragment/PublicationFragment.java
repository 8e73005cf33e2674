/*
 * Shows publications grouped by category as tabs over a ViewPager, one page per group.
 * onCreateView adjusts the host activity's toolbar, links the tabs to the pager and calls
 * getPublication, which fetches all groups for the signed-in user, builds one NewsModel per group
 * holding its NewsItem list, and then installs the pager adapter. The toolbar back arrow pops the
 * fragment back stack.
 */
package com.academy.keystone.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.academy.keystone.R;
import com.academy.keystone.adapter.ViewPagerAdapterPublication;
import com.academy.keystone.model.NewsItem;
import com.academy.keystone.model.NewsModel;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;
import com.academy.keystone.util.Preferences;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicationFragment extends Fragment {

    GlobalClass globalClass;

    ImageView img_profile;
    ImageView back;
    TextView tool_title;
    private TabLayout tabLayout;
    public ViewPager mViewPager;

    Preferences preference;
    RelativeLayout loadingPanel, rel_tool;
    AppBarLayout appbarLayout;


    /**
     * One NewsModel per tab, each carrying its own item list; cleared and refilled by each reply
     * to getPublication.
     */
    ArrayList<NewsModel> newsArrayList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.publication_layout, container, false);
        // Cast to the application object, which supplies the user id for the request.
        globalClass = (GlobalClass) (getActivity()).getApplicationContext();
        preference = new Preferences(getActivity());
        preference.loadPrefrence();
        // Looked up in the activity rather than in this fragment's view, since the toolbar belongs
        // to the host layout.
        appbarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbarLayout);
        tool_title = (TextView) getActivity().findViewById(R.id.tool_title);
        img_profile = (ImageView) getActivity().findViewById(R.id.img_profile);
        back = (ImageView) getActivity().findViewById(R.id.back);
        // Swaps the profile image for the back arrow on the activity's toolbar.
        img_profile.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);


        back = (ImageView) getActivity().findViewById(R.id.back);
        appbarLayout.setVisibility(View.VISIBLE);
        // The title comes from a string resource, so it follows the device language.
        tool_title.setText(R.string.publication);
        loadingPanel = (RelativeLayout) view.findViewById(R.id.loadingPanel);
        loadingPanel.setVisibility(View.GONE);
        rel_tool = (RelativeLayout) getActivity().findViewById(R.id.rel_tool);
        rel_tool.setVisibility(View.VISIBLE);


        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout_publication);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager_publication);

        // Linked before any adapter exists; TabLayout rebuilds its tabs when the pager later gets
        // its adapter in setViewPagerAdapter.
        tabLayout.setupWithViewPager(mViewPager);
        newsArrayList = new ArrayList<>();
        getPublication(globalClass.getId());

        back.setOnClickListener(v -> {
            // getFragmentManager returns the manager that added this fragment, so popping removes
            // this screen when it was added with a back stack entry.
            FragmentManager manager = getFragmentManager();

            if (manager.getBackStackEntryCount() > 0) {
                Log.i("MainActivity", "popping backstack");
                manager.popBackStack();
            } else {
                // With an empty back stack the tap only logs and the screen stays.
                Log.i("MainActivity", "nothing on backstack, calling super");
            }

        });

        return view;
    }


    /**
     * Fetches every publication group in one POST and rebuilds newsArrayList from it. The adapter
     * is set only when status is 1; a null reply or another status leaves the pager as it was,
     * with the loading panel hidden.
     */
    public void getPublication(String id) {
        loadingPanel.setVisibility(View.VISIBLE);
        String publication_list = AppConfig.publication_list;
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", id);
        new PostDataParser(getActivity(), publication_list, map, true, data -> {
            loadingPanel.setVisibility(View.GONE);
            if (data != null) {
                try {
                    // Cleared before the status check, so a failed status also empties the list
                    // the current adapter holds.
                    newsArrayList.clear();
                    Log.d("TAGGG", "publication_list data = " + data);
                    int status = data.optInt("status");
                    String publication_file_url = data.optString("publication_file_url");
                    // Image names below are joined to this base address to form full image
                    // addresses.
                    String publication_image_url = data.optString("publication_image_url");
                    if (status == 1) {
                        JSONArray jsonArray = data.getJSONArray("publication_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c_data = jsonArray.getJSONObject(i);
                            NewsModel newsModel = new NewsModel();
                            newsModel.setId(c_data.optString("id"));
                            newsModel.setName(c_data.optString("name"));
                            newsModel.setName_cn(c_data.optString("name_cn"));

                            ArrayList<NewsItem> newsItems = new ArrayList<>();
                            // Each group repeats the publication_list key for its own items;
                            // getJSONArray throws when a group lacks it, and the catch then ends
                            // parsing with no adapter set.
                            JSONArray subArray = c_data.getJSONArray("publication_list");
                            for (int j = 0; j < subArray.length(); j++) {
                                JSONObject subData = subArray.getJSONObject(j);
                                NewsItem item = new NewsItem();
                                item.setId(subData.optString("id"));
                                item.setTitle(subData.optString("title"));
                                item.setTitle_cn(subData.optString("title_cn"));
                                item.setDescription(subData.optString("description"));
                                item.setImage(publication_image_url + subData.optString("image"));
                                item.setDescription_cn(subData.optString("description_cn"));
                                item.setAddedBy(subData.optString("addedBy"));
                                item.setTotal_likes(subData.optInt("total_likes"));
                                item.setTotal_comments(subData.optString("total_comments"));
                                item.setTotal_share(subData.optInt("total_share"));
                                item.setSlug(subData.optString("slug"));
                                item.setIs_liked(subData.optInt("is_liked"));
                                item.setIs_commented(subData.optString("is_commented"));
                                item.setLink(subData.optString("link"));
                                item.setCategory_id(subData.optString("category_id"));
                                item.setGroup_ids(subData.optString("group_ids"));
                                item.setDatetime(subData.optString("datetime"));
                                item.setModifiedBy(subData.optString("modifiedBy"));
                                item.setModifiedOn(subData.optString("modifiedOn"));
                                item.setStatus(subData.optString("status"));
                                item.setDeleted(subData.optString("deleted"));
                                item.setAddedOn(subData.optString("addedOn"));
                                item.setStart_date(subData.optString("start_date"));
                                item.setEnd_date(subData.optString("end_date"));
                                item.setStart_time(subData.optString("start_time"));
                                // Publications also carry a location, which the news list in this
                                // program does not read.
                                item.setLocation(subData.optString("location"));
                                item.setEnd_time(subData.optString("end_time"));
                                newsItems.add(item);
                            }
                            newsModel.setNewsItemArrayList(newsItems);
                            newsArrayList.add(newsModel);
                        }


                            // Runs once after all groups are parsed, so the tab count matches the
                            // group count.
                            setViewPagerAdapter();

                    }
                } catch (Exception e) {
                    // Any exception while parsing ends here; the loading panel was already hidden
                    // before parsing began.
                    e.printStackTrace();
                }
            }
        });
    }

    private void setViewPagerAdapter() {
        // The adapter gets the same list instance, and each NewsModel becomes one page, kept in
        // this fragment's child manager.
        ViewPagerAdapterPublication viewPagerAdapter = new ViewPagerAdapterPublication(getActivity(), getChildFragmentManager(), newsArrayList);
        // Setting a new adapter replaces the earlier pages, so each successful reply rebuilds all
        // tabs.
        mViewPager.setAdapter(viewPagerAdapter);

    }

}
