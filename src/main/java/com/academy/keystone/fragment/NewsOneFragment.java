/*
 * Shows one news category as a vertically scrolling list that loads more items as the user reaches
 * the bottom, and lets the user like an item. onCreateView reads the category id from the
 * arguments and calls getNewss, which replaces the shared newsArrayList with the first page and
 * installs a fresh adapter. The scroll listener calls loadMore, which appends a null loading row
 * and, one second later, calls loadMoreNews with offset set to the real item count; that reply
 * swaps the loading row for the next page. isLoading stops a second page from starting while one
 * is pending, and Like updates counts in the same list the adapter shows.
 */
package com.academy.keystone.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.adapter.NewsItemAdapter;
import com.academy.keystone.model.NewsItem;
import com.academy.keystone.model.NewsModel;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's click listener, so a like tap arrives at onLike with an id that Like
 * matches against NewsItem ids.
 */
public class NewsOneFragment extends Fragment implements NewsItemAdapter.ViewClickListener {
    /**
     * Key under which newInstance stores the category id and onCreateView reads it back.
     */
    private static final String ARG_SECTION = "ARG_SECTION";
    RelativeLayout loadingPanel;

    /**
     * Category id taken from the arguments and sent as category_id in every list request.
     */
    String cat_id;
    GlobalClass globalClass;
    private NewsModel news;
    private RecyclerView recycler_view;
    NewsItemAdapter newsItemAdapter;
    /**
     * Backs the adapter directly: getNewss and loadMoreNews fill it, loadMore appends a null
     * placeholder, and Like edits entries in place, so each change must be followed by an adapter
     * notify.
     */
    ArrayList<NewsItem> newsArrayList;

    /**
     * Start index of the next page request: 0 for the first page, then the count of real items
     * before each further page.
     */
    int offset;
    /**
     * True from the moment a further page is requested until its reply adds items, which keeps
     * onScrolled from queuing duplicate pages.
     */
    boolean isLoading = false;

    /**
     * Passing the id through setArguments rather than a constructor lets the framework restore it
     * when it recreates the fragment.
     */
    public static NewsOneFragment newInstance(String cat_id) {
        NewsOneFragment fragment = new NewsOneFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_SECTION, cat_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_lsyout, container, false);
        // The application object supplies the signed-in user id sent with every request in this
        // class.
        globalClass = (GlobalClass) (requireActivity()).getApplicationContext();
        // Requires creation through newInstance, since the arguments bundle must carry the
        // category id.
        this.cat_id = (String) getArguments().getSerializable(ARG_SECTION);
        this.loadingPanel = (RelativeLayout) view.findViewById(R.id.loadingPanel);
        this.loadingPanel.setVisibility(View.GONE);
        this.recycler_view = (RecyclerView) view.findViewById(R.id.recycler_news);
        this.recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new list on each view creation drops items from any earlier view; the first page fills
        // it.
        newsArrayList = new ArrayList<>();
        // The first request runs with offset at 0, also when the view is created again, so it
        // fetches the first page.
        offset = 0;
        getNewss(globalClass.getId(), this.cat_id);
        // The listener is added after the first request starts, but it only pages once the list
        // holds at least five items, so it cannot fire while the list is still empty.
        initScrollListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLike(String id) {
        Like(id);
    }

    /**
     * Posts the like for one item. On status "1" the row shows the new count and the other heart;
     * any other status toasts the server's message.
     */
    public void Like(String news_id) {
        String news_like = AppConfig.news_like;
        HashMap<String, String> map = new HashMap<>();
        map.put("news_id", news_id);
        map.put("user_id", globalClass.getId());
        Log.d("Constraints", "Like: " + map);
        // The server replies with the new like count, so the row shows that count instead of
        // adding or subtracting one locally.
        new PostDataParser(getActivity(), news_like, map, true, data -> {
            if (data != null) {
                try {
                    Log.d("TAGGG", "data = " + data);
                    String status = data.optString("status");
                    String message = data.optString("message");
                    String total_likes = data.optString("like_count");
                    if (status.equals("1")) {
                        for (NewsItem newsItem : newsArrayList) {
                            // Null entries are the loading row from loadMore and are skipped;
                            // every item with a matching id is updated, so duplicates across pages
                            // stay in step.
                            if (newsItem != null && newsItem.getId().equals(news_id)) {
                                // parseInt throws on a missing or non-numeric like_count; the
                                // catch below then skips the refresh and leaves the list as it
                                // was.
                                newsItem.setTotal_likes(Integer.parseInt(total_likes));
                                // Flips is_liked between 0 and 1; any other value becomes 0.
                                newsItem.setIs_liked(newsItem.getIs_liked() == 0 ? 1 : 0);
                            }
                        }
                        // One full refresh covers every matched row.
                        newsItemAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the first page into a cleared list and installs a new adapter for it. The loading
     * panel shows until a reply comes back; a status other than 1 leaves an empty list behind the
     * new adapter, while a null reply changes nothing.
     */
    public void getNewss(String user_id, String cat_id) {
        loadingPanel.setVisibility(View.VISIBLE);
        String news_list__by_category = AppConfig.news_list__by_category;
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("category_id", cat_id);
        // With offset at 0 the server is asked for up to AppConfig.listLimit items from the start.
        map.put("limit", String.valueOf(AppConfig.listLimit));
        map.put("start", String.valueOf(offset));
        Log.d("Constraints", "getNewss: " + map);
        new PostDataParser(getActivity(), news_list__by_category, map, true, data -> {
            // The page leaves with its news screen, and a reply that comes later has no activity
            // to build the adapter with.
            if (!isAdded()) return;
            loadingPanel.setVisibility(View.GONE);
            if (data != null) {
                try {
                    // Clearing before the status check means a failed status shows an empty list
                    // instead of stale items.
                    newsArrayList.clear();
                    Log.d("TAGGG", "data = " + data);
                    int status = data.optInt("status");
                    String news_image_url = data.optString("news_image_url");
                    if (status == 1) {
                        JSONArray newsArray = data.getJSONArray("news_list");
                        for (int i = 0; i < newsArray.length(); i++) {
                            JSONObject c_data = newsArray.getJSONObject(i);
                            NewsItem newsItem = new NewsItem();
                            newsItem.setId(c_data.optString("id"));
                            newsItem.setTitle(c_data.optString("title"));
                            newsItem.setTitle_cn(c_data.optString("title_cn"));
                            newsItem.setDescription(c_data.optString("description_string"));
                            newsItem.setDesc(c_data.optString("description"));
                            // Image names arrive relative to news_image_url, so the full address
                            // is built by joining the two.
                            newsItem.setImage(news_image_url + c_data.optString("image"));
                            newsItem.setDescription_cn(c_data.optString("description_cn_string"));
                            newsItem.setAddedBy(c_data.optString("addedBy"));
                            newsItem.setTotal_likes(c_data.optInt("total_likes"));
                            newsItem.setTotal_comments(c_data.optString("total_comments"));
                            newsItem.setTotal_share(c_data.optInt("total_share"));
                            newsItem.setSlug(c_data.optString("slug"));
                            newsItem.setIs_liked(c_data.optInt("is_liked"));
                            newsItem.setIs_commented(c_data.optString("is_commented"));
                            newsItem.setLink(c_data.optString("link"));
                            newsItem.setCategory_id(c_data.optString("category_id"));
                            newsItem.setGroup_ids(c_data.optString("group_ids"));
                            newsItem.setDatetime(c_data.optString("datetime"));
                            newsItem.setModifiedBy(c_data.optString("modifiedBy"));
                            newsItem.setModifiedOn(c_data.optString("modifiedOn"));
                            newsItem.setStatus(c_data.optString("status"));
                            newsItem.setDeleted(c_data.optString("deleted"));
                            newsItem.setAddedOn(c_data.optString("addedOn"));
                            newsItem.setStart_date(c_data.optString("start_date"));
                            newsItem.setEnd_date(c_data.optString("end_date"));
                            newsItem.setStart_time(c_data.optString("start_time"));
                            newsItem.setEnd_time(c_data.optString("end_time"));
                            newsArrayList.add(newsItem);
                        }
                    }
                    // Reached only when parsing finishes; a JSONException in the loop skips it.
                    setAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a new adapter over the shared list each time, so loadMore, loadMoreNews and Like
     * notify whichever adapter was installed last.
     */
    private void setAdapter() {
        newsItemAdapter = new NewsItemAdapter(getActivity(), newsArrayList, this);
        this.recycler_view.setAdapter(newsItemAdapter);
        this.newsItemAdapter.notifyDataSetChanged();
    }

    private void initScrollListener() {
        this.recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                super.onScrollStateChanged(recyclerView, i);
            }

            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                super.onScrolled(recyclerView, i, i2);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Pages when the last row is fully visible, nothing is pending and the list has at
                // least five rows. For example, with ten items, seeing position 9 triggers
                // loadMore; a first page of four items never pages.
                if (!NewsOneFragment.this.isLoading && linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == NewsOneFragment.this.newsArrayList.size() - 1 && NewsOneFragment.this.newsArrayList.size() >= 5) {
                    NewsOneFragment.this.loadMore();
                    // Set in the same callback as loadMore, so no later scroll event can see the
                    // flag unset while the loading row is showing.
                    NewsOneFragment.this.isLoading = true;
                }
            }
        });
    }

    /**
     * Shows the loading row at once and waits one second before asking for the next page, running
     * the request on the thread that created the Handler.
     */
    private void loadMore() {
        // A null entry stands for the loading row at the end of the list
        this.newsArrayList.add(null);
        this.newsItemAdapter.notifyItemInserted(this.newsArrayList.size() - 1);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Minus one leaves out the null loading row. With ten items plus the placeholder,
                // size is 11 and the request starts at 10.
                NewsOneFragment.this.offset = NewsOneFragment.this.newsArrayList.size() - 1;
                NewsOneFragment.this.loadMoreNews(NewsOneFragment.this.globalClass.getId(), NewsOneFragment.this.cat_id);
            }
        }, 1000);
    }

    /**
     * Requests the page starting at offset and appends it without clearing the list or showing the
     * loading panel. Each branch first removes the last entry, which loadMore made the loading
     * row.
     */
    public void loadMoreNews(String user_id, String cat_id) {
        String news_list__by_category = AppConfig.news_list__by_category;
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("category_id", cat_id);
        map.put("limit", String.valueOf(AppConfig.listLimit));
        map.put("start", String.valueOf(offset));
        Log.d("Constraints", "getNewss: " + map);
        // Unlike getNewss this reply keeps the current list and adapter, so earlier pages stay in
        // place.
        new PostDataParser(getActivity(), news_list__by_category, map, true, data -> {
            if (data != null) {
                try {
                    Log.d("TAGGG", "data = " + data);
                    int status = data.optInt("status");
                    String news_image_url = data.optString("news_image_url");
                    if (status == 1) {
                        // Removing the placeholder first makes the new items follow the last real
                        // item.
                        this.newsArrayList.remove(this.newsArrayList.size() - 1);
                        int scrollPosition = this.newsArrayList.size();
                        // After removal the list size equals the former index of the loading row,
                        // which is the position notified.
                        this.newsItemAdapter.notifyItemRemoved(scrollPosition);
                        JSONArray newsArray = data.getJSONArray("news_list");
                        for (int i = 0; i < newsArray.length(); i++) {
                            JSONObject c_data = newsArray.getJSONObject(i);
                            NewsItem newsItem = new NewsItem();
                            newsItem.setId(c_data.optString("id"));
                            newsItem.setTitle(c_data.optString("title"));
                            newsItem.setTitle_cn(c_data.optString("title_cn"));
                            newsItem.setDescription(c_data.optString("description_string"));
                            newsItem.setDesc(c_data.optString("description"));
                            newsItem.setImage(news_image_url + c_data.optString("image"));
                            newsItem.setDescription_cn(c_data.optString("description_cn_string"));
                            newsItem.setAddedBy(c_data.optString("addedBy"));
                            newsItem.setTotal_likes(c_data.optInt("total_likes"));
                            newsItem.setTotal_comments(c_data.optString("total_comments"));
                            newsItem.setTotal_share(c_data.optInt("total_share"));
                            newsItem.setSlug(c_data.optString("slug"));
                            newsItem.setIs_liked(c_data.optInt("is_liked"));
                            newsItem.setIs_commented(c_data.optString("is_commented"));
                            newsItem.setLink(c_data.optString("link"));
                            newsItem.setCategory_id(c_data.optString("category_id"));
                            newsItem.setGroup_ids(c_data.optString("group_ids"));
                            newsItem.setDatetime(c_data.optString("datetime"));
                            newsItem.setModifiedBy(c_data.optString("modifiedBy"));
                            newsItem.setModifiedOn(c_data.optString("modifiedOn"));
                            newsItem.setStatus(c_data.optString("status"));
                            newsItem.setDeleted(c_data.optString("deleted"));
                            newsItem.setAddedOn(c_data.optString("addedOn"));
                            newsItem.setStart_date(c_data.optString("start_date"));
                            newsItem.setEnd_date(c_data.optString("end_date"));
                            newsItem.setStart_time(c_data.optString("start_time"));
                            newsItem.setEnd_time(c_data.optString("end_time"));
                            this.newsArrayList.add(newsItem);
                        }
                    } else {
                        // A status other than 1 only drops the loading row and appends nothing.
                        this.newsArrayList.remove(this.newsArrayList.size() - 1);
                        int scrollPosition1 = this.newsArrayList.size();
                        this.newsItemAdapter.notifyItemRemoved(scrollPosition1);
                    }
                    // Full refresh after the removal notify so the appended rows show too. With
                    // offset 10, ten new items make size 20 and isLoading becomes false; an empty
                    // page leaves size 10, equal to offset, so it stays true.
                    this.newsItemAdapter.notifyDataSetChanged();
                    // Clearing the flag lets the scroll listener request the following page. A page
                    // that added nothing leaves it set, as the layout pass after the refresh would
                    // request it again and again.
                    isLoading = this.newsArrayList.size() == offset;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A failed request drops the loading row as the no-more-data branch does, so
                // paging can go on.
                this.newsArrayList.remove(this.newsArrayList.size() - 1);
                // The removed row's index equals the size after removal.
                this.newsItemAdapter.notifyItemRemoved(this.newsArrayList.size());
                isLoading = false;
            }
        });
    }
}
