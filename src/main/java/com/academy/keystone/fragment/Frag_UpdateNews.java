/*
 * Loads the news for the signed-in user and shows it in a ViewPager with one tab per category.
 * onCreateView finds the views, makes the host activity's toolbar and app bar visible, links the
 * tab strip to the pager, and then calls getNewss with the id held by GlobalClass. getNewss posts
 * that id through PostDataParser. Its callback rebuilds newsArrayList as NewsModel categories,
 * each holding the NewsItem list parsed from the same response, and only then installs a new
 * ViewPagerAdapterNews over that list. The callback and the adapter share newsArrayList, so the
 * list is fully refilled before the adapter is created.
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
import com.academy.keystone.adapter.ViewPagerAdapterNews;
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

public class Frag_UpdateNews extends Fragment {
    View view;
    Toolbar toolbar;
    RelativeLayout loadingPanel;
    GlobalClass globalClass;
    Preferences preference;
    AppBarLayout appbarLayout;
    private TabLayout tabLayout;

    private ViewPager viewPager;
    ViewPagerAdapterNews adapter;
    ArrayList<NewsModel> newsArrayList;
    int offset=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_news_layout, container, false);

        // The application object is cast to GlobalClass, and the user id sent with the request
        // comes from it.
        globalClass = (GlobalClass) requireActivity().getApplicationContext();
        preference = new Preferences(getActivity());
        preference.loadPrefrence();

        // toolbar and appbarLayout belong to the host activity, not to this fragment's layout, so
        // they are looked up through getActivity() and forced visible for this screen.
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);

        viewPager = view.findViewById(R.id.view_pager_new);
        loadingPanel = view.findViewById(R.id.loadingPanel);
        // The panel starts hidden, and getNewss shows it while the request runs.
        loadingPanel.setVisibility(View.GONE);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // The tab strip is linked before any adapter exists, and the tabs fill in once
        // setViewPagerAdapter gives the pager its adapter.
        tabLayout.setupWithViewPager(viewPager);

        appbarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbarLayout);
        appbarLayout.setVisibility(View.VISIBLE);


        // The list is created before getNewss is called, so the callback always has a list to
        // clear and fill.
        newsArrayList = new ArrayList<>();

        getNewss(globalClass.getId());

        return view;
    }

    /**
     * Sends user_id to AppConfig.news_list and fills newsArrayList from the answer. The loading
     * panel is shown before the post and hidden first thing in the callback, whatever the result.
     */
    public void getNewss(String user_id) {

        String news_list = AppConfig.news_list;
        HashMap<String, String> params = new HashMap<>();

        params.put("user_id", user_id);

        loadingPanel.setVisibility(View.VISIBLE);
        new PostDataParser(getActivity(), news_list, params, true, object -> {
            loadingPanel.setVisibility(View.GONE);
            // A null object means there is no usable answer, so the panel is hidden and nothing
            // else changes.
            if (object != null)
                try {
                    // Clearing first means each answer replaces the categories instead of adding
                    // to them.
                    newsArrayList.clear();
                    Log.d("TAGGG", "data = " + object);

                    // optInt yields 0 when status is missing or not numeric, so only an explicit 1
                    // builds tabs. Any other status does nothing after the clear.
                    int status = object.optInt("status");
                    String news_image_url = object.optString("news_image_url");

                    switch (status) {
                        case 1:

                            // getJSONArray throws when categories is missing or is not an array.
                            // The catch below then skips setViewPagerAdapter, so no tabs are
                            // built.
                            JSONArray jsonArray = object.getJSONArray("categories");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                NewsModel newsModel = new NewsModel();
                                newsModel.setId(jsonObject.optString("id"));
                                newsModel.setName(jsonObject.optString("name"));
                                newsModel.setName_cn(jsonObject.optString("name_cn"));

                                ArrayList<NewsItem> arrayList = new ArrayList<>();

                                // Each category must carry its own news_list array. A category
                                // without one ends the whole parse through the same catch, leaving
                                // newsArrayList holding only the categories built before it.
                                JSONArray jsonArray1 = jsonObject.getJSONArray("news_list");

                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(j);

                                    NewsItem newsItem = new NewsItem();
                                    newsItem.setId(jsonObject1.optString("id"));
                                    newsItem.setTitle(jsonObject1.optString("title"));
                                    newsItem.setTitle_cn(jsonObject1.optString("title_cn"));
                                    newsItem.setDescription(jsonObject1.optString("description_string"));
                                    // The response gives one base URL and each item only its image
                                    // name, so the full address is their concatenation, e.g. the
                                    // base followed by a.jpg. A missing image yields the base
                                    // alone.
                                    newsItem.setImage(news_image_url + jsonObject1.optString("image"));
                                    newsItem.setDescription_cn(jsonObject1.optString("description_cn_string"));
                                    newsItem.setAddedBy(jsonObject1.optString("addedBy"));
                                    // Likes, shares and is_liked are read as ints, which become 0
                                    // when absent, while total_comments and is_commented stay
                                    // strings.
                                    newsItem.setTotal_likes(jsonObject1.optInt("total_likes"));
                                    newsItem.setTotal_comments(jsonObject1.optString("total_comments"));
                                    newsItem.setTotal_share(jsonObject1.optInt("total_share"));
                                    newsItem.setSlug(jsonObject1.optString("slug"));
                                    newsItem.setIs_liked(jsonObject1.optInt("is_liked"));
                                    newsItem.setIs_commented(jsonObject1.optString("is_commented"));
                                    newsItem.setLink(jsonObject1.optString("link"));
                                    newsItem.setCategory_id(jsonObject1.optString("category_id"));
                                    newsItem.setGroup_ids(jsonObject1.optString("group_ids"));
                                    newsItem.setDatetime(jsonObject1.optString("datetime"));
                                    newsItem.setModifiedBy(jsonObject1.optString("modifiedBy"));
                                    newsItem.setModifiedOn(jsonObject1.optString("modifiedOn"));
                                    newsItem.setStatus(jsonObject1.optString("status"));
                                    newsItem.setDeleted(jsonObject1.optString("deleted"));
                                    newsItem.setAddedOn(jsonObject1.optString("addedOn"));
                                    newsItem.setStart_date(jsonObject1.optString("start_date"));
                                    newsItem.setEnd_date(jsonObject1.optString("end_date"));
                                    newsItem.setStart_time(jsonObject1.optString("start_time"));
                                    newsItem.setEnd_time(jsonObject1.optString("end_time"));


                                    String description =jsonObject1.optString("description_string");


                                    arrayList.add(newsItem);

                                }

                                newsModel.setNewsItemArrayList(arrayList);

                                newsArrayList.add(newsModel);
                            }

                            // This runs once, after every category is parsed, so the adapter is
                            // built over the finished list.
                            setViewPagerAdapter();

                            break;

                    }

                } catch (Exception e) {
                    // A parse failure is only logged, and the loading panel was already hidden at
                    // the start of the callback.
                    e.printStackTrace();
                }
        });
    }

    /**
     * Builds a new adapter over newsArrayList on each successful load. It passes the child
     * fragment manager because the pager lives inside this fragment.
     */
    private void setViewPagerAdapter() {
        adapter = new ViewPagerAdapterNews(getActivity(), getChildFragmentManager(), newsArrayList);
        viewPager.setAdapter(adapter);
    }

}
