/*
 * Shows a paged list of events for one category and sends like and share taps from the list rows
 * to the server. onCreateView resets the list and the offset, requests the first page with
 * getEvent and attaches a scroll listener. When the user reaches the last row, the listener calls
 * loadMore, which appends a null placeholder row. A second later, loadMoreEvent requests the next
 * page starting at the number of real rows. The fields offset, isLoading and evenList are shared
 * by these steps and must stay in step, with the null row at the end of the list while a page is
 * loading. Likes and shares arrive through the adapter's ViewClickListener callbacks, carrying the
 * event id.
 */
package com.academy.keystone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.adapter.EventItemAdapter;
import com.academy.keystone.model.NewsItem;
import com.academy.keystone.model.NewsModel;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event list for one category. It loads 5 events per page, adds pages when scrolled to the bottom,
 * and sends likes and shares through the adapter callbacks.
 */
public class EventOneFragment extends Fragment implements EventItemAdapter.ViewClickListener {
    /**
     * The fragment argument holding the news category model.
     */
    private static final String ARG_SECTION = "ARG_SECTION";
    private RecyclerView recycler_view;
    private NewsModel news;
    /**
     * Events shown by the adapter, in the order the server returns them; while an extra page is
     * loading, its last element is the null placeholder.
     */
    ArrayList<NewsItem> evenList;
    /**
     * Set by getEvent through setAdapter and reused by loadMore and loadMoreEvent for change
     * notices; scrolling only reaches those methods once at least five rows exist, which requires
     * the first page to have been shown.
     */
    EventItemAdapter eventItemAdapter;
    GlobalClass globalClass;
    /**
     * Spinner shown only during the first-page request; later pages use the null row at the end of
     * the list instead.
     */
    RelativeLayout loadingPanel;

    /**
     * Empty constructor so the framework can recreate the fragment; the category comes from the
     * arguments set in newInstance.
     */
    public EventOneFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given news category.
     */
    public static EventOneFragment newInstance(NewsModel news) {
        // The model is stored in the arguments bundle rather than in a field, so the framework
        // keeps it when it recreates the fragment.
        EventOneFragment fragment = new EventOneFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SECTION, news);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Index of the first event to request. Before each extra page it is set to the count of real
     * rows, and afterwards it is compared with the list size to detect a page that added nothing.
     */
    int offset = 0;
    /**
     * Set as soon as an extra page starts so the scroll listener does not start another; cleared
     * when a page adds rows or its request fails.
     */
    boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.news_lsyout, container, false);
        globalClass = (GlobalClass) requireActivity().getApplicationContext();
        // The category model must have been supplied through newInstance; its id is sent as
        // category_id with every page request.
        news = (NewsModel) getArguments().getSerializable(ARG_SECTION);
        loadingPanel = rootView.findViewById(R.id.loadingPanel);
        loadingPanel.setVisibility(View.GONE);
        recycler_view = rootView.findViewById(R.id.recycler_news);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The list is rebuilt and offset starts again at 0 on every view creation, so a recreated
        // view requests the first page.
        offset = 0;
        evenList = new ArrayList<>();
        getEvent(globalClass.getId(), news.getId());
        initScrollListener();
        return rootView;
    }

    private void setAdapter() {
        // A new adapter is built over the same list object, so later pages only need notify calls
        // on it rather than a new adapter.
        eventItemAdapter = new EventItemAdapter(getActivity(), evenList, this);
        recycler_view.setAdapter(eventItemAdapter);
        eventItemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLike(String item) {
        // The adapter passes the event id, and the like is posted without changing any count held
        // in the list.
        event_like(item);
    }

    /**
     * Shares the event's link through the share sheet and reports the share to the server, as the
     * event's detail screen does. An event without a link shows the no-link message instead.
     */
    @Override
    public void onShare(String item) {
        // Scans the whole list for the matching id, comparing ids as strings; the null check skips
        // the placeholder row that is present while a page loads.
        for (NewsItem event : evenList) {
            if (event != null && event.getId().equals(item)) {
                if (event.getLink().equals("")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_link_avl), Toast.LENGTH_LONG).show();
                } else {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, event.getLink());
                    // The share is reported to the server right after the chooser opens, not after
                    // the user picks a target.
                    startActivity(Intent.createChooser(sendIntent, "Share via"));
                    Share(item);
                }
            }
        }
    }

    /**
     * Posts the event id to the share endpoint. A status of "1" is silent, and any other status
     * shows the server's message as a toast.
     */
    private void Share(String item) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.event_shares, response -> {
            Log.d("Constraints", "event_shares Response: " + response);

            Gson gson = new Gson();
            try {
                JsonObject gsonObject = gson.fromJson(response, JsonObject.class);

                // replaceAll strips double quotes from the values before status is compared and
                // the message is shown.
                String status = gsonObject.get("status").getAsString()
                        .replaceAll("\"", "");
                String message = gsonObject.get("message").getAsString()
                        .replaceAll("\"", "");

                gsonObject.get("total_share").getAsString()
                        .replaceAll("\"", "");

                if (!status.equals("1")) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> Log.e("Constraints", "DATA NOT FOUND: " + error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("event_id", item);
                Log.d("Constraints", "login param: " + params);

                return params;
            }

        };
        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Posts the event id together with the user id held in GlobalClass. The server message is
     * shown only when the status is not "1", and a null reply is ignored.
     */
    public void event_like(String item) {
        String event_like = AppConfig.event_like;

        HashMap<String, String> params1 = new HashMap<>();
        params1.put("event_id", item);
        params1.put("user_id", globalClass.getId());
        Log.d("Constraints", "Like: " + params1);
        new PostDataParser(getActivity(), event_like, params1, true, data -> {
            if (data != null) {
                try {

                    Log.d("TAGGG", "data = "
                            + data);
                    String status = data.optString("status");
                    String message = data.optString("message");
                    data.optString("like_count");

                    if (!status.equals("1")) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Requests the first page. The spinner stays visible until a reply arrives while the fragment
     * is still added. On status 1, each row of event_list becomes a NewsItem appended to evenList.
     * setAdapter runs for any reply that parses, so with another status the list shows empty.
     */
    public void getEvent(String user_id, String category_id) {
        loadingPanel.setVisibility(View.VISIBLE);
        String event_list = AppConfig.event_list_by_category;
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("user_id", user_id);
        params1.put("category_id", category_id);
        // limit sets the page size and start the row index to begin at, so the call from
        // onCreateView asks for rows from index 0.
        params1.put("limit", String.valueOf(AppConfig.listLimit));
        params1.put("start", String.valueOf(offset));
        new PostDataParser(getActivity(), event_list, params1, true, data -> {
            // The page leaves with its events screen, and a reply that comes later has no activity
            // to build the adapter with.
            if (!isAdded()) return;
            loadingPanel.setVisibility(View.GONE);
            if (data != null) {
                try {

                    Log.d("TAGGG", "data = "
                            + data);
                    int status1 = data.optInt("status");

                    // Each row's image name is appended to this base value to form the full image
                    // address set on the item.
                    String event_image_url = data.optString("event_image_url");
                    if (status1 == 1) {

                        JSONArray categories = data.getJSONArray("event_list");
                        for (int j = 0; j < categories.length(); j++) {
                            JSONObject cat = categories.getJSONObject(j);

                            NewsItem newsItem = new NewsItem();
                            newsItem.setId(cat.optString("id"));
                            newsItem.setTitle(cat.optString("title"));
                            newsItem.setTitle_cn(cat.optString("title_cn"));
                            String des1 = cat.optString("description");
                            // The raw HTML description is stored as description, and desc receives
                            // the plain text produced by Html.fromHtml with the tags removed.
                            final String desc1 = Html.fromHtml(des1).toString();
                            newsItem.setDescription(des1);
                            newsItem.setDesc(desc1);
                            newsItem.setImage(event_image_url + cat.optString("image"));
                            newsItem.setDescription_cn(cat.optString("description_cn"));
                            newsItem.setAddedBy(cat.optString("addedBy"));
                            newsItem.setTotal_likes(cat.optInt("total_likes"));
                            newsItem.setTotal_comments(cat.optString("total_comments"));
                            newsItem.setTotal_share(cat.optInt("total_share"));
                            newsItem.setSlug(cat.optString("slug"));
                            newsItem.setIs_liked(cat.optInt("is_liked"));
                            newsItem.setStart_date1(cat.optString("start_time"));
                            newsItem.setEnd_date1(cat.optString("end_time"));
                            cat.optString("start_time");
                            cat.optString("end_time");
                            newsItem.setIs_commented(cat.optString("is_commented"));
                            newsItem.setLink(cat.optString("link"));
                            newsItem.setCategory_id(cat.optString("category_id"));
                            newsItem.setGroup_ids(cat.optString("group_ids"));
                            newsItem.setDatetime(cat.optString("datetime"));
                            newsItem.setModifiedBy(cat.optString("modifiedBy"));
                            newsItem.setModifiedOn(cat.optString("modifiedOn"));
                            newsItem.setStatus(cat.optString("status"));
                            newsItem.setDeleted(cat.optString("deleted"));
                            newsItem.setAddedOn(cat.optString("addedOn"));
                            newsItem.setStart_date(cat.optString("start_date"));
                            newsItem.setEnd_date(cat.optString("end_date"));
                            newsItem.setStart_time(cat.optString("start_time"));
                            newsItem.setEnd_time(cat.optString("end_time"));
                            newsItem.setLocation(cat.optString("location"));
                            newsItem.setLocation_cn(cat.optString("location_cn"));
                            newsItem.setLocation_url(cat.optString("location_url"));
                            newsItem.setEvent_type(cat.optString("event_type"));

                            evenList.add(newsItem);
                        }


                    }
                    setAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void initScrollListener() {
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The listener reads the layout manager from the RecyclerView it is called for, so
                // the null check covers a view without one.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // More rows load only when no load is running, the last row is fully visible and
                // the list holds at least five rows. For example, with five events, fully showing
                // row index 4 calls loadMore.
                if (!isLoading) {
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == evenList.size() - 1) {
                        //bottom of list!
                        if (evenList.size() >= 5) {
                            loadMore();
                            // Set in the same main-thread call as loadMore, so the next scroll
                            // event already sees a load in progress.
                            isLoading = true;
                        }

                    }
                }
            }
        });
    }

    private void loadMore() {
        // The null element marks the pending page at the end of the list and is added before the
        // delay so the adapter shows it at once; it is removed when the reply arrives.
        evenList.add(null);
        eventItemAdapter.notifyItemInserted(evenList.size() - 1);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Subtracting one leaves out the null row. For example, five events plus the null
                // give size 6, so the next request starts at 5.
                offset = evenList.size() - 1;
                loadMoreEvent(globalClass.getId(), news.getId());
            }
        }, 1000);
    }

    /**
     * Requests the page that starts at offset and merges it into evenList in place, using the
     * existing adapter for notices instead of building a new one.
     */
    public void loadMoreEvent(String user_id, String category_id) {
        String event_list = AppConfig.event_list_by_category;
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("user_id", user_id);
        params1.put("category_id", category_id);
        params1.put("limit", String.valueOf(AppConfig.listLimit));
        params1.put("start", String.valueOf(offset));
        new PostDataParser(getActivity(), event_list, params1, true, data -> {
            if (data != null) {
                try {

                    Log.d("TAGGG", "data = "
                            + data);
                    int status1 = data.optInt("status");
                    String event_image_url = data.optString("event_image_url");
                    if (status1 == 1) {

                        // The null row is taken off before new events are appended, so they follow
                        // the last real event. With six elements, the null at index 5 is removed
                        // and position 5 is reported as removed.
                        evenList.remove(evenList.size() - 1);
                        int scrollPosition = evenList.size();
                        eventItemAdapter.notifyItemRemoved(scrollPosition);
                        JSONArray categories = data.getJSONArray("event_list");
                        for (int j = 0; j < categories.length(); j++) {
                            JSONObject cat = categories.getJSONObject(j);

                            NewsItem newsItem = new NewsItem();
                            newsItem.setId(cat.optString("id"));
                            newsItem.setTitle(cat.optString("title"));
                            newsItem.setTitle_cn(cat.optString("title_cn"));
                            String des1 = cat.optString("description");
                            final String desc1 = Html.fromHtml(des1).toString();
                            newsItem.setDescription(des1);
                            newsItem.setDesc(desc1);
                            newsItem.setImage(event_image_url + cat.optString("image"));
                            newsItem.setDescription_cn(cat.optString("description_cn"));
                            newsItem.setAddedBy(cat.optString("addedBy"));
                            newsItem.setTotal_likes(cat.optInt("total_likes"));
                            newsItem.setTotal_comments(cat.optString("total_comments"));
                            newsItem.setTotal_share(cat.optInt("total_share"));
                            newsItem.setSlug(cat.optString("slug"));
                            newsItem.setIs_liked(cat.optInt("is_liked"));
                            newsItem.setStart_date1(cat.optString("start_time"));
                            newsItem.setEnd_date1(cat.optString("end_time"));
                            cat.optString("start_time");
                            cat.optString("end_time");
                            newsItem.setIs_commented(cat.optString("is_commented"));
                            newsItem.setLink(cat.optString("link"));
                            newsItem.setCategory_id(cat.optString("category_id"));
                            newsItem.setGroup_ids(cat.optString("group_ids"));
                            newsItem.setDatetime(cat.optString("datetime"));
                            newsItem.setModifiedBy(cat.optString("modifiedBy"));
                            newsItem.setModifiedOn(cat.optString("modifiedOn"));
                            newsItem.setStatus(cat.optString("status"));
                            newsItem.setDeleted(cat.optString("deleted"));
                            newsItem.setAddedOn(cat.optString("addedOn"));
                            newsItem.setStart_date(cat.optString("start_date"));
                            newsItem.setEnd_date(cat.optString("end_date"));
                            newsItem.setStart_time(cat.optString("start_time"));
                            newsItem.setEnd_time(cat.optString("end_time"));
                            newsItem.setLocation(cat.optString("location"));
                            newsItem.setLocation_cn(cat.optString("location_cn"));
                            newsItem.setLocation_url(cat.optString("location_url"));
                            newsItem.setEvent_type(cat.optString("event_type"));

                            evenList.add(newsItem);

                        }


                    } else {
                        // When status is not 1 only the null row is removed, and as nothing was
                        // added isLoading stays set below.
                        evenList.remove(evenList.size() - 1);
                        int scrollPosition = evenList.size();
                        eventItemAdapter.notifyItemRemoved(scrollPosition);
                    }
                    // With offset 5, a page of five events leaves the size at 10 and clears
                    // isLoading, while an empty page leaves the size at 5 and keeps it set.
                    eventItemAdapter.notifyDataSetChanged();
                    // A page that added nothing leaves isLoading set, so the layout pass after the
                    // refresh does not request the same empty page again and again.
                    isLoading = evenList.size() == offset;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A failed request drops the null row as the branch above does, so paging can go
                // on.
                evenList.remove(evenList.size() - 1);
                eventItemAdapter.notifyItemRemoved(evenList.size());
                isLoading = false;
            }

        });
    }

}
