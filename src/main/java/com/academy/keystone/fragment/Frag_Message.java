/*
 * Loads the signed-in user's messages with a POST that carries the user id, and shows them in a
 * RecyclerView. A row can be swiped to pin, unpin or delete it, and several rows can be deleted at
 * once in select-all mode. Whenever a pin, unpin, delete or view request returns status "1", the
 * whole list is reloaded through getMessageList. That reload clears arrayListMessage, builds a new
 * adapter and recounts unread messages for the activity's badge and saved counter. Each row is a
 * HashMap keyed by server field names, plus a derived "isPinByMe" flag and a date-only "datetime".
 */
package com.academy.keystone.fragment;

import static android.content.ContentValues.TAG;

import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.Slider.SwipeController;
import com.academy.keystone.Slider.SwipeControllerActions;
import com.academy.keystone.adapter.MessageAdapter;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.Preferences;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing MessageAdapter.ItemClickListener lets each adapter built here send row taps back to
 * onItemClick, which marks the message as viewed.
 */
public class Frag_Message extends Fragment implements MessageAdapter.ItemClickListener {

    private RecyclerView recyclerView;
    private MessageAdapter messageAdapter;
    /**
     * Holds the rows shared by the adapter and the swipe callbacks; a swipe position is used
     * directly as an index into this list.
     */
    ArrayList<HashMap<String, String>> arrayListMessage;
    TextView no_message;
    /**
     * Holds the pieces of the current row's formatted date; each row resets it to a single empty
     * string before parsing.
     */
    String[] values;
    GlobalClass globalClass;
    Preferences preferences;
    private RecyclerView.LayoutManager layoutManager;
    private RelativeLayout loadingPanel;

    /**
     * These views belong to the host activity's layout, not this fragment's, so they are found
     * through requireActivity and keep any visibility set here until onDetach resets them.
     */
    RelativeLayout rel_select_all, rel_delete_message,rel_tool_message,rel_tool,rel_red_circle;
    TextView tv_select_all,tv_msg_counter;


    SwipeController swipeController = null;
    ItemTouchHelper itemTouchhelper;
    /**
     * The select mode flag is passed to every new adapter, so a reload after a delete keeps
     * whatever mode is currently set.
     */
    boolean selectAllClicked = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment, container, false);

        Log.d(TAG, "Frag_Message onCreateView: ");
        // The cast requires the application object to be a GlobalClass; its getId supplies the
        // user_id sent with every request.
        globalClass = (GlobalClass) requireActivity().getApplicationContext();

        preferences = new Preferences(requireActivity());

        loadingPanel = view.findViewById(R.id.loadingPanel);
        loadingPanel.setVisibility(View.GONE);

        arrayListMessage = new ArrayList<>();

        recyclerView = view.findViewById(R.id.recycler_message);
        no_message = view.findViewById(R.id.no_message);
        no_message.setVisibility(View.GONE);


        // The general toolbar is hidden while this fragment is shown; onDetach makes it visible
        // again and hides the message toolbar.
        rel_tool = requireActivity().findViewById(R.id.rel_tool);
        rel_tool.setVisibility(View.GONE);

        rel_tool_message = requireActivity().findViewById(R.id.rel_tool_message);
        rel_delete_message = requireActivity().findViewById(R.id.rel_delete_message);
        rel_select_all = requireActivity().findViewById(R.id.rel_select_all);
        tv_select_all = requireActivity().findViewById(R.id.tv_select_all);
        rel_select_all.setVisibility(View.VISIBLE);
        rel_tool_message.setVisibility(View.VISIBLE);

        rel_red_circle = requireActivity().findViewById(R.id.rel_red_circle);
        tv_msg_counter = requireActivity().findViewById(R.id.tv_msg_counter);

        // The request is only queued here; the response is delivered later on the main thread, so
        // the layout manager set below is in place before any adapter is attached.
        getMessageList();

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);


        // Both callbacks take the position of the swiped row in the current arrayListMessage and
        // send its "id" to the server.
        swipeController = new SwipeController(new SwipeControllerActions() {

            @Override
            public void onRightClicked(int position) {
                Log.d(TAG, "onRightClicked: "+arrayListMessage.get(position).get("id"));
                // isPinByMe holds "0" or "1"; for example, tap_by_users "4,9" with user id "9"
                // gives "1", so this swipe calls message_unpin.
                if (arrayListMessage.get(position).get("isPinByMe").equals("0")){
                    message_pin(arrayListMessage.get(position).get("id"));
                }
                else {
                    message_unpin(arrayListMessage.get(position).get("id"));
                }
            }
            @Override
            public void onLeftClicked(int position) {
                Log.d(TAG, "onLeftClicked: "+arrayListMessage.get(position).get("id"));
                // Only the id goes to the server; the row stays in arrayListMessage until a reply
                // with status "1" triggers getMessageList.
                message_delete(arrayListMessage.get(position).get("id"));
                messageAdapter.notifyDataSetChanged();
                messageAdapter.notifyItemRemoved(position);
                super.onLeftClicked(position);
            }
        });

        itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(recyclerView);

        // The swipe controller paints its buttons on the RecyclerView canvas each time the rows
        // are drawn.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                swipeController.onDraw(c);
                }
            });

        // Toggles select mode and shows the delete button only while the mode is on; the label
        // then reads cancel.
        rel_select_all.setOnClickListener(v -> {

            if (selectAllClicked) {
                selectAllClicked = false;
                tv_select_all.setText(R.string.select_all);
                rel_delete_message.setVisibility(View.GONE);
            } else {
                selectAllClicked = true;
                tv_select_all.setText(R.string.cancel);
                rel_delete_message.setVisibility(View.VISIBLE);
            }

            // A new adapter is needed because the flag is a constructor argument, so the click
            // listener must be set again on it.
            messageAdapter = new MessageAdapter(requireActivity(), arrayListMessage, rel_delete_message,rel_select_all, selectAllClicked);
            recyclerView.setAdapter(messageAdapter);
            messageAdapter.setClickListener(this);
            messageAdapter.notifyDataSetChanged();
        });

        rel_delete_message.setOnClickListener(v -> {

            if (messageAdapter != null) {

                // The selected ids are joined with commas, so selecting 3 and 7 sends "3,7" as a
                // single message_id in one request.
                String selectedIds = TextUtils.join(",", messageAdapter.getSelectedIds());
                Log.d(TAG, "selected ids: " + selectedIds);

                // call delete method here
                if (!selectedIds.trim().isEmpty()) {
                    // A selection that is empty or only blanks sends no request.
                    message_delete(selectedIds);
                }


            }
        });

        return view;
    }



    @Override
    public void onDetach() {
        // Undoes the toolbar swap made in onCreateView, so the activity shows its general toolbar
        // again.
        Log.d(TAG, "Frag_Message onDetach: ");
        rel_tool.setVisibility(View.VISIBLE);
        rel_tool_message.setVisibility(View.GONE);
        super.onDetach();
    }

    /**
     * Clears the rows and notifies any adapter before posting, so the RecyclerView never binds
     * positions that no longer exist while the request is in flight.
     */
    private void getMessageList() {

        loadingPanel.setVisibility(View.VISIBLE);
        arrayListMessage.clear();
        if (messageAdapter != null) messageAdapter.notifyDataSetChanged();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.message_list, response -> {


            Log.d("Constraints", "Response: " + response.toString());
            // Each response clears again before adding, so every reply replaces the list instead
            // of adding to it, even when two reloads overlap.
            arrayListMessage.clear();
            if (messageAdapter != null) messageAdapter.notifyDataSetChanged();
            loadingPanel.setVisibility(View.GONE);
            try {

                JSONObject jObj = new JSONObject(response);
                String status = jObj.optString("status");
                String message = jObj.optString("message");

                // Only status "1" fills the list; any other status shows the server's message and
                // leaves the list empty.
                if (status.equals("1")) {

                    // getJSONArray throws if message_list is missing; the outer catch logs it, and
                    // the loading panel is already hidden by then.
                    JSONArray jsonArray = jObj.getJSONArray("message_list");// get Array object here
                    if (jsonArray.length() > 0) {

                        // Counts the messages the current user has not yet viewed, for the badge
                        // and the saved counter.
                        int tempMessageCounter = 0;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String id = jsonObject.optString("id");
                            String sender_id = jsonObject.optString("sender_id");
                            String receiver_id = jsonObject.optString("receiver_id");
                            String title = jsonObject.optString("title");
                            String description = jsonObject.optString("description");
                            String title_cn = jsonObject.optString("title_cn");
                            String description_cn = jsonObject.optString("description_cn");
                            String datetime = jsonObject.optString("datetime");

                            String tap_by_users = jsonObject.optString("tap_by_users");
                            String group_ids = jsonObject.optString("group_ids");
                            String deleted_by_users = jsonObject.optString("deleted_by_users");
                            String view_by_users = jsonObject.optString("view_by_users");

                            String addedOn = jsonObject.optString("addedOn");
                            String addedBy = jsonObject.optString("addedBy");
                            String status1 = jsonObject.optString("status");
                            String deleted = jsonObject.optString("deleted");
                            String modifiedBy = jsonObject.optString("modifiedBy");
                            String modifiedOn = jsonObject.optString("modifiedOn");
                            String sender_fname = jsonObject.optString("sender_fname");
                            jsonObject.optString("sender_lname");
                            jsonObject.optString("sender_email");

                            jsonObject.optString("receiver_fname");
                            jsonObject.optString("receiver_lname");
                            jsonObject.optString("receiver_email");

                            // Reset for each row, so a row whose date fails to parse stores an
                            // empty date instead of the previous row's date.
                            values = new String[]{""};
                            try {
                                // A value in the input pattern is rewritten in the output pattern,
                                // then split at its single comma, which puts the date first and
                                // the time, with a leading space, second.
                                String inputPattern = "yyyy-MM-dd HH:mm:ss";
                                String outputPattern = "yyyy/MM/dd, HH:mm a";
                                SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
                                SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);

                                // A missing datetime arrives as an empty string from optString;
                                // parse then throws ParseException, and values stays as a single
                                // empty string.
                                Date date = inputFormat.parse(datetime);
                                String str = outputFormat.format(date);
                                values = str.split(",");

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id", id);
                            map.put("title", title);
                            map.put("description", description);
                            map.put("title_cn", title_cn);
                            map.put("description_cn", description_cn);
                            // Only the date part is stored, so rows show no time of day; a date
                            // that does not parse leaves it empty.
                            map.put("datetime", values[0]);
                            map.put("addedOn", addedOn);
                            map.put("addedBy", addedBy);
                            map.put("status1", status1);
                            map.put("deleted", deleted);
                            map.put("modifiedBy", modifiedBy);
                            map.put("sender_id", sender_id);
                            map.put("receiver_id", receiver_id);
                            map.put("sender_fname", sender_fname);
                            map.put("modifiedOn", modifiedOn);

                            map.put("tap_by_users",tap_by_users);
                            map.put("group_ids",group_ids);
                            map.put("deleted_by_users",deleted_by_users);
                            map.put("view_by_users",view_by_users);

                            // Stored as "1" or "0" so that the swipe callback can choose between
                            // pin and unpin without scanning tap_by_users again.
                            String isPin = isPinByMe(tap_by_users);

                            map.put("isPinByMe", isPin);

                            arrayListMessage.add(map);

                          // A message counts as unread when the user's id is not among the
                          // view_by_users entries.
                          if (!isViewByMe(view_by_users)){
                              tempMessageCounter++;
                          }
                        }

                        // A new adapter is built after every successful load with the current
                        // select mode, and the click listener is set on it again.
                        messageAdapter = new MessageAdapter(requireActivity(), arrayListMessage,rel_delete_message,rel_select_all, selectAllClicked);
                        recyclerView.setAdapter(messageAdapter);
                        messageAdapter.setClickListener(this);
                        messageAdapter.notifyDataSetChanged();

                        // The red badge appears only when at least one message is unread.
                        if (tempMessageCounter == 0){
                            rel_red_circle.setVisibility(View.GONE);
                        }else {
                            rel_red_circle.setVisibility(View.VISIBLE);
                        }

                        // The counter is saved first, and the text then shows the value read back
                        // through getMessageCounter.
                        preferences.saveInt("message_counter", tempMessageCounter);
                        tv_msg_counter.setText(""+preferences.getMessageCounter());
                    } else {
                        // An empty message_list keeps the previous adapter, already told of the
                        // cleared list, shows the empty-state text and zeroes the badge and counter.
                        no_message.setVisibility(View.VISIBLE);
                        rel_red_circle.setVisibility(View.GONE);
                        preferences.saveInt("message_counter", 0);
                        tv_msg_counter.setText(""+preferences.getMessageCounter());
                    }
                } else {
                    // A status other than "1" shows the server's English message, whatever the app
                    // language.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }

                // The helper made in onCreateView is already attached, so this adds no second one.
                itemTouchhelper.attachToRecyclerView(recyclerView);

            } catch (Exception e) {
                // JSON errors are only logged; rows parsed before the error stay in
                // arrayListMessage.
                e.printStackTrace();
            }

        }, error -> Log.e("Constraints", "DATA NOT FOUND: " + error.getMessage())) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The only parameter is the current user's id; the server decides which messages
                // belong to that user.
                params.put("user_id", globalClass.getId());
                Log.d(TAG, "param: " + params);
                return params;
            }
        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        // Volley's DefaultRetryPolicy arguments are the timeout in milliseconds, the retry count
        // and the backoff multiplier, so a multiplier of 1.0 keeps each attempt at 20 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 10, 1.0f));
    }

    // "1" if the current user's id is in the comma-separated list, otherwise "0"
    private String isPinByMe(String tap_by_users) {

        // Entries are compared exactly, without trimming, so "19" does not match id "9", and "4,
        // 9" with a space does not match id "9".
        boolean isPinByMe = false;
        if (tap_by_users.isEmpty()){
            return "0";
        }else {
            String[] splits = tap_by_users.split(",");
            for (int i = 0; i < splits.length; i++) {
                if (splits[i].equals(globalClass.getId())) {
                    isPinByMe = true;
                    break;
                }
            }

            return isPinByMe ? "1" : "0";
        }

    }

    /**
     * Returns true only when the user's id appears exactly as one comma-separated entry; an empty
     * string returns false at once, so that message counts as unread.
     */
    private boolean isViewByMe(String view_by_users) {

        boolean isViewByMe = false;
        if (view_by_users.isEmpty()){
            return isViewByMe;
        }else {
            String[] splits = view_by_users.split(",");
            for (int i = 0; i < splits.length; i++) {
                if (splits[i].equals(globalClass.getId())) {
                    isViewByMe = true;
                    break;
                }
            }

            return isViewByMe;
        }

    }



    /**
     * message_id is either one id from a swipe or a comma-joined list from select mode; both are
     * sent as the same parameter.
     */
    private void message_delete(final String message_id) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.message_delete, response -> {
            Log.d("Constraints", "message_delete Response: " + response.toString());
            Gson gson = new Gson();
            try {
                // Gson's JsonObject.get returns null for an absent key, so a reply without status,
                // message or message_cn throws here, is caught below, and shows no toast.
                JsonObject jobj = gson.fromJson(response, JsonObject.class);

                // Each field has any double quotes stripped before it is compared or shown.
                String status = jobj.get("status").getAsString().replaceAll("\"", "");
                String message = jobj.get("message").getAsString().replaceAll("\"", "");
                String message_cn = jobj.get("message_cn").getAsString().replaceAll("\"", "");

                Log.d("Constraints", "Message: " + message);
                if (status.equals("1")) {
                    messageAdapter.notifyDataSetChanged();
                    // The toast uses message when the app language is "en", and message_cn for any
                    // other language.
                    if (globalClass.getAppLanguage().equals("en")) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), message_cn, Toast.LENGTH_LONG).show();
                    }
                    // The reload rebuilds the list, so the deleted rows disappear and the unread
                    // counter is recomputed.
                    getMessageList();
                } else {
                    if (globalClass.getAppLanguage().equals("en")) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), message_cn, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> Log.e("Constraints", "DATA NOT FOUND: " + error.getMessage())) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", globalClass.getId());
                params.put("message_id", message_id);
                Log.d(TAG, "login param: " + params);
                return params;
            }
        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 10, 1.0f));
    }

    /**
     * Asks the server to pin the message for this user; on status "1" the reload recomputes
     * isPinByMe from the new tap_by_users.
     */
    private void message_pin(final String message_id) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.message_pin, response -> {
            Log.d("Constraints", "message_pin Response: " + response.toString());

            Gson gson = new Gson();
            try {
                JsonObject jobj = gson.fromJson(response, JsonObject.class);

                // The reply must carry both status and message; a missing key throws and is caught
                // below without a toast.
                String status = jobj.get("status").getAsString().replaceAll("\"", "");
                String message = jobj.get("message").getAsString().replaceAll("\"", "");

                Log.d("Constraints", "Message: " + message);
                if (status.equals("1")) {
                    messageAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    getMessageList();
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> Log.e("Constraints", "DATA NOT FOUND: " + error.getMessage())) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", globalClass.getId());
                params.put("message_id", message_id);
                Log.d(TAG, "login param: " + params);
                return params;
            }
        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 10, 1.0f));
    }

    /**
     * Mirrors message_pin against the unpin endpoint; a reply with status "1" reloads, so the next
     * swipe on that row pins it again.
     */
    private void message_unpin(final String message_id) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.message_unpin, response -> {
            Log.d("Constraints", "message_pin Response: " + response.toString());

            Gson gson = new Gson();
            try {
                JsonObject jobj = gson.fromJson(response, JsonObject.class);

                String status = jobj.get("status").getAsString().replaceAll("\"", "");
                String message = jobj.get("message").getAsString().replaceAll("\"", "");

                if (status.equals("1")) {
                    messageAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    getMessageList();
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> Log.e("Constraints", "DATA NOT FOUND: " + error.getMessage())) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", globalClass.getId());
                params.put("message_id", message_id);
                Log.d(TAG, "login param: " + params);
                return params;
            }
        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 10, 1.0f));
    }

    /**
     * A tap sends only the message id; position is not used.
     */
    @Override
    public void onItemClick(int position, String idForMessage) {

        message_view(idForMessage);
    }



    /**
     * Marks the message as viewed for this user; on status "1" the reload recounts unread
     * messages, so the badge and counter drop.
     */
    private void message_view(final String message_id) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.message_view, response -> {
            Log.d("Constraints", "message_view Response: " + response.toString());

            try {
                JSONObject jObj = new JSONObject(response);
                String status = jObj.optString("status");
                jObj.optString("message");

                // Any other status is ignored silently, and the list is not reloaded.
                if (status.equals("1")) {
                    messageAdapter.notifyDataSetChanged();

                    getMessageList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> Log.e("Constraints", "DATA NOT FOUND: " + error.getMessage())) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", globalClass.getId());
                params.put("message_id", message_id);
                Log.d(TAG, "login param: " + params);
                return params;
            }
        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        // Uses the same timeout and retry settings as the other requests in this fragment.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 10, 1.0f));
    }
}
