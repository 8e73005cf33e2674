/*
 * Fetches a list of useful links with a Volley GET request and shows them in a vertical
 * RecyclerView through UsefullinkAdapter. onCreateView sets up the host activity's toolbar
 * (profile image hidden, back arrow shown, title set) and starts the request. The response
 * callback parses each link into a string map, adds the image URL prefix and passes the list to a
 * new adapter. onResume applies the toolbar settings again because those views belong to the
 * activity and outlive this fragment.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.adapter.UsefullinkAdapter;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class UsefulLink extends Fragment {

    ImageView img_profile, back;
    TextView tool_title;
    private RelativeLayout loadingPanel;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    AppBarLayout appbarLayout;

    private UsefullinkAdapter usefulLinkAdapter;
    ArrayList<HashMap<String , String >> Array_useful_link;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.useful_link, container, false);

        // These views are looked up in the activity, not in rootView, so the activity layout must
        // contain them or the setVisibility calls below throw.
        img_profile = (ImageView) getActivity().findViewById(R.id.img_profile);
        back = (ImageView) getActivity().findViewById(R.id.back);
        tool_title = (TextView) getActivity().findViewById(R.id.tool_title);

        loadingPanel = (RelativeLayout) rootView.findViewById(R.id.loadingPanel);
        appbarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbarLayout);

        loadingPanel.setVisibility(View.GONE);
        img_profile.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);

        tool_title.setText(R.string.useful_links);

        Array_useful_link = new ArrayList<HashMap<String, String>>();

        appbarLayout.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_usefullink);

        // Back goes to the previous page on the back stack
        back.setOnClickListener(view -> {
            // When the back stack is empty the click only logs and the screen stays as it is.
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                Log.i("MainActivity", "popping backstack");
                fm.popBackStack();
            } else {
                Log.i("MainActivity",
                        "nothing on backstack, calling super");
            }
        });

        layoutManager= new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        getUsefulLinks();
        return rootView;
    }
    /**
     * Requests the link list and rebuilds Array_useful_link from the reply.
     */
    private void getUsefulLinks() {

        // The panel is hidden when a response arrives or the request fails.
        loadingPanel.setVisibility(View.VISIBLE);
        // Cleared before each request so that a reload rebuilds the list from scratch.
        Array_useful_link.clear();

        // getParams below returns an empty map, and Volley sends no body for a GET, so the request
        // carries no parameters.
        StringRequest strReq = new StringRequest(Request.Method.GET, AppConfig.usefull_links, response -> {

            Log.d("Constraints", "USeful Response: " + response.toString());

            // Hidden before parsing so the panel is gone even if the JSON below throws.
            loadingPanel.setVisibility(View.GONE);

            try {
                JSONObject jObj = new JSONObject(response);
                int status = jObj.optInt("status");
                String message = jObj.optString("message");
                String usefull_link_image_url = jObj.optString("usefull_link_image_url");

                // Any other status, including a missing one that optInt reads as 0, shows the
                // server's message in a toast instead of a list.
                if (status == 1) {

                    JSONArray usefull_links = jObj.getJSONArray("usefull_links");

                    for (int i = 0; i < usefull_links.length(); i++) {

                        JSONObject g = usefull_links.getJSONObject(i);
                        String id = g.optString("id");
                        String image = g.optString("image");
                        String title = g.optString("title");
                        String description = g.optString("description");
                        String title_cn = g.optString("title_cn");
                        String description_cn = g.optString("description_cn");
                        String slug = g.optString("slug");
                        String datetime = g.optString("datetime");
                        String link = g.optString("link");
                        String addedOn = g.optString("addedOn");
                        String addedBy = g.optString("addedBy");
                        String status1 = g.optString("status");
                        String deleted = g.optString("deleted");
                        String modifiedBy = g.optString("modifiedBy");
                        String modifiedOn = g.optString("modifiedOn");

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
                        // When parsing fails, values stays a one-element array holding an empty
                        // string, so values[0] below is still safe.
                        values = new String[]{""};
                        try {
                            Date date = sdf.parse(datetime);
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd, HH:mm a",Locale.ENGLISH);
                            String date12 = sdf1.format(date);
                            // Splitting on the comma keeps only the date before it: a formatted
                            // value such as "yyyy/MM/dd, HH:mm a" gives the date part in values[0]
                            // and the time in values[1], which is not used.
                            values = date12.split(",");
                        }catch (ParseException e){
                            e.printStackTrace();
                        }

                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("id", id);
                        map.put("image", image);
                        map.put("title", title);
                        map.put("description", description);
                        map.put("title_cn", title_cn);
                        map.put("description_cn", description_cn);
                        map.put("slug", slug);
                        // values is reset for each item, so an item whose date does not parse
                        // gets an empty date.
                        map.put("datetime", values[0]);
                        map.put("link", link);
                        map.put("addedOn", addedOn);
                        map.put("addedBy", addedBy);
                        map.put("status1", status1);
                        map.put("deleted", deleted);
                        map.put("modifiedBy", modifiedBy);
                        map.put("modifiedOn", modifiedOn);
                        // The full image address is the response-level prefix followed by this
                        // item's image name.
                        map.put("usefull_link_image_url", usefull_link_image_url + image);

                        Array_useful_link.add(map);

                    }
                    // A new adapter is built only after every item is added, replacing any adapter
                    // from an earlier response.
                    usefulLinkAdapter = new UsefullinkAdapter(getActivity(), Array_useful_link);
                    recyclerView.setAdapter(usefulLinkAdapter);
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            // A failed request only logs and hides the panel; the user sees no message and the
            // list keeps its earlier contents.
            Log.e("Constraints", "DATA NOT FOUND: " + error.getMessage());
            loadingPanel.setVisibility(View.GONE);
        }) {

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }
        };

        String tag_string_req = "req_login";
        // The request goes through the application-wide GlobalClass queue under this tag.
        GlobalClass.getInstance().addToRequestQueue(strReq, tag_string_req);

        int socketTimeout = 20000;// 20 seconds

        // DefaultRetryPolicy with a multiplier of 1 doubles the timeout on each of up to 10
        // retries: 20 s, then 40 s, then 80 s and so on.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 10, 1f);
        strReq.setRetryPolicy(policy);
    }
    /**
     * Holds the split date of the item being parsed; it is shared across loop iterations.
     */
    String values [];
    /**
     * The toolbar views are shared with other screens, so this restores the profile image, back
     * arrow and title each time the fragment comes back into view.
     */
    @Override
    public void onResume() {
        super.onResume();

        img_profile.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);

        tool_title.setText(R.string.useful_links);
    }
}
