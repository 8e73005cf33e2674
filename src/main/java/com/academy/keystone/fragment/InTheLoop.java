/*
 * Lists in-the-loop posts for the signed-in user in a RecyclerView, loads further pages as the
 * user reaches the bottom, and posts likes. onCreateView sets up the host activity's app bar with
 * a back arrow and the screen title. It then calls getInTheLoopList for the first page and
 * initScrollListener to watch for the last row. Paging relies on shared state: list_loop holds one
 * HashMap per post plus, while a page loads, a trailing null placeholder; offset is the start
 * index sent to the server; isLoading blocks new page requests until loadMoreInTheLoopList
 * settles. onLike, called back by InTheLoopAdapter, updates a post's map in place and refreshes
 * the adapter.
 */
package com.academy.keystone.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.adapter.InTheLoopAdapter;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class InTheLoop extends Fragment implements InTheLoopAdapter.ViewClickListener {
    private static final String ARG_SECTION = "ARG_SECTION";
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private GlobalClass globalClass;
    /**
     * Holds one map per post, keyed by the names the response parsers put in. A null entry is the
     * loading row added by loadMore, which is removed when its page answers.
     */
    private ArrayList<HashMap<String, String>> list_loop;
    private InTheLoopAdapter inTheLoopAdapter;
    /**
     * Scratch array for the parsed datetime: index 0 holds the date and index 1 the time. It is
     * reset for every post.
     */
    private String[] values;
    private RelativeLayout loadingPanel;
    private Toolbar toolbar;
    private TextView tool_title;
    private ImageView img_profile;
    private AppBarLayout appbarLayout;
    private ImageView back;

    /**
     * The start index sent to the server. loadMore sets it to the number of posts held just before
     * a page request.
     */
    int offset = 0;
    /**
     * True from the moment a page is requested until its answer decides whether more pages may be
     * asked for.
     */
    boolean isLoading=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intheloop, container, false);
        FragmentActivity activity = getActivity();
        // Throws NullPointerException when the fragment is not attached, before any lookups on the
        // activity's views.
        Objects.requireNonNull(activity);
        globalClass = (GlobalClass) activity.getApplicationContext();

        toolbar = getActivity().findViewById(R.id.toolbar);
        tool_title = getActivity().findViewById(R.id.tool_title);
        appbarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbarLayout);
        appbarLayout.setVisibility(View.VISIBLE);
        img_profile = (ImageView) getActivity().findViewById(R.id.img_profile);
        back = (ImageView) getActivity().findViewById(R.id.back);
        loadingPanel = view.findViewById(R.id.loadingPanel);

        loadingPanel.setVisibility(View.GONE);

        // On this screen the activity's profile image is hidden and its back arrow is shown in its
        // place.
        img_profile.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);


        tool_title.setText(R.string.in_the_loop);

        recyclerView = view.findViewById(R.id.recycler_loop);
        // offset is reset together with list_loop, so a recreated view starts again from the first
        // page.
        offset = 0;
        list_loop = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        getInTheLoopList();

        // Back pops the fragment manager's back stack when it has an entry. With an empty stack,
        // only a log line is written.
        back.setOnClickListener(v -> {
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                Log.i("MainActivity", "popping backstack");
                fm.popBackStack();
            } else {
                Log.i("MainActivity", "nothing on backstack, calling super");

            }
        });

        // The listener is added after the first request is queued. It acts only once an adapter
        // and at least five rows exist.
        initScrollListener();
        return view;
    }

    /**
     * Fetches the page starting at offset, normally 0 here, and rebuilds list_loop from it. The
     * list is cleared before the request is sent, not when the answer arrives.
     */
    private void getInTheLoopList() {
        loadingPanel.setVisibility(View.VISIBLE);
        list_loop.clear();
        String url = AppConfig.in_the_loop_list;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, response -> {

            Log.d("Constraints", "in_the_loop_list Response: " + response.toString());
            loadingPanel.setVisibility(View.GONE);
            try {
                // new JSONObject throws on a body that is not JSON, and the catch below then
                // leaves the adapter unset.
                JSONObject jObj = new JSONObject(response);

                String status = jObj.optString("status");
                String message = jObj.optString("message");
                String in_the_loop_image_url = jObj.optString("in_the_loop_image_url");

                // status is compared as text. A numeric 1 in the JSON still matches, because
                // optString converts it to "1".
                if (status.equals("1")) {

                    JSONArray jsonArray = jObj.getJSONArray("in_the_loop_list");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String id = jsonObject.optString("id");
                        String image = jsonObject.optString("image");
                        String title = jsonObject.optString("title");
                        String description = jsonObject.optString("description");
                        String title_cn = jsonObject.optString("title_cn");
                        String description_cn = jsonObject.optString("description_cn");
                        String slug = jsonObject.optString("slug");
                        String category_id = jsonObject.optString("category_id");
                        String datetime = jsonObject.optString("datetime");
                        String group_ids = jsonObject.optString("group_ids");
                        String news_ids = jsonObject.optString("news_ids");
                        String event_ids = jsonObject.optString("event_ids");
                        String share_count = jsonObject.optString("share_count");
                        String link = jsonObject.optString("link");
                        String addedOn = jsonObject.optString("addedOn");
                        String addedBy = jsonObject.optString("addedBy");
                        String status1 = jsonObject.optString("status");
                        String deleted = jsonObject.optString("deleted");
                        String modifiedBy = jsonObject.optString("modifiedBy");
                        String modifiedOn = jsonObject.optString("modifiedOn");
                        String total_likes = jsonObject.optString("total_likes");
                        String total_share = jsonObject.optString("total_share");
                        String file = jsonObject.optString("file");
                        int is_liked = jsonObject.optInt("is_liked");


                        // The array starts with a single empty entry, so a missing or unparsable
                        // datetime still gives an empty date in the map.
                        values = new String[]{""};
                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            Date date = formatter.parse(datetime);
                            // The input pattern is yyyy-MM-dd HH:mm:ss. The output pattern puts
                            // one comma between date and time, so splitting on it yields two
                            // parts, the second with a leading space.
                            String[] timeAndData = new SimpleDateFormat("yyyy/MM/dd, HH:mm a", Locale.ENGLISH).format(date).split(",");
                            values = new String[timeAndData.length];
                            values[0] = timeAndData[0]; //date
                            values[1] = timeAndData[1]; //time

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", id);
                        map.put("title", title);
                        map.put("description", description);
                        map.put("title_cn", title_cn);
                        map.put("group_ids", group_ids);
                        map.put("description_cn", description_cn);
                        map.put("slug", slug);
                        map.put("category_id", category_id);
                        // Only the date part is stored under datetime; the time part in values[1]
                        // is not put in the map.
                        map.put("datetime", values[0]);
                        map.put("news_ids", news_ids);
                        map.put("event_ids", event_ids);
                        map.put("link", link);
                        map.put("share_count", share_count);
                        map.put("addedOn", addedOn);
                        map.put("addedBy", addedBy);
                        map.put("status1", status1);
                        map.put("deleted", deleted);
                        map.put("modifiedBy", modifiedBy);
                        map.put("modifiedOn", modifiedOn);
                        map.put("total_likes", total_likes);
                        map.put("total_share", total_share);
                        // Both the file and the image are joined to in_the_loop_image_url; each
                        // item supplies only the name. An item without a file keeps pdf_file empty.
                        map.put("pdf_file", file.isEmpty() ? "" : in_the_loop_image_url + file);
                        // is_liked is stored as the text of an int, 0 when absent, which is the
                        // form onLike toggles.
                        map.put("is_liked", is_liked + "");
                        // complete_profile_image is the base URL plus the item's image name,
                        // without the empty check used for pdf_file, so an item with no image gets
                        // the base URL alone.
                        map.put("complete_profile_image", in_the_loop_image_url + image);


                        list_loop.add(map);
                    }

                } else {

                    // Any status other than "1" shows the server's message. The adapter is still
                    // installed below, over the now empty list.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }

                // This runs for both branches, but a parse exception skips it.
                setInTheLoopAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            // On a network error the list stays cleared and no adapter is set; only the panel is
            // hidden.
            Log.e("Constraints", "DATA NOT FOUND: " + error.getMessage());
            loadingPanel.setVisibility(View.GONE);
        }) {

            // Volley asks for the body when it sends the request, so offset is read at that moment
            // rather than when the request is built.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", globalClass.getId());
                params.put("limit", String.valueOf(AppConfig.listLimit));
                // start is the current offset, so the first page begins at index 0 and limit comes
                // from AppConfig.listLimit.
                params.put("start", String.valueOf(offset));
                Log.d("Constraints", "login param: " + params);
                return params;
            }

        };
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        // Each attempt waits up to 20000 ms, with up to 10 retries and Volley's default backoff
        // multiplier applied to the timeout between them.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

    }

    /**
     * Replaces the adapter with a new one over list_loop, passing this fragment as the click
     * listener that receives onLike.
     */
    private void setInTheLoopAdapter() {
        inTheLoopAdapter = new InTheLoopAdapter(getActivity(), list_loop, this);
        recyclerView.setAdapter(inTheLoopAdapter);
    }

    /**
     * Posts the like for one post. On status "1" the row shows the new count and the other heart;
     * any other status toasts the server's message.
     */
    @Override
    public void onLike(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("in_the_loop_id", id);
        params.put("user_id", globalClass.getId());
        Log.d("Constraints", "in_the_loop_like param: " + params);
        new PostDataParser(getActivity(), AppConfig.in_the_loop_like, params, true, data -> {
            if (data != null) {
                if (data.optString("status").equals("1")) {
                    // Every map with the liked id is updated, and the null loading placeholder is
                    // skipped by the map != null check.
                    for (HashMap<String, String> map : list_loop) {
                        if (map != null && id.equals(map.get("id"))) {
                            // The count comes from the server's like_count. is_liked then flips
                            // from "0" to "1", and any other value becomes "0".
                            map.put("total_likes", data.optString("like_count"));
                            map.put("is_liked", "0".equals(map.get("is_liked")) ? "1" : "0");
                        }
                    }
                    // A single full refresh follows the loop because the position of the changed
                    // row is not tracked.
                    inTheLoopAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), data.optString("message"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast holds because onCreateView installed a LinearLayoutManager.
                LinearLayoutManager layoutmanager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!isLoading) {
                    // Fires when the last row is fully visible. With an empty list both sides are
                    // -1, so the size check below is what stops a load.
                    if (layoutmanager != null && layoutmanager.findLastCompletelyVisibleItemPosition() == list_loop.size() - 1) {
                        //bottom of list!
                        if (list_loop.size() >= 5) {
                            // At least five rows are needed, so a first page with fewer than five
                            // posts never triggers paging.
                            loadMore();
                            // This is set right after loadMore returns and before its delayed
                            // request runs, so scrolling during the one-second wait starts no
                            // second load.
                            isLoading = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Appends the null placeholder row and reports it at the new last index. After 1000 ms on a
     * Handler created on this thread, it sets offset and requests the next page. Example: with 10
     * posts the placeholder sits at index 10, size becomes 11, and offset becomes 10.
     */
    private void loadMore() {
        list_loop.add(null);
        inTheLoopAdapter.notifyItemInserted(list_loop.size() - 1);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // next page starts after the loaded items, not counting the loading placeholder
                offset = list_loop.size() - 1;
                loadMoreInTheLoopList();


            }
        }, 1000);
    }

    /**
     * Requests the page starting at offset, then removes the placeholder and appends the new
     * posts. Parsing mirrors getInTheLoopList, except that nothing is cleared and a status other
     * than "1" only drops the placeholder.
     */
    private void loadMoreInTheLoopList() {
        String url = AppConfig.in_the_loop_list;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, response -> {

            Log.d("Constraints", "in_the_loop_list Response: " + response.toString());
            try {
                JSONObject jObj = new JSONObject(response);

                String status = jObj.optString("status");
                String message = jObj.optString("message");
                String in_the_loop_image_url = jObj.optString("in_the_loop_image_url");

                if (status.equals("1")) {

                    // The placeholder is taken to be the last element, where loadMore put it.
                    list_loop.remove(list_loop.size() - 1);
                    // After removal the size equals the placeholder's old index, e.g. 11 becomes
                    // 10, and that is the position reported as removed.
                    int scrollPosition = list_loop.size();
                    inTheLoopAdapter.notifyItemRemoved(scrollPosition);

                    JSONArray jsonArray = jObj.getJSONArray("in_the_loop_list");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String id = jsonObject.optString("id");
                        String image = jsonObject.optString("image");
                        String title = jsonObject.optString("title");
                        String description = jsonObject.optString("description");
                        String title_cn = jsonObject.optString("title_cn");
                        String description_cn = jsonObject.optString("description_cn");
                        String slug = jsonObject.optString("slug");
                        String category_id = jsonObject.optString("category_id");
                        String datetime = jsonObject.optString("datetime");
                        String group_ids = jsonObject.optString("group_ids");
                        String news_ids = jsonObject.optString("news_ids");
                        String event_ids = jsonObject.optString("event_ids");
                        String share_count = jsonObject.optString("share_count");
                        String link = jsonObject.optString("link");
                        String addedOn = jsonObject.optString("addedOn");
                        String addedBy = jsonObject.optString("addedBy");
                        String status1 = jsonObject.optString("status");
                        String deleted = jsonObject.optString("deleted");
                        String modifiedBy = jsonObject.optString("modifiedBy");
                        String modifiedOn = jsonObject.optString("modifiedOn");
                        String total_likes = jsonObject.optString("total_likes");
                        String total_share = jsonObject.optString("total_share");
                        String file = jsonObject.optString("file");
                        int is_liked = jsonObject.optInt("is_liked");


                        values = new String[]{""};
                        try {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            Date date = formatter.parse(datetime);
                            String[] timeAndData = new SimpleDateFormat("yyyy/MM/dd, HH:mm a", Locale.ENGLISH).format(date).split(",");
                            values = new String[timeAndData.length];
                            values[0] = timeAndData[0]; //date
                            values[1] = timeAndData[1]; //time

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", id);
                        map.put("title", title);
                        map.put("description", description);
                        map.put("title_cn", title_cn);
                        map.put("group_ids", group_ids);
                        map.put("description_cn", description_cn);
                        map.put("slug", slug);
                        map.put("category_id", category_id);
                        map.put("datetime", values[0]);
                        map.put("news_ids", news_ids);
                        map.put("event_ids", event_ids);
                        map.put("link", link);
                        map.put("share_count", share_count);
                        map.put("addedOn", addedOn);
                        map.put("addedBy", addedBy);
                        map.put("status1", status1);
                        map.put("deleted", deleted);
                        map.put("modifiedBy", modifiedBy);
                        map.put("modifiedOn", modifiedOn);
                        map.put("total_likes", total_likes);
                        map.put("total_share", total_share);
                        map.put("pdf_file", file.isEmpty() ? "" : in_the_loop_image_url + file);
                        map.put("is_liked", is_liked + "");
                        map.put("complete_profile_image", in_the_loop_image_url + image);


                        list_loop.add(map);
                    }

                } else {

                    list_loop.remove(list_loop.size() - 1);
                    int scrollPosition = list_loop.size();
                    inTheLoopAdapter.notifyItemRemoved(scrollPosition);
                }

                // A full refresh follows the removal notice so the appended items appear.
                // isLoading is reset here, after the response has been parsed, unless the page
                // added nothing: the layout pass after the refresh would ask for it again and again.
                inTheLoopAdapter.notifyDataSetChanged();
                // Example: with offset 10, a page of 10 posts gives size 20, so isLoading becomes
                // false. An empty page leaves size 10, so isLoading stays true and no further page
                // is requested.
                isLoading = list_loop.size() == offset;
            } catch (Exception e) {
                // A parse failure is only logged. The placeholder may still be in the list, and
                // isLoading keeps the value true that it was given when the load began.
                e.printStackTrace();
            }
        }, error -> {
            Log.e("Constraints", "DATA NOT FOUND: " + error.getMessage());
            // A failed page drops the placeholder as the no-more-items branch does, so paging can
            // go on.
            list_loop.remove(list_loop.size() - 1);
            // After removal the size is the placeholder's old index, which is the position
            // reported as removed.
            inTheLoopAdapter.notifyItemRemoved(list_loop.size());
            isLoading = false;
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", globalClass.getId());
                params.put("limit", String.valueOf(AppConfig.listLimit));
                params.put("start", String.valueOf(offset));
                Log.d("Constraints", "login param: " + params);
                return params;
            }

        };
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        // Uses the same policy as the first page: a 20000 ms timeout per attempt and up to 10
        // retries with the default backoff.
        RetryPolicy policy = new DefaultRetryPolicy(20000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
    }

}
