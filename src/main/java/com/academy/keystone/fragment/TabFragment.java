/*
 * Loads one year's comment entries from the server and shows them as a vertical stack of month
 * rows, each with a horizontally scrolling list. The year comes from the fragment arguments.
 * onCreateView sets up the lists and calls GetHos, whose response listener fills fileDataList with
 * one map per month. setMainView then builds a row per map through getMainView, and
 * getListFromJson turns each month's raw JSON into the item maps that HosAdapter receives.
 * fileDataList, fragmentManager and the view fields must be set in onCreateView before the
 * response arrives, because the listener uses them.
 */
package com.academy.keystone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.adapter.HosAdapter;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabFragment extends Fragment {

    String TAG = "TabFragment";

    private HosAdapter hosAdapter;

    ArrayList<HashMap<String, String>> productDetaiils;
    LinearLayout ll_main;
    GlobalClass globalClass;

    ArrayList<HashMap<String, String>> year_data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment, container, false);

        // Fails fast with a NullPointerException if the fragment is not attached; the application
        // object must be a GlobalClass or the cast throws.
        globalClass = (GlobalClass) Objects.requireNonNull(getActivity()).getApplicationContext();

        Bundle bundle = this.getArguments();
        // The fragment must be created with arguments holding a "year" string; without arguments
        // bundle is null and this call throws.
        year = bundle.getString("year");
        Log.d(TAG, "onCreateView: "+bundle.getString("year"));
        ll_main = (LinearLayout) rootView.findViewById(R.id.ll_main);

        // The layout manager created here is replaced in getMainView, which makes a fresh one for
        // every month row.
        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        fragmentManager = getActivity().getSupportFragmentManager();
        productDetaiils = new ArrayList<>();
        fileDataList = new ArrayList<>();
        newsArrayList = new ArrayList<>();
        year_data = new ArrayList<>();

        // The corner id is passed as the constant "1"; only the user id and the year vary between
        // instances.
        GetHos(globalClass.getId(),"1",year);
        return rootView;
    }

    FragmentManager fragmentManager;

    /**
     * Builds the POST parameters and registers a listener that parses the reply into fileDataList
     * and redraws the rows; nothing is returned, and results appear only through the callback.
     */
    public void GetHos(final String userId,final String hos_corner_id, final String year) {
        final String hos_corner = AppConfig.hos_corner_details_year_wise;

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("hos_corner_id", hos_corner_id);
        params.put("year", year);
        Log.d(TAG, "getFragment: "+params);

        PostDataParser.DataListener mDataListener = jsonObject -> {
            // The reply can arrive after the fragment is detached; without this guard
            // getActivity() in getMainView would be null.
            if (!isAdded()) return;

            if (jsonObject!=null){
                try {
                    // Cleared on every non-null reply so that a second response replaces the month
                    // list instead of appending to it.
                    fileDataList.clear();

                    Log.d("TAGGG", "data = " + jsonObject);

                    // optInt gives 0 when "status" is missing, so a reply without it is treated
                    // like a failure and no rows are drawn.
                    int status = jsonObject.optInt("status");
                    String hos_corner_url = jsonObject.optString("hos_corner_url");

                    if (status==1){

                        // getJSONObject throws if the key is absent; the catch below then leaves
                        // the old rows on screen even though fileDataList was already cleared.
                        JSONObject hos_corner_details = jsonObject.getJSONObject("hos_corner_details");
                        String id = hos_corner_details.optString("id");
                        String name = hos_corner_details.optString("name");
                        String name_cn = hos_corner_details.optString("name_cn");
                        String title = hos_corner_details.optString("title");
                        String title_cn = hos_corner_details.optString("title_cn");
                        String image = hos_corner_details.optString("image");
                        String description = hos_corner_details.optString("description");
                        String description_cn = hos_corner_details.optString("description_cn");
                        String datetime = hos_corner_details.optString("addedOn");
                        String addedBy = hos_corner_details.optString("addedBy");
                        String modifiedBy = hos_corner_details.optString("modifiedBy");
                        String modifiedOn = hos_corner_details.optString("modifiedOn");
                        String status1 = hos_corner_details.optString("status");
                        String deleted = hos_corner_details.optString("deleted");

                        description = Html.fromHtml(description).toString();
                        Log.d(TAG, "onGetResponse: "+hos_corner_url+image);

                        JSONObject comment_list = hos_corner_details.getJSONObject("comment_list");
                        String yearr = comment_list.getString("year").toString();
                        JSONArray yearData = comment_list.getJSONArray("yearData");

                        // Each yearData entry becomes one map holding the month label and its
                        // monthData array kept as a raw JSON string, parsed only when its row is
                        // built; two entries give two rows.
                        for (int i=0;i<yearData.length();i++){
                            JSONObject yearlist = yearData.getJSONObject(i);
                            String month = yearlist.optString("month");
                            JSONArray monthData = yearlist.getJSONArray("monthData");

                            HashMap<String, String> map_main = new HashMap<String, String>();

                            map_main.put("monthData", monthData.toString());
                            map_main.put("month", month);
                            fileDataList.add(map_main);
                        }
                        // Runs only when status is 1 and every month was read without an
                        // exception.
                        setMainView();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The listener is the only way results come back; the parser reference itself is not kept.
        PostDataParser dataParser = new PostDataParser(getActivity(), hos_corner, params, true, mDataListener);

    }

    RecyclerView.LayoutManager mLayoutManager;
    String year;
    ArrayList<HashMap<String , String >> fileDataList;

    public void setMainView(){
        // Clearing first makes a redraw replace the rows rather than stack new ones under the old
        // ones.
        ll_main.removeAllViews();
        for (int i=0; i<fileDataList.size(); i++)
        {
            ll_main.addView(getMainView(fileDataList.get(i)));
            Log.d(TAG, "setMainView: "+ fileDataList.get(i));
        }


    }
    /**
     * Builds one month row: the label from "month" and a horizontal RecyclerView whose items come
     * from parsing that month's "monthData" string.
     */
    public View getMainView(HashMap<String, String> data){
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the layout attributes on the root of new_list are not applied, so
        // ll_main gives the row its default layout params when it is added.
        View myView = layoutInflater.inflate(R.layout.new_list, null);

        TextView month = (TextView) myView.findViewById(R.id.tv_name);
        month.setText(data.get("month"));

        RecyclerView recycler_main = (RecyclerView) myView.findViewById(R.id.recycler_main);
        // A LayoutManager can belong to only one RecyclerView, so each row needs its own; the
        // field ends up holding the last row's manager.
        recycler_main.setLayoutManager(mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // Each getListFromJson call parses the string anew and returns a new list; only the list
        // built for the adapter is kept.
        Log.d(TAG, "list = "+getListFromJson(data.get("monthData")));
        Log.d(TAG, "list size = "+getListFromJson(data.get("monthData")).size());
        recycler_main.setAdapter(hosAdapter = new HosAdapter(getListFromJson(data.get("monthData")), getActivity(), fragmentManager));

        hosAdapter.notifyDataSetChanged();

        return myView;

    }
    /**
     * Scratch holder for the reformatted date of the item being parsed, shared across loop
     * iterations.
     */
    String newstr;
    ArrayList<HashMap<String , String >> newsArrayList;
    /**
     * Turns a JSON array string into one string map per element, and missing keys become empty
     * strings through optString. Any exception, such as a null or non-array string, stops the loop
     * and returns the items collected so far, which is an empty list if the array itself could not
     * be read.
     */
    public ArrayList<HashMap<String, String>> getListFromJson(String objectData) {
        Log.d(TAG, "json 1 = " +objectData);
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {

            JSONArray dataArray = new JSONArray(objectData);
            for(int i = 0 ; i < dataArray.length() ; i++){
                JSONObject obj = dataArray.getJSONObject(i);

                String id = obj.optString("id");
                String hos_corner_id = obj.optString("hos_corner_id");
                String message = obj.optString("message");
                String message_cn = obj.optString("message_cn");
                String datetime = obj.optString("datetime");
                String status = obj.optString("status");
                String deleted = obj.optString("deleted");
                String addedBy = obj.optString("addedBy");
                String modifiedBy = obj.optString("modifiedBy");
                String modifiedOn = obj.optString("modifiedOn");
                String message_string = obj.optString("message_string");
                String preview_message = obj.optString("preview_message");
                String preview_message_cn = obj.optString("preview_message_cn");

                Html.fromHtml(message).toString();

                // parse reads the leading yyyy-MM-dd part and ignores any text after it, so a
                // value that also holds a time still parses; the result is rewritten with slashes
                // in place of dashes.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);

                newstr = "";
                try {

                    Date date = sdf.parse(datetime);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd",Locale.ENGLISH);
                    newstr = sdf1.format(date);
                }catch (ParseException e){
                    e.printStackTrace();
                }

                HashMap<String, String> map = new HashMap<String, String>();

                map.put("id", id);
                map.put("hos_corner_id", hos_corner_id);
                map.put("message", message);
                map.put("message_cn", message_cn);
                // newstr is reset for each item, so when parsing fails the item gets no date.
                map.put("datetime", newstr);
                map.put("status", status);
                map.put("deleted", deleted);
                map.put("addedBy", addedBy);
                map.put("modifiedBy", modifiedBy);
                map.put("modifiedOn", modifiedOn);
                map.put("message_string", message_string);
                map.put("preview_message", preview_message);
                map.put("preview_message_cn", preview_message_cn);
                // Copied straight from the element with no local variable; it is empty when the
                // element has no "link".
                map.put("link", obj.optString("link"));

                list.add(map);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return list;
        }
        return list;
    }

}
