/*
 * Shows the media hub screen. It reuses the hosting activity's toolbar views and posts the current
 * user id to the gallery_list endpoint. It turns the reply into one NewsModel per category, each
 * holding its NewsItem entries, and hands that list to a ViewPagerAdapterMediaHub set on the
 * pager. The TabLayout is bound to that pager, so it takes its tabs from the adapter. onCreateView
 * starts the request each time it runs, so every new view fetches again, and newsArrayList keeps
 * the parsed categories between the callback and the adapter.
 */
package com.academy.keystone.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.academy.keystone.R;
import com.academy.keystone.adapter.ViewPagerAdapterMediaHub;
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

public class MediaHubFragment extends Fragment {

    TextView tool_title;
    Toolbar toolbar;
    ImageView back, img_profile;
    RelativeLayout loadingPanel;
    GlobalClass globalClass;
    AppBarLayout appbarLayout;
    /**
     * Categories parsed from the latest reply. The gallery_list callback clears and refills this
     * list object, and then it is handed to the pager adapter.
     */
    ArrayList<NewsModel> newsArrayList;
    Preferences preference;
    private ViewPager viewPager;

    private TabLayout tabLayout;
    private int noOfTabs = 10;




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_news_layout, container, false);

        // The application object must be a GlobalClass, or this cast throws ClassCastException; it
        // supplies the user id sent with the request.
        globalClass = (GlobalClass) requireActivity().getApplicationContext();

        // These views are looked up in the hosting activity, not in this fragment's layout. If the
        // activity lacks any of them, findViewById returns null and the visibility calls below
        // throw NullPointerException.
        toolbar = requireActivity().findViewById(R.id.toolbar);
        tool_title = requireActivity().findViewById(R.id.tool_title);
        img_profile = requireActivity().findViewById(R.id.img_profile);
        back = requireActivity().findViewById(R.id.back);
        appbarLayout = requireActivity().findViewById(R.id.appbarLayout);
        loadingPanel = view.findViewById(R.id.loadingPanel);
        appbarLayout.setVisibility(View.VISIBLE);
        loadingPanel.setVisibility(View.GONE);
        img_profile.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
        tool_title.setText(R.string.media_hub);
        preference = new Preferences(requireActivity());
        preference.loadPrefrence();
        viewPager = view.findViewById(R.id.view_pager_new);
        loadingPanel = view.findViewById(R.id.loadingPanel);
        loadingPanel.setVisibility(View.GONE);
        tabLayout = view.findViewById(R.id.tab_layout);
        // Binding before any adapter exists works because TabLayout watches the pager and rebuilds
        // its tabs from the page titles when setViewPagerAdapter sets an adapter later.
        tabLayout.setupWithViewPager(viewPager);

        // Pops the top fragment back stack entry when there is one. With an empty stack the tap is
        // only logged and the screen stays.
        back.setOnClickListener(v -> {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                Log.i("MainActivity", "popping backstack");
                fm.popBackStack();
            } else {
                Log.i("MainActivity", "nothing on backstack, calling super");
            }
        });

        newsArrayList = new ArrayList<>();

        // Only starts the network load; the result arrives later through the callback, after this
        // view has been returned.
        gallery_list(globalClass.getId());

        return view;
    }

    /**
     * Posts user_id to the gallery_list endpoint and shows the loading panel until the callback
     * runs. A reply with status 1 must hold a gallery_list array of categories, and each category
     * holds its own gallery_list array of items. Any other status leaves the pager without a new
     * adapter.
     */
    public void gallery_list(String user_id) {
        String endPoint = AppConfig.gallery_list;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        loadingPanel.setVisibility(View.VISIBLE);
        new PostDataParser(getActivity(), endPoint, params, true, new PostDataParser.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Hidden before any checks, so a null reply also removes the spinner.
                loadingPanel.setVisibility(View.GONE);
                if (data != null) {
                    try {
                        // Cleared first so that a repeated request replaces the categories instead
                        // of appending to them.
                        newsArrayList.clear();
                        Log.d("TAGGG", "data = " + data);
                        int status = data.optInt("status");
                        // Joined directly to each item's image name with nothing in between, so
                        // any separator has to come from the server values.
                        String gallery_url = data.optString("gallery_url");
                        if (status == 1) {
                            JSONArray jsonArray = data.getJSONArray("gallery_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                NewsModel newsModel = new NewsModel();
                                newsModel.setId(jsonObject.optString("id"));
                                newsModel.setName(jsonObject.optString("name"));
                                newsModel.setName_cn(jsonObject.optString("name_cn"));

                                ArrayList<NewsItem> newsItemArrayList = new ArrayList<>();
                                // getJSONArray throws when a category lacks this array. The catch
                                // below then skips setViewPagerAdapter, although the categories
                                // parsed so far stay in newsArrayList.
                                JSONArray jsonArray1 = jsonObject.getJSONArray("gallery_list");
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                    NewsItem newsItem = new NewsItem();
                                    newsItem.setId(jsonObject1.optString("id"));
                                    newsItem.setTitle(jsonObject1.optString("title"));
                                    newsItem.setTitle_cn(jsonObject1.optString("title_cn"));
                                    String description = jsonObject1.optString("description");
                                    // description keeps the markup, while desc holds the tag-free
                                    // text that Html.fromHtml renders from the same string.
                                    Spanned spanned = Html.fromHtml(description);
                                    String plain = spanned.toString();
                                    newsItem.setDescription(description);
                                    newsItem.setDesc(plain);
                                    newsItem.setImage(gallery_url + jsonObject1.optString("image"));
                                    newsItem.setDescription_cn(jsonObject1.optString("description_cn"));
                                    newsItem.setAddedBy(jsonObject1.optString("addedBy"));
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
                                    newsItemArrayList.add(newsItem);
                                }
                                newsModel.setNewsItemArrayList(newsItemArrayList);
                                newsArrayList.add(newsModel);
                            }
                            // Reached only after every category and item has parsed, so the pager
                            // is given the complete list at once.
                            setViewPagerAdapter();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void setViewPagerAdapter() {
        // A new adapter is built on each successful reply, using this fragment's child fragment
        // manager and the refilled list.
        ViewPagerAdapterMediaHub adapter = new ViewPagerAdapterMediaHub(getChildFragmentManager(), getActivity(), newsArrayList);
        viewPager.setAdapter(adapter);
    }

}
