/*
 * Loads the user's events, grouped by category, and shows each category as a tab of a ViewPager.
 * getEvent posts user_id through PostDataParser. Its callback turns each category into a NewsModel
 * that holds its list of NewsItem objects, and setViewPagerAdapter then hands the whole list to a
 * new ViewPagerAdapterEvent. The fragment also makes the activity's toolbar, app bar and rel_tool
 * visible, since Frag_Message hides rel_tool while it is shown.
 */
package com.academy.keystone.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.academy.keystone.R;
import com.academy.keystone.adapter.ViewPagerAdapterEvent;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class Frag_UpdateEvent extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    View view;
    Preferences preference;
    GlobalClass globalClass;
    ArrayList<NewsModel> newsArrayList;
    RelativeLayout loadingPanel, rel_tool;
    Toolbar toolbar;
    AppBarLayout appbarLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_news_layout, container, false);
        // requireNonNull throws at once if the fragment has no activity, instead of failing later
        // on a null activity.
        globalClass = (GlobalClass) Objects.requireNonNull(getActivity()).getApplicationContext();

        preference = new Preferences(getActivity());
        preference.loadPrefrence();


        viewPager = view.findViewById(R.id.view_pager_new);
        rel_tool = getActivity().findViewById(R.id.rel_tool);
        // The activity's rel_tool, toolbar and app bar are all set visible here, so this screen
        // shows them whatever the previous fragment left.
        rel_tool.setVisibility(View.VISIBLE);
        tabLayout = view.findViewById( R.id.tab_layout);
        // The tabs are linked before any adapter exists; TabLayout fills its tabs once
        // setViewPagerAdapter sets the pager's adapter.
        tabLayout.setupWithViewPager(viewPager);
        loadingPanel = view.findViewById(R.id.loadingPanel);
        loadingPanel.setVisibility(View.GONE);
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        appbarLayout = getActivity().findViewById(R.id.appbarLayout);
        appbarLayout.setVisibility(View.VISIBLE);

        newsArrayList = new ArrayList<>();

        getEvent(globalClass.getId());

        return view;
    }

    /**
     * The loading panel is hidden only inside the callback when data is not null; a null reply
     * leaves the panel visible and the pager unchanged.
     */
    public void getEvent(String userID) {
        loadingPanel.setVisibility(View.VISIBLE);
        String eventList = AppConfig.event_list;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", userID);
        new PostDataParser(getActivity(), eventList, params, true, data -> {
            if (data != null) {
                try {
                    loadingPanel.setVisibility(View.GONE);
                    // Clearing first makes each load replace the categories rather than adding to
                    // them.
                    newsArrayList.clear();
                    Log.d("TAGGG", "data = " + String.valueOf(data));

                    // optInt also accepts a numeric string, so status 1 and status "1" both count
                    // as success; a missing status gives 0.
                    int status = data.optInt("status");
                    // This base is put in front of each event's image name below.
                    String event_image_url = data.optString("event_image_url");

                    if (status == 1) {
                        try {
                            // A missing categories array throws, and the inner catch logs it
                            // without setting an adapter.
                            JSONArray jsonArray = data.getJSONArray("categories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                NewsModel newsModel = new NewsModel();
                                newsModel.setId(jsonObject.optString("id"));
                                newsModel.setName(jsonObject.optString("name"));
                                newsModel.setName_cn(jsonObject.optString("name_cn"));
                                ArrayList<NewsItem> mItemList = new ArrayList<>();

                                // Every category must have an event_list; one that lacks it
                                // throws, which stops the loop before the adapter is set, leaving
                                // earlier categories parsed but not shown.
                                JSONArray jsonArray3 = jsonObject.getJSONArray("event_list");
                                for (int j = 0; j < jsonArray3.length(); j++) {
                                    JSONObject jsonObject1 = jsonArray3.getJSONObject(j);
                                    NewsItem newsItem = new NewsItem();
                                    newsItem.setId(jsonObject1.optString("id"));
                                    newsItem.setTitle(jsonObject1.optString("title"));
                                    newsItem.setTitle_cn(jsonObject1.optString("title_cn"));
                                    newsItem.setDescription(jsonObject1.optString("description"));
                                    // The two values are joined with no separator added, so a base
                                    // "img/" and image "a.jpg" give "img/a.jpg".
                                    newsItem.setImage(event_image_url + jsonObject1.optString("image"));
                                    newsItem.setDescription_cn(jsonObject1.optString("description_cn"));
                                    newsItem.setAddedBy(jsonObject1.optString("addedBy"));
                                    // Likes, shares and is_liked are read as ints that default to
                                    // 0, while total_comments and is_commented stay strings.
                                    newsItem.setTotal_likes(jsonObject1.optInt("total_likes"));
                                    newsItem.setTotal_comments(jsonObject1.optString("total_comments"));
                                    newsItem.setTotal_share(jsonObject1.optInt("total_share"));
                                    newsItem.setSlug(jsonObject1.optString("slug"));
                                    newsItem.setIs_liked(jsonObject1.optInt("is_liked"));
                                    newsItem.setIs_commented(jsonObject1.optString("is_commented"));
                                    newsItem.setLink(jsonObject1.optString("link"));

                                    newsItem.setCategory_id(jsonObject1.optString("category_id"));
                                    newsItem.setGroup_ids(jsonObject1.optString("group_ids"));
                                    newsItem.setModifiedBy(jsonObject1.optString("modifiedBy"));
                                    newsItem.setModifiedOn(jsonObject1.optString("modifiedOn"));
                                    newsItem.setStatus(jsonObject1.optString("status"));
                                    newsItem.setDeleted(jsonObject1.optString("deleted"));
                                    newsItem.setAddedOn(jsonObject1.optString("addedOn"));

                                    newsItem.setDatetime(jsonObject1.optString("datetime"));
                                    newsItem.setStart_date(jsonObject1.optString("start_date"));
                                    newsItem.setEnd_date(jsonObject1.optString("end_date"));
                                    newsItem.setStart_time(jsonObject1.optString("start_time"));
                                    newsItem.setLocation(jsonObject1.optString("location"));
                                    newsItem.setEnd_time(jsonObject1.optString("end_time"));
                                    newsItem.setLocation_cn(jsonObject1.optString("location_cn"));
                                    newsItem.setLocation_url(jsonObject1.optString("location_url"));
                                    newsItem.setEvent_type(jsonObject1.optString("event_type"));

                                    mItemList.add(newsItem);
                                }
                                newsModel.setNewsItemArrayList(mItemList);
                                newsArrayList.add(newsModel);

                            }
                            // The adapter is set only after every category has been parsed without
                            // error.
                            setViewPagerAdapter();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A new adapter is built on every load, so the pager always reflects the latest newsArrayList.
     * Its pages are kept in this fragment's child manager, so they live and go with it.
     */
    private void setViewPagerAdapter() {

        ViewPagerAdapterEvent adapter = new ViewPagerAdapterEvent(getActivity(), getChildFragmentManager(), newsArrayList);
        viewPager.setAdapter(adapter);
    }
}
