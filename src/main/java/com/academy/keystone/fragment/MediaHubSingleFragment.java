/*
 * Shows one media hub category as a paged vertical list of gallery posts and lets the user like
 * them. newInstance stores the category's NewsModel in the arguments. onCreateView reads it back,
 * loads the first page from the gallery_by_category endpoint and attaches a scroll listener.
 * Reaching the last row appends a null placeholder, waits one second and requests the next page
 * from the current row count, then swaps the placeholder for the new rows. The adapter, the paging
 * code and Like all share newsArrayList, while offset and isLoading keep the page requests in
 * order.
 */
package com.academy.keystone.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.adapter.MediaHubItemAdapter;
import com.academy.keystone.model.NewsItem;
import com.academy.keystone.model.NewsModel;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter's click interface so that like actions on a row come back to this
 * fragment.
 */
public class MediaHubSingleFragment extends Fragment implements MediaHubItemAdapter.ViewClickListener {
    /**
     * Bundle key under which newInstance stores the category and onCreateView reads it back.
     */
    private static final String ARG_SECTION = "NewMediaHubFragment";
    /**
     * Category read back from the arguments; its id selects the category for every gallery
     * request.
     */
    private NewsModel news;
    private RecyclerView recycler_view;
    GlobalClass globalClass;
    RelativeLayout loadingPanel;
    /**
     * Rows shown by the adapter. While a page is loading, its last element is a null placeholder,
     * which is why Like skips null entries.
     */
    ArrayList<NewsItem> newsArrayList;
    MediaHubItemAdapter mediaHubItemAdapter;

    /**
     * Value sent as start: 0 for the first page, then the number of real rows when more are
     * requested.
     */
    int offset = 0;

    /**
     * Set while a further page is pending, so repeated onScrolled calls at the bottom do not queue
     * more requests. loadMoregallery_by_category clears it when a page adds items or fails, and
     * leaves it set after a page that adds nothing.
     */
    boolean isLoading = false;

    /**
     * putSerializable requires NewsModel to be Serializable. Keeping it in the arguments lets the
     * fragment get it back when it is recreated.
     */
    public static MediaHubSingleFragment newInstance(NewsModel news) {
        MediaHubSingleFragment fragment = new MediaHubSingleFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SECTION, news);
        fragment.setArguments(args);
        return fragment;
    }


    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @SuppressLint("NotifyDataSetChanged")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_lsyout, container, false);

        globalClass = (GlobalClass) requireActivity().getApplicationContext();

        // getArguments is null when the fragment was not made through newInstance, and this line
        // then throws NullPointerException.
        news = (NewsModel) getArguments().getSerializable(ARG_SECTION);

        loadingPanel = view.findViewById(R.id.loadingPanel);
        loadingPanel.setVisibility(View.GONE);


        recycler_view = view.findViewById(R.id.recycler_news);
        // The scroll listener casts the layout manager to LinearLayoutManager, so this manager has
        // to stay linear.
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Reset together with the list so that a recreated view starts again from the first page.
        offset = 0;
        newsArrayList = new ArrayList<>();

        Log.d("Constraints", "onCreateView ID: " + news.getId());
        // Its callback creates mediaHubItemAdapter, which loadMore, loadMoregallery_by_category
        // and Like all call into.
        gallery_by_category(globalClass.getId(), news.getId());

        initScrollListener();

        return view;
    }


    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Passes the id of the row whose like control was used on to Like.
     */
    @Override
    public void onLike(String news_id) {

        Like(news_id);
    }

    /**
     * Sends a like for news_id by the current user. A status other than "1" is reported as a toast
     * of the server message; otherwise the row shows the new count.
     */
    public void Like(String news_id) {
        String endPoint = AppConfig.news_like;
        HashMap<String, String> params = new HashMap<>();
        params.put("news_id", news_id);
        params.put("user_id", globalClass.getId());
        Log.d("Constraints", "Like: " + params);
        new PostDataParser(getActivity(), endPoint, params, true, new PostDataParser.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (data != null) {
                    try {
                        Log.d("TAGGG", "data = " + data);
                        // Compared as the string "1", unlike the integer checks in the gallery
                        // loaders; optString also turns a numeric 1 into "1".
                        String status = data.optString("status");
                        String message = data.optString("message");
                        int like_count = data.optInt("like_count");

                        if (!status.equals("1")) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        } else {
                            // The reply carries the new count; the like itself is a toggle.
                            for (NewsItem item : newsArrayList) {
                                // Null entries are the loading placeholder added by loadMore, so
                                // they are skipped. Every row with a matching id is updated, not
                                // just the first one.
                                if (item != null && item.getId().equals(news_id)) {
                                    item.setTotal_likes(like_count);
                                    // Turns 0 into 1 and any other value into 0.
                                    item.setIs_liked(item.getIs_liked() == 0 ? 1 : 0);
                                }
                            }
                            // Refreshes the whole list because the position of the changed row is
                            // not tracked.
                            mediaHubItemAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Loads the first page and replaces the list with it. It shows the loading panel, sends
     * user_id, category_id, AppConfig.listLimit as limit and offset as start, then rebuilds the
     * adapter from whatever the reply produced.
     */
    public void gallery_by_category(String user_id, String category_id) {
        loadingPanel.setVisibility(View.VISIBLE);

        String endPoint = AppConfig.gallery_by_category;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("category_id", category_id);
        params.put("limit", String.valueOf(AppConfig.listLimit));
        params.put("start", String.valueOf(offset));
        Log.d("Constraints", "gallery_by_category: " + params);
        new PostDataParser(getActivity(), endPoint, params, true, new PostDataParser.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                loadingPanel.setVisibility(View.GONE);
                if (data != null) {
                    try {
                        // Cleared before the status check, so a reply whose status is not 1 still
                        // ends with an empty list and an empty adapter.
                        newsArrayList.clear();
                        Log.d("TAGGG", "gallery_by_category = " + data);
                        int status = data.optInt("status");
                        String gallery_url = data.optString("gallery_url");
                        if (status == 1) {
                            // A flat array of items, unlike the nested categories on the hub
                            // screen. Each item must also carry a gallery_files array, or
                            // getJSONArray throws and the catch skips setMediaHubItemAdapter,
                            // leaving the rows parsed so far in the list.
                            JSONArray jsonArray = data.getJSONArray("gallery_list");
                            ArrayList<NewsItem> newsItemArrayList = new ArrayList<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                NewsItem newsItem = new NewsItem();
                                newsItem.setId(jsonObject.optString("id"));
                                newsItem.setTitle(jsonObject.optString("title"));
                                newsItem.setTitle_cn(jsonObject.optString("title_cn"));
                                String description = jsonObject.optString("description");
                                Spanned spanned = Html.fromHtml(description);
                                String plain = spanned.toString();
                                newsItem.setDescription(description);
                                newsItem.setDesc(plain);
                                newsItem.setImage(gallery_url + jsonObject.optString("image"));
                                newsItem.setDescription_cn(jsonObject.optString("description_cn"));
                                newsItem.setAddedBy(jsonObject.optString("addedBy"));
                                newsItem.setTotal_likes(jsonObject.optInt("total_likes"));
                                newsItem.setTotal_comments(jsonObject.optString("total_comments"));
                                newsItem.setTotal_share(jsonObject.optInt("total_share"));
                                newsItem.setSlug(jsonObject.optString("slug"));
                                newsItem.setIs_liked(jsonObject.optInt("is_liked"));
                                newsItem.setIs_commented(jsonObject.optString("is_commented"));
                                newsItem.setLink(jsonObject.optString("link"));
                                newsItem.setCategory_id(jsonObject.optString("category_id"));
                                newsItem.setGroup_ids(jsonObject.optString("group_ids"));
                                newsItem.setDatetime(jsonObject.optString("datetime"));
                                newsItem.setModifiedBy(jsonObject.optString("modifiedBy"));
                                newsItem.setModifiedOn(jsonObject.optString("modifiedOn"));
                                newsItem.setStatus(jsonObject.optString("status"));
                                newsItem.setDeleted(jsonObject.optString("deleted"));
                                newsItem.setAddedOn(jsonObject.optString("addedOn"));
                                newsItem.setStart_date(jsonObject.optString("start_date"));
                                newsItem.setEnd_date(jsonObject.optString("end_date"));
                                newsItem.setStart_time(jsonObject.optString("start_time"));
                                newsItem.setEnd_time(jsonObject.optString("end_time"));
                                newsItem.setTags(jsonObject.optString("tags"));
                                // Each file becomes a string map. url joins gallery_url and
                                // file_name with nothing between them, and every other key copies
                                // the server field unchanged.
                                ArrayList<HashMap<String, String>> gallery_files = new ArrayList<>();
                                JSONArray jsonArray2 = jsonObject.getJSONArray("gallery_files");
                                for (int k = 0; k < jsonArray2.length(); k++) {
                                    JSONObject jsonObject2 = jsonArray2.getJSONObject(k);
                                    String id = jsonObject2.optString("id");
                                    String file_name = jsonObject2.optString("file_name");
                                    String gallery_id = jsonObject2.optString("gallery_id");
                                    String file_type = jsonObject2.optString("file_type");
                                    String file_size = jsonObject2.optString("file_size");
                                    String title = jsonObject2.optString("title");
                                    String type = jsonObject2.optString("type");
                                    String addedOn = jsonObject2.optString("addedOn");
                                    String addedBy = jsonObject2.optString("addedBy");
                                    String status2 = jsonObject2.optString("status");
                                    String deleted = jsonObject2.optString("deleted");
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("id", id);
                                    map.put("file_name", file_name);
                                    map.put("url", gallery_url + file_name);
                                    map.put("gallery_id", gallery_id);
                                    map.put("file_type", file_type);
                                    map.put("file_size", file_size);
                                    map.put("title", title);
                                    map.put("type", type);
                                    map.put("addedOn", addedOn);
                                    map.put("addedBy", addedBy);
                                    map.put("status", status2);
                                    map.put("deleted", deleted);
                                    gallery_files.add(map);
                                }
                                newsItem.setListGallery(gallery_files);
                                newsArrayList.add(newsItem);
                            }
                        }
                        // Runs for any reply that parsed, whether or not the status is 1, and
                        // builds a new adapter over newsArrayList.
                        setMediaHubItemAdapter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void setMediaHubItemAdapter() {
        // Passes this fragment as the listener so that like actions reach onLike.
        mediaHubItemAdapter = new MediaHubItemAdapter(getActivity(), newsArrayList, this);
        recycler_view.setAdapter(mediaHubItemAdapter);
    }

    /**
     * Adds the listener that drives paging; onScrollStateChanged adds nothing beyond the default.
     */
    private void initScrollListener() {
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // onScrolled fires many times while the last row stays in view, so the flag stops
                // repeated triggers.
                if (!isLoading) {
                    // True when the last row, placeholder included, is fully visible. For example,
                    // with 10 rows the last fully visible index 9 equals 10 - 1. An empty list
                    // gives -1 on both sides (NO_POSITION), but the size check below stops that
                    // case.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == newsArrayList.size() - 1) {
                        //bottom of list!
                        if (newsArrayList.size() >= 5) {
                            loadMore();
                            // Setting the flag after loadMore still comes first, because loadMore
                            // only posts a delayed task to this same main thread and the request
                            // is sent when that task runs.
                            isLoading = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a loading row and delays the next-page request by one second.
     */
    private void loadMore() {
        // This null entry is the placeholder row. Each reply path in loadMoregallery_by_category
        // removes the last entry to drop it again.
        newsArrayList.add(null);
        mediaHubItemAdapter.notifyItemInserted(newsArrayList.size() - 1);
        // A Handler made without a looper binds to the calling thread's looper, which is the main
        // thread here because onScrolled calls it, so run executes on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void run() {
                // Leaves out the placeholder. With 10 real rows plus the null, size is 11 and
                // start becomes 10. The value is read when the delay ends, so it reflects the list
                // at that moment.
                offset = newsArrayList.size() - 1;
                loadMoregallery_by_category(globalClass.getId(), news.getId());
            }
        }, 1000);
    }

    /**
     * Fetches the page that starts at offset and appends it to the existing rows. Unlike
     * gallery_by_category, it keeps the current adapter and shows no loading panel.
     */
    public void loadMoregallery_by_category(String user_id, String category_id) {

        String endPoint = AppConfig.gallery_by_category;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("category_id", category_id);
        params.put("limit", String.valueOf(AppConfig.listLimit));
        params.put("start", String.valueOf(offset));
        Log.d("Constraints", "gallery_by_category: " + params);
        new PostDataParser(getActivity(), endPoint, params, true, new PostDataParser.VolleyCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (data != null) {
                    try {
                        Log.d("TAGGG", "gallery_by_category = " + data);
                        int status = data.optInt("status");
                        String gallery_url = data.optString("gallery_url");
                        if (status == 1) {
                            // Drops the placeholder appended by loadMore. After the removal, size
                            // equals the placeholder's old index, for example 11 becomes 10 and
                            // index 10 is removed, which is why that size is passed to
                            // notifyItemRemoved.
                            newsArrayList.remove(newsArrayList.size() - 1);
                            int scrollPosition = newsArrayList.size();
                            mediaHubItemAdapter.notifyItemRemoved(scrollPosition);
                            JSONArray jsonArray = data.getJSONArray("gallery_list");
                            ArrayList<NewsItem> newsItemArrayList = new ArrayList<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                NewsItem newsItem = new NewsItem();
                                newsItem.setId(jsonObject.optString("id"));
                                newsItem.setTitle(jsonObject.optString("title"));
                                newsItem.setTitle_cn(jsonObject.optString("title_cn"));
                                String description = jsonObject.optString("description");
                                Spanned spanned = Html.fromHtml(description);
                                String plain = spanned.toString();
                                newsItem.setDescription(description);
                                newsItem.setDesc(plain);
                                newsItem.setImage(gallery_url + jsonObject.optString("image"));
                                newsItem.setDescription_cn(jsonObject.optString("description_cn"));
                                newsItem.setAddedBy(jsonObject.optString("addedBy"));
                                newsItem.setTotal_likes(jsonObject.optInt("total_likes"));
                                newsItem.setTotal_comments(jsonObject.optString("total_comments"));
                                newsItem.setTotal_share(jsonObject.optInt("total_share"));
                                newsItem.setSlug(jsonObject.optString("slug"));
                                newsItem.setIs_liked(jsonObject.optInt("is_liked"));
                                newsItem.setIs_commented(jsonObject.optString("is_commented"));
                                newsItem.setLink(jsonObject.optString("link"));
                                newsItem.setCategory_id(jsonObject.optString("category_id"));
                                newsItem.setGroup_ids(jsonObject.optString("group_ids"));
                                newsItem.setDatetime(jsonObject.optString("datetime"));
                                newsItem.setModifiedBy(jsonObject.optString("modifiedBy"));
                                newsItem.setModifiedOn(jsonObject.optString("modifiedOn"));
                                newsItem.setStatus(jsonObject.optString("status"));
                                newsItem.setDeleted(jsonObject.optString("deleted"));
                                newsItem.setAddedOn(jsonObject.optString("addedOn"));
                                newsItem.setStart_date(jsonObject.optString("start_date"));
                                newsItem.setEnd_date(jsonObject.optString("end_date"));
                                newsItem.setStart_time(jsonObject.optString("start_time"));
                                newsItem.setEnd_time(jsonObject.optString("end_time"));
                                newsItem.setTags(jsonObject.optString("tags"));
                                ArrayList<HashMap<String, String>> gallery_files = new ArrayList<>();
                                JSONArray jsonArray2 = jsonObject.getJSONArray("gallery_files");
                                for (int k = 0; k < jsonArray2.length(); k++) {
                                    JSONObject jsonObject2 = jsonArray2.getJSONObject(k);
                                    String id = jsonObject2.optString("id");
                                    String file_name = jsonObject2.optString("file_name");
                                    String gallery_id = jsonObject2.optString("gallery_id");
                                    String file_type = jsonObject2.optString("file_type");
                                    String file_size = jsonObject2.optString("file_size");
                                    String title = jsonObject2.optString("title");
                                    String type = jsonObject2.optString("type");
                                    String addedOn = jsonObject2.optString("addedOn");
                                    String addedBy = jsonObject2.optString("addedBy");
                                    String status2 = jsonObject2.optString("status");
                                    String deleted = jsonObject2.optString("deleted");
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("id", id);
                                    map.put("file_name", file_name);
                                    map.put("url", gallery_url + file_name);
                                    map.put("gallery_id", gallery_id);
                                    map.put("file_type", file_type);
                                    map.put("file_size", file_size);
                                    map.put("title", title);
                                    map.put("type", type);
                                    map.put("addedOn", addedOn);
                                    map.put("addedBy", addedBy);
                                    map.put("status", status2);
                                    map.put("deleted", deleted);
                                    gallery_files.add(map);
                                }
                                newsItem.setListGallery(gallery_files);
                                newsArrayList.add(newsItem);
                            }
                        } else {
                            // Any other status also drops the null entry. As nothing was added,
                            // isLoading stays set below.
                            newsArrayList.remove(newsArrayList.size() - 1);
                            int scrollPosition = newsArrayList.size();
                            mediaHubItemAdapter.notifyItemRemoved(scrollPosition);
                        }
                        // Refreshes everything to show the appended rows, whose range was not
                        // notified on its own. isLoading is then recomputed from the count: with
                        // offset 10, five new rows give size 15 and clear it, and no new rows give
                        // size 10 and keep it set.
                        mediaHubItemAdapter.notifyDataSetChanged();
                        // A page that added nothing leaves isLoading set, so the layout pass after
                        // the refresh does not request it again and again.
                        isLoading = newsArrayList.size() == offset;
                    } catch (Exception e) {
                        // A parse error after the placeholder is removed skips the flag update, so
                        // isLoading stays set and this view requests no more pages.
                        e.printStackTrace();
                    }
                } else {
                    // A failed request drops the null entry as the branch above does, so paging
                    // can go on.
                    newsArrayList.remove(newsArrayList.size() - 1);
                    // Passes the index the placeholder had, which after removal equals the new
                    // size, as in the status branches.
                    mediaHubItemAdapter.notifyItemRemoved(newsArrayList.size());
                    isLoading = false;
                }
            }
        });

    }


}
