/*
 * Shows one category of publications as a paged list and lets the user like them. The NewsModel
 * passed to newInstance supplies the category id, and onCreateView requests the first page from
 * offset 0. Each first-page response rebuilds newsArrayList and attaches a new adapter over it.
 * When the user scrolls to the last fully visible row, the scroll listener appends a null
 * placeholder, waits one second and requests the next page from the number of loaded rows,
 * appending the results. The isLoading flag and offset are shared between the scroll listener and
 * the load-more callback, and likes update rows in newsArrayList in place.
 */
package com.academy.keystone.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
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
import com.academy.keystone.adapter.PublicationItemAdapter;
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
 * Receives like taps from PublicationItemAdapter through ViewClickListener, and onLike routes each
 * one to Like.
 */
public class PublicationSingleFragment extends Fragment implements PublicationItemAdapter.ViewClickListener {

    /**
     * Bundle key under which newInstance stores the NewsModel and onCreateView reads it back.
     */
    private static final String ARG_SECTION = "ARG_SECTION";
    GlobalClass globalClass;
    /**
     * Category this fragment lists; its id is sent as category_id in every page request.
     */
    private NewsModel news;
    ProgressDialog pd;
    private RecyclerView recycler_view;
    /**
     * Null until the first page response calls setAdapter, then replaced on each such response;
     * the scroll and like paths reach it only after rows exist.
     */
    PublicationItemAdapter publicationItemAdapter;
    RelativeLayout loadingPanel;
    /**
     * Rows shown by the adapter. While a further page is pending, its last entry is null, which is
     * why the like loop checks for null and offset is computed as size minus one.
     */
    ArrayList<NewsItem> newsArrayList;
    /**
     * Start index sent as the start parameter: zero for the first page, then the number of real
     * rows before each further page.
     */
    int offset = 0 ;
    /**
     * Set once a further page is requested; it stops the scroll listener from asking again until a
     * response arrives that brings new rows.
     */
    boolean isLoading = false;

    /**
     * Framework-kept arguments carry the category, so onCreateView reads it from them and not from
     * a field that recreation would lose.
     */
    public static PublicationSingleFragment newInstance(NewsModel news) {
        PublicationSingleFragment fragment = new PublicationSingleFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SECTION, news);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.news_lsyout, container, false);
            // The application object supplies the logged-in user id sent with every request.
            globalClass = (GlobalClass) requireActivity().getApplicationContext();
            // A fragment created without newInstance has no arguments, so this read throws.
            news = (NewsModel) getArguments().getSerializable(ARG_SECTION);

            pd = new ProgressDialog(getActivity());
            loadingPanel = (RelativeLayout) view.findViewById(R.id.loadingPanel);
            // The panel starts hidden and is shown only while the first page loads.
            loadingPanel.setVisibility(View.GONE);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(getActivity().getResources().getString(R.string.loading));

            recycler_view=(RecyclerView) view.findViewById(R.id.recycler_news);
            recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));

            // The list exists before the first request, so the response callback has somewhere to
            // put rows.
            newsArrayList = new ArrayList<>();
            Log.d("Constraints", "onCreateView ID: "+news.getId());
            // offset is still zero here, so this asks for the first listLimit publications.
            get_publication_by_category(globalClass.getId(), news.getId());
            // The listener is added now but can start paging only once at least five rows are
            // present.
            initScrollListener();

        return view;
    }

    @Override
    public void onLike(String publication_id) {
        // Called by the adapter with the tapped row's publication id.
        Like(publication_id);
    }

    /**
     * Posts a like for the current user, which the server toggles. A status other than "1" is
     * shown as a toast with the server's message; "1" updates the row's heart and count.
     */
    public void Like(String publication_id) {
        String url = AppConfig.publication_like;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("publication_id", publication_id);
        params.put("user_id", globalClass.getId());
        Log.d("Constraints", "Like: "+params);
        new PostDataParser(getActivity(), url, params, true, object -> {
            if (object != null) {
                try {
                    Log.d("TAGGG", "data = " + String.valueOf(object));
                    String status = object.optString("status");
                    String message = object.optString("message");
                    String like_count = object.optString("like_count");

                    // The status is compared as text, so only the exact string 1 counts as
                    // success.
                    if (!status.equals("1")) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    } else {
                        // Every row is checked and the null placeholder is skipped, so each row
                        // with a matching id is updated.
                        for (NewsItem item : newsArrayList) {
                            if (item != null && item.getId().equals(publication_id)) {
                                // The heart is flipped from its old local value, not read from the
                                // response; for example is_liked 0 becomes 1, and a like_count of
                                // 5 sets the total to 5.
                                item.setIs_liked(item.getIs_liked() == 0 ? 1 : 0);
                                // A like_count that is not an integer makes parseInt throw
                                // NumberFormatException, which the catch below logs.
                                item.setTotal_likes(Integer.parseInt(like_count));
                            }
                        }
                        // One full refresh covers all rows changed in the loop.
                        publicationItemAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void get_publication_by_category(String user_id, String category_id) {
        // Shown here and hidden in the callback, whether or not a response object came back.
        loadingPanel.setVisibility(View.VISIBLE);
        String url = AppConfig.publication_by_category;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("category_id", category_id);
        // limit and start pick a window: if listLimit were 10, offset 0 would ask for rows 0 to 9.
        params.put("limit", String.valueOf(AppConfig.listLimit));
        params.put("start", String.valueOf(offset));
        Log.d("Constraints", "publication_by_category: "+params);
        new PostDataParser(getActivity(), url, params, true, object -> {
            // The response can arrive after the fragment has left its activity; returning early
            // then keeps the callback away from its views and activity.
            if (!isAdded()) return;
            loadingPanel.setVisibility(View.GONE);
            if (object != null) {
                try {
                    // Clearing first makes this a full reload, so rows from an earlier call are
                    // dropped, not duplicated.
                    newsArrayList.clear();
                    Log.d("TAGGG", "publication_by_category data = " + String.valueOf(object));
                    int status = object.optInt("status");

                    String publication_image_url = object.optString("publication_image_url");
                    String publication_file_url = object.optString("publication_file_url");

                    // Any other status leaves the list empty, and the adapter set below then shows
                    // no rows.
                    if (status == 1) {

                        JSONArray jsonArray = object.getJSONArray("publication_list");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);

                            NewsItem newsModel = new NewsItem();

                            newsModel.setId(jsonObject.optString("id"));
                            newsModel.setTitle(jsonObject.optString("title"));
                            newsModel.setTitle_cn(jsonObject.optString("title_cn"));
                            String description = jsonObject.optString("description");
                            String file = jsonObject.optString("file");

                            newsModel.setDescription(description);
                            newsModel.setDesc(description);
                            newsModel.setFile(file);
                            // Image and file fields arrive as names and are joined to the base
                            // URLs given in the same response.
                            newsModel.setImage(publication_image_url + jsonObject.optString("image"));
                            newsModel.setPublication_file_url(publication_file_url + jsonObject.optString("file"));
                            newsModel.setDescription_cn(jsonObject.optString("description_cn"));
                            newsModel.setAddedBy(jsonObject.optString("addedBy"));
                            newsModel.setTotal_likes(jsonObject.optInt("total_likes"));
                            newsModel.setTotal_comments(jsonObject.optString("total_comments"));
                            newsModel.setTotal_share(jsonObject.optInt("total_share"));
                            newsModel.setSlug(jsonObject.optString("slug"));
                            newsModel.setIs_liked(jsonObject.optInt("is_liked"));
                            newsModel.setIs_commented(jsonObject.optString("is_commented"));
                            newsModel.setLink(jsonObject.optString("link"));
                            newsModel.setCategory_id(jsonObject.optString("category_id"));
                            newsModel.setGroup_ids(jsonObject.optString("group_ids"));
                            newsModel.setDatetime(jsonObject.optString("datetime"));
                            newsModel.setModifiedBy(jsonObject.optString("modifiedBy"));
                            newsModel.setModifiedOn(jsonObject.optString("modifiedOn"));
                            newsModel.setStatus(jsonObject.optString("status"));
                            newsModel.setDeleted(jsonObject.optString("deleted"));
                            newsModel.setAddedOn(jsonObject.optString("addedOn"));
                            newsModel.setStart_date(jsonObject.optString("start_date"));
                            newsModel.setEnd_date(jsonObject.optString("end_date"));
                            newsModel.setStart_time(jsonObject.optString("start_time"));
                            newsModel.setEnd_time(jsonObject.optString("end_time"));

                            newsArrayList.add(newsModel);
                        }
                    }
                    // Reached for any status unless getJSONArray throws, so an empty list also
                    // gets a fresh adapter.
                    setAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setAdapter() {
        // Builds a fresh adapter over newsArrayList, with this fragment as the like listener, and
        // attaches it in place of any earlier one.
        publicationItemAdapter = new PublicationItemAdapter(getActivity(), newsArrayList,PublicationSingleFragment.this);
        recycler_view.setAdapter(publicationItemAdapter);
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

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!isLoading) {
                    // findLastCompletelyVisibleItemPosition returns -1 when there are no rows,
                    // which equals size - 1 for an empty list, so the size check below is what
                    // keeps an empty list from paging.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == newsArrayList.size() - 1) {
                        //bottom of list!
                        if(newsArrayList.size() >= 5){
                            loadMore();
                            // Set in the same scroll callback that added the placeholder, so no
                            // later scroll event can start a second load before the flag is up.
                            isLoading = true;
                        }
                    }
                }
            }
        });
    }

    private void loadMore() {
        // The null entry is the placeholder row kept at the end while the page loads.
        newsArrayList.add(null);
        publicationItemAdapter.notifyItemInserted(newsArrayList.size() - 1);

        Handler handler = new Handler();
        // The request waits one second; isLoading stays set the whole time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Size minus one leaves out the placeholder: with 10 loaded rows the list holds 11
                // entries, and the request starts at 10.
                offset = newsArrayList.size()-1;
                loadMore_publication_by_category(globalClass.getId(), news.getId());
            }
        }, 1000);
    }

    public void loadMore_publication_by_category(String user_id, String category_id) {
        // Unlike the first-page request, this one shows no loading panel; the placeholder row
        // marks the pending load instead.
        String url = AppConfig.publication_by_category;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", user_id);
        params.put("category_id", category_id);
        params.put("limit", String.valueOf(AppConfig.listLimit));
        params.put("start", String.valueOf(offset));
        Log.d("Constraints", "publication_by_category: "+params);
        new PostDataParser(getActivity(), url, params, true, object -> {
            if (object != null) {
                try {
                    int status = object.optInt("status");

                    String publication_image_url = object.optString("publication_image_url");
                    String publication_file_url = object.optString("publication_file_url");

                    if (status == 1) {

                        // The placeholder is still the last entry here, because this page's rows
                        // are appended only after it is removed. notifyItemRemoved gets the new
                        // size, which is the placeholder's old index.
                        newsArrayList.remove(newsArrayList.size() - 1);
                        int scrollPosition = newsArrayList.size();
                        publicationItemAdapter.notifyItemRemoved(scrollPosition);

                        JSONArray jsonArray = object.getJSONArray("publication_list");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);

                            NewsItem newsModel = new NewsItem();

                            newsModel.setId(jsonObject.optString("id"));
                            newsModel.setTitle(jsonObject.optString("title"));
                            newsModel.setTitle_cn(jsonObject.optString("title_cn"));
                            String description = jsonObject.optString("description");
                            String file = jsonObject.optString("file");

                            newsModel.setDescription(description);
                            newsModel.setDesc(description);
                            newsModel.setFile(file);
                            newsModel.setImage(publication_image_url + jsonObject.optString("image"));
                            newsModel.setPublication_file_url(publication_file_url + jsonObject.optString("file"));
                            newsModel.setDescription_cn(jsonObject.optString("description_cn"));
                            newsModel.setAddedBy(jsonObject.optString("addedBy"));
                            newsModel.setTotal_likes(jsonObject.optInt("total_likes"));
                            newsModel.setTotal_comments(jsonObject.optString("total_comments"));
                            newsModel.setTotal_share(jsonObject.optInt("total_share"));
                            newsModel.setSlug(jsonObject.optString("slug"));
                            newsModel.setIs_liked(jsonObject.optInt("is_liked"));
                            newsModel.setIs_commented(jsonObject.optString("is_commented"));
                            newsModel.setLink(jsonObject.optString("link"));
                            newsModel.setCategory_id(jsonObject.optString("category_id"));
                            newsModel.setGroup_ids(jsonObject.optString("group_ids"));
                            newsModel.setDatetime(jsonObject.optString("datetime"));
                            newsModel.setModifiedBy(jsonObject.optString("modifiedBy"));
                            newsModel.setModifiedOn(jsonObject.optString("modifiedOn"));
                            newsModel.setStatus(jsonObject.optString("status"));
                            newsModel.setDeleted(jsonObject.optString("deleted"));
                            newsModel.setAddedOn(jsonObject.optString("addedOn"));
                            newsModel.setStart_date(jsonObject.optString("start_date"));
                            newsModel.setEnd_date(jsonObject.optString("end_date"));
                            newsModel.setStart_time(jsonObject.optString("start_time"));
                            newsModel.setEnd_time(jsonObject.optString("end_time"));
                            newsArrayList.add(newsModel);
                        }
                    } else {
                        newsArrayList.remove(newsArrayList.size() - 1);
                        int scrollPosition = newsArrayList.size();
                        publicationItemAdapter.notifyItemRemoved(scrollPosition);
                    }
                    // Refreshes every row after the single removal notice, so the appended items
                    // become visible. A page that added nothing leaves isLoading set, so the layout
                    // pass after the refresh does not request it again and again.
                    publicationItemAdapter.notifyDataSetChanged();
                    // With offset 10, a page of 10 rows gives size 20, so isLoading clears and
                    // paging may go on. An empty page gives size 10, equal to offset, so the flag
                    // stays set.
                    isLoading = newsArrayList.size() == offset;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A failed request removes the placeholder as the status branch above does, so
                // paging can go on.
                newsArrayList.remove(newsArrayList.size() - 1);
                publicationItemAdapter.notifyItemRemoved(newsArrayList.size());
                // Clearing the flag lets the next scroll to the end retry from the same offset,
                // since size minus one gives the same count again.
                isLoading = false;
            }
        });
    }
}
