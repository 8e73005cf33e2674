/*
 * Shows one event's details inside a host activity and lets the user like, comment on, share or
 * register for it. onCreateView reads the event id, date, time, like flag and share link from the
 * arguments, binds every view and wires the click handlers. onResume then calls getEventDetails,
 * which posts the event id and user id and fills the views from the JSON reply. The reply also
 * sets the registration_link, image_upload, title, start and end fields that the handlers read
 * later, so onCreateView must bind the views before onResume triggers the request. Like and Share
 * post their own requests and update only the like and share counters.
 */
package com.academy.keystone.fragment;

import static android.content.ContentValues.TAG;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.AllCommentEvent;
import com.academy.keystone.activity.PageLink;
import com.academy.keystone.adapter.SingleEventAdapter;
import com.academy.keystone.model.EventDetails;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.Commons;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;
import com.academy.keystone.util.Preferences;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields hold the bound views plus the state shared between the click handlers and the network
 * callbacks, which all run on the main thread.
 */
public class EventsDetailsHome extends Fragment {
    TextView txt_location,tv_title,tv_date,txt_start_date,tv_end_date,available,tv_register,tv_price,price,tv_comments,tv_share,tv_likes,tv_sold_out;
    RelativeLayout loadingPanel,rel_main,rel_tool,rel_main_top;
    RecyclerView recyclerView;
    private List<EventDetails> eventDetails;
    private SingleEventAdapter galleryAdapter;
    ImageView back,img_heart,img_banner;
    View view;
  WebView txt_descri;
    LinearLayout ll_share,ll_like,ll_comment;
    /**
     * event_id, date_str, time and link come from the arguments. image_upload and title stay null
     * until a successful details reply, and start and end begin empty.
     */
    String event_id,date_str,start="",end="",time,image_upload,profile_image,title,link;
    // Filled from event_details; empty until the reply has arrived.
    String registration_link = "";
    GlobalClass globalClass;
    /**
     * 1 means the user has liked the event (filled heart), 0 means not liked. The handlers change
     * it locally and never read it back from the server reply.
     */
    int islike;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application object must be a GlobalClass, otherwise this cast throws
        // ClassCastException before any view is built.
        globalClass=(GlobalClass)requireActivity(). getApplicationContext();
        // The same Preferences instance later supplies the locale for the date and time formats in
        // getEventDetails.
        preference = new Preferences(requireActivity());
        preference.loadPrefrence();
        Commons.setLocale(requireActivity(),preference.getLanguage());
        view = inflater.inflate(R.layout.events_details, container, false);
        Log.d(TAG, "onCreateView: ");
        // getArguments() must be non-null. A missing string key gives null, and a null link makes
        // the share handler throw on link.equals.
        event_id = getArguments().getString("event_id");
        date_str = getArguments().getString("date");
        time = getArguments().getString("time");
        // Bundle.getInt returns 0 for a missing key, so an absent is_like shows the outline heart.
        islike = getArguments().getInt("is_like");
        link = getArguments().getString("link");
        Log.d(TAG, "is_like home: "+islike);
        loadingPanel=view.findViewById(R.id.loadingPanel);
        rel_main_top=view.findViewById(R.id.rel_main_top);
        // The panel stays hidden until getEventDetails starts a request.
        loadingPanel.setVisibility(View.GONE);
        // rel_tool is looked up in the host activity's layout, not in this fragment's view, and is
        // hidden while this screen is shown.
        rel_tool=requireActivity().findViewById(R.id.rel_tool);
        rel_tool.setVisibility(View.GONE);
        recyclerView=(RecyclerView)view.findViewById(R.id.recycerl_gallery);
        tv_title = (TextView)view.findViewById(R.id.tv_title);
        tv_date = (TextView)view.findViewById(R.id.tv_date);
        txt_descri= (WebView) view.findViewById(R.id.webview);
        txt_start_date = (TextView)view.findViewById(R.id.txt_start_date);
        tv_end_date = (TextView)view.findViewById(R.id.tv_end_date);
        available = (TextView)view.findViewById(R.id.available);
        tv_register=(TextView)view.findViewById(R.id.register1);
        tv_price = (TextView)view.findViewById(R.id.txt_price);
        tv_sold_out=(TextView)view.findViewById(R.id.sold_out);
        img_heart=(ImageView) view.findViewById(R.id.img_heart);
        price=(TextView)view.findViewById(R.id.price);
        img_banner=(ImageView)view.findViewById(R.id.img_banner);
        ll_like=(LinearLayout)view.findViewById(R.id.ll_like);
        ll_comment=(LinearLayout)view.findViewById(R.id.ll_comment);
        ll_share=(LinearLayout)view.findViewById(R.id.ll_share);
        rel_main=(RelativeLayout) view.findViewById(R.id.rel_main);
        back=view.findViewById(R.id.back);
        tv_likes=(TextView)view.findViewById(R.id.tv_likes);
        tv_comments=(TextView)view.findViewById(R.id.tv_comments);
        tv_share=(TextView)view.findViewById(R.id.tv_share);
        txt_location=(TextView)view.findViewById(R.id.txt_location);
        // The description is later loaded from a string with no base URL, so these settings affect
        // only how that HTML is rendered.
        WebSettings webSettings=txt_descri.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setDefaultFontSize(14);
        webSettings.setFantasyFontFamily("lato_medium");
        webSettings.setLoadWithOverviewMode(true);
        eventDetails = new ArrayList<>();
        Log.d(TAG, "onCreateView: "+islike);
        Log.d(TAG, "onCreateViewG: "+globalClass.getRole_ids());
        // This first icon comes from the argument. Each details reply sets it again from the
        // islike field, so a tap made before the reply survives the reload.
        if(islike==1)
        {
            img_heart.setImageResource(R.mipmap.love);
          }
        else
        {
            img_heart.setImageResource(R.mipmap.hear_t);
        }

        // Back does not pop the stack. It pushes a new Frag_UpdateEvent into fragment_container
        // and adds that step to the back stack. It assumes the context is an AppCompatActivity.
        back.setOnClickListener(v->{  AppCompatActivity context=(AppCompatActivity)getContext();
            Fragment categorylist = new Frag_UpdateEvent();

            context.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,categorylist).addToBackStack(null).commit();
        });

        // The gallery scrolls horizontally and shows the items of the eventDetails list.
        galleryAdapter = new SingleEventAdapter(eventDetails, getActivity());
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setAdapter(galleryAdapter);
        // The icon and islike change before the request is sent, and the reply only sets the like
        // count. Any islike value other than 0 or 1 makes the tap do nothing. Both directions call
        // the same Like request.
        ll_like.setOnClickListener(v->    {
                    if (islike == 1) {
                        img_heart.setImageResource(R.mipmap.hear_t);
                        islike = 0;
                        Like(event_id);
                    } else if (islike == 0) {
                        img_heart.setImageResource(R.mipmap.love);
                        islike = 1;
                        Like(event_id);
                    }
        });

        // Comments are shown in a separate activity. When the user returns, onResume reloads the
        // details, which refreshes the comment count.
        ll_comment.setOnClickListener(v-> {
            Intent i = new Intent(getActivity(), AllCommentEvent.class);
            i.putExtra("event_id",event_id);
            startActivity(i);
        });

        // An empty link shows a toast. Otherwise the text is link, image_upload and title joined
        // with no separator. Before the first successful reply, image_upload and title are null
        // and concatenation writes "null" for each.
        ll_share.setOnClickListener(v->{
            if(link.equals("")){
                Toast.makeText(getActivity(),getResources().getString(R.string.no_link_avl),Toast.LENGTH_LONG).show();
            }
            else {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
             String share_link=link+image_upload+title;

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");

                shareIntent.putExtra(Intent.EXTRA_TEXT,share_link );

                startActivity(Intent.createChooser(shareIntent, "Share via"));
                // The share count is posted as soon as the chooser opens, whether or not the user
                // finishes sharing.
                Share(event_id);

            }
        });

        // registration_link is empty until a details reply with status "1" arrives, and also when
        // the server sends no registration_link key, because optString then returns "".
        tv_register.setOnClickListener((v->
        {
            if(registration_link.equals(""))
            {
                Toast.makeText(getActivity(),getResources().getString(R.string.no_link_avl),Toast.LENGTH_LONG).show();
            }
            else {
                Intent intent = new Intent(getActivity(), PageLink.class);
                intent.putExtra("link", registration_link);
                startActivity(intent);
            }
        }));

        return view;
    }



    /**
     * Posts user_id and event_id to event_details and fills the whole screen from the reply. Only
     * status "1" fills the views. Any other status toasts the server message. A JSON or parse
     * exception stops filling at that point and leaves the remaining views as they were.
     */
    private void getEventDetails() {
        // The panel is hidden again in both onResponse and onErrorResponse.
        loadingPanel.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.event_details, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "event_details Response: " + response.toString());
                loadingPanel.setVisibility(View.GONE);
                // The main content is made visible as soon as any reply arrives, even one that
                // then fails to parse.
                rel_main_top.setVisibility(View.VISIBLE);
                try {
                    JSONObject result = new JSONObject(response);


                    String status = result.optString("status");

                    String message = result.optString("message");
                    String event_image_url = result.optString("event_image_url");



                    // optString returns "" for a missing status, so a reply without one takes the
                    // toast branch.
                    if (status.equals("1")) {


                        // getJSONObject throws if details is missing, which jumps straight to the
                        // outer catch.
                        JSONObject jsonObject = result.getJSONObject("details");
                        String id= jsonObject.optString("id");
                        String category_id= jsonObject.optString("category_id");
                        String image = jsonObject.optString("image");
                        String title_en = jsonObject.optString("title");

                        String title_cn = jsonObject.optString("title_cn");
                        String description = jsonObject.optString("description");
                        String description_cn= jsonObject.optString("description_cn");
                        String slug= jsonObject.optString("slug");
                        String group_ids = jsonObject.optString("group_ids");
                        String linkk= jsonObject.optString("link");
                        String share_count= jsonObject.optString("share_count");
                        String datetime= jsonObject.optString("datetime");
                        String start_date= jsonObject.optString("start_date");
                        String end_date = jsonObject.optString("end_date");
                        String is_signin_required = jsonObject.optString("is_signin_required");
                        String price = jsonObject.optString("price");
                        String duration= jsonObject.optString("duration");
                        // This writes the field that the register handler reads.
                        registration_link= jsonObject.optString("registration_link");
                        String availability = jsonObject.optString("availability");
                        String addedOn= jsonObject.optString("addedOn");
                        String modifiedOn= jsonObject.optString("modifiedOn");
                        String detail_status= jsonObject.optString("status");
                        String deleted = jsonObject.optString("deleted");
                        String addedBy= jsonObject.optString("addedBy");
                        String modifiedBy= jsonObject.optString("modifiedBy");
                        String start_time= jsonObject.optString("start_time");
                        String end_time= jsonObject.optString("end_time");
                        String total_likes= jsonObject.optString("total_likes");
                        String total_comments= jsonObject.optString("total_comments");
                        String total_share= jsonObject.optString("total_share");
                        String location= jsonObject.optString("location");
                        String location_cn= jsonObject.optString("location_cn");
                        Log.d(TAG, "onResponseE: "+end_date);

                        available.setText(availability);

                        // The price is split at the first dot only, keeping the whole-number part.
                        // For example "120.50" gives pr "120", and "80" gives pr "80".
                        String[] convert=price.split("\\.",2);
                        String pr=convert[0];

                        int is_liked=jsonObject.optInt("is_liked");
                        String is_commented=jsonObject.optString("is_commented");
                        String groups= jsonObject.optString("groups");

                        // HH:mm:ss input is reformatted as 24-hour time with an AM/PM marker. For
                        // example "14:30:00" becomes "14:30 PM", and midnight "00:00:00" becomes
                        // "00:00 AM" in an English locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss",preference.getAppLocale());
                        SimpleDateFormat sdfs = new SimpleDateFormat("HH:mm a",preference.getAppLocale());
                        try {
                            // On a ParseException, start and end keep their previous values,
                            // which are empty on the first load.
                            start=sdfs.format(sdf.parse(start_time));
                            end=sdfs.format(sdf.parse(end_time));

                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }
                        // Dates arrive as yyyy-MM-dd. English shows them as MMM dd, yyyy, and
                        // other languages use the pattern with literal year and day characters.
                        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd",preference.getAppLocale());
                        DateFormat outputFormat;
                        if (globalClass.getAppLanguage().equals("en"))
                        {
                          outputFormat = new SimpleDateFormat("MMM dd, yyyy",preference.getAppLocale());
                        }
                        else {
                            outputFormat = new SimpleDateFormat("yyyy年 MMM dd日",preference.getAppLocale());

                        }
                        // An empty or malformed start_date or end_date throws ParseException here.
                        // The outer catch handles it, and every view below is left unset.
                        Date startDate = inputFormat.parse(start_date);
                        Date endDate = inputFormat.parse(end_date);


                        String sd = outputFormat.format(startDate);
                        String ed = outputFormat.format(endDate);
                        Log.d(TAG, "onResponse: "+ed);
                        // A midnight time means no time was set, and "0000-00-00" means no date
                        // was set. Midnight with no date shows nothing, midnight with a date shows
                        // the date only, a time with no date shows the time only, and a time with
                        // a date shows date plus time in English and the date only otherwise. The
                        // four comparisons cover lower- and upper-case markers.
                        if (start.equals("00:00 am") || start.equals("00:00 pm") || start.equals("00:00 AM") || start.equals("00:00 PM")) {
                            if(start_date.equals("0000-00-00")){
                                txt_start_date.setText("");
                            } else {
                                txt_start_date.setText(sd + " ");
                            }
                        }  else {
                            if(start_date.equals("0000-00-00")){
                                txt_start_date.setText(start);
                            }
                            else
                            {
                                if (globalClass.getAppLanguage().equals("en"))
                                {
                                    txt_start_date.setText(sd + " " + start);
                                }
                                else {
                                    txt_start_date.setText(sd);
                                }
                            }

                           }

                        // image_upload is the base URL from the reply plus the image name. Picasso
                        // loads the banner from it, and the share handler reuses it.
                        image_upload=event_image_url+image;
                        Picasso.get().load(image_upload).into(img_banner);
                        // The language choice picks title, description and location together, so
                        // all three always show the same language.
                        if (globalClass.getAppLanguage().equals("en"))
                        {
                            title=title_en;
                            // Only the English description has &#39; replaced by an apostrophe
                            // before loadData. The Chinese description is loaded unchanged.
                            String latest_descri = description.replaceAll("&#39;", "'");
                            txt_descri.loadDataWithBaseURL(null, latest_descri, "text/html", "utf-8", null);
                            txt_location.setText(location);

                        }
                        else {
                            title=title_cn;
                            txt_descri.loadDataWithBaseURL(null, description_cn, "text/html", "utf-8", null);
                            txt_location.setText(location_cn);

                        }

                        tv_title.setText(title);
                        // tv_date shows the date passed in the arguments, not one from the reply.
                        tv_date.setText(date_str);

                        // The end date follows the same four cases as the start date.
                        if (end.equals("00:00 am") || end.equals("00:00 pm") || end.equals("00:00 AM") || end.equals("00:00 PM")) {
                            if(end_date.equals("0000-00-00")){
                                tv_end_date.setText("");
                            } else {
                                tv_end_date.setText(ed + " ");
                            }
                        }  else {
                            if(end_date.equals("0000-00-00")){
                                tv_end_date.setText(end);
                            }
                            else
                            {
                                if (globalClass.getAppLanguage().equals("en"))
                                {
                                    tv_end_date.setText(ed + " " + end);
                                }
                                else {
                                    tv_end_date.setText(ed);
                                 }
                            }

                    }
                        // These checks run after the branches above, so they take precedence. When
                        // end_date is "0000-00-00", tv_end_date ends empty even where the branch
                        // had set the end time alone. When start_date is "0000-00-00", the
                        // argument date in tv_date is cleared.
                        if(start_date.equals("0000-00-00")){
                            tv_date.setText("");
                        }
                        if(end_date.equals("0000-00-00")){
                            tv_end_date.setText("");
                        }


                        tv_likes.setText(total_likes);
                        tv_comments.setText(total_comments);
                        tv_share.setText(total_share);

                        // parseFloat throws NumberFormatException on an empty or non-numeric
                        // price, which the outer catch handles. The price text set here stays, but
                        // the later availability block overwrites both visibilities. For example,
                        // price "0" with availability "5" shows the free label, a visible register
                        // button and no sold-out label.
                        if (Float.parseFloat(price) == 0) {
                            tv_register.setVisibility(View.GONE);
                            tv_sold_out.setVisibility(View.GONE);
                            tv_price.setText(getResources().getString(R.string.free));
                        } else {
                            tv_register.setVisibility(View.VISIBLE);
                            tv_sold_out.setVisibility(View.GONE);
                            if (globalClass.getAppLanguage().equals("en"))
                            {
                                tv_price.setText(pr + " " + "CNY");
                            }
                            else {
                                tv_price.setText(pr + " " + "元");
                            }

                        }
                        // The block below sets tv_register again, so this sign-in choice does not
                        // decide the final visibility.
                        if(is_signin_required.equals("0"))
                        {
                            tv_register.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            tv_register.setVisibility(View.GONE);
                        }
                        // Availability decides the final state: "0" hides register and shows sold
                        // out, and any other integer shows register. An empty or decimal value
                        // throws and leaves both as the price block set them.
                        if (Integer.parseInt(availability) == 0) {
                            tv_register.setVisibility(View.GONE);
                            tv_sold_out.setVisibility(View.VISIBLE);
                        } else {
                            tv_register.setVisibility(View.VISIBLE);
                            tv_sold_out.setVisibility(View.GONE);
                        }
                        // The heart follows the local islike field, not the is_liked value in the
                        // reply.
                        if(islike==0)
                        {
                            img_heart.setImageResource(R.mipmap.hear_t);
                        }
                        else
                        {
                            img_heart.setImageResource(R.mipmap.love);
                        }
                        // All views are already filled at this point, so a missing comments_list
                        // only reaches the catch.
                        JSONArray jsonArray = result.getJSONArray("comments_list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                   JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                    String comments= jsonObject1.optString("comments");

                                    HashMap<String, String> comment = new HashMap<>();

                                    // adding each child node to HashMap key => value
                                    comment.put("comments", comments);

                                }
                            }



                         else {
                        // The message is shown for any status other than "1", including an empty
                        // one.
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error in request
                Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
                // On failure only the panel is hidden. rel_main_top and the views keep what they
                // showed before.
                loadingPanel.setVisibility(View.GONE);
            }
        }) {
            // Volley calls getParams when it builds the POST body. It reads the user id from
            // GlobalClass and the event id from the field.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", globalClass.getId());
                params.put("event_id", event_id);


                Log.d(TAG, "Event_details: " + params);

                return params;
            }
        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        // 20-second socket timeout, up to 10 retries and the default backoff multiplier.
        int socketTimeout = 20000;//20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);



    }
    /**
     * Loaded in onCreateView before any request, because getEventDetails reads the app locale from
     * it.
     */
    Preferences preference;

    /**
     * Posts the event id and user id to event_like. The same call is made for liking and unliking,
     * so the server decides which applies. A reply with status "1" sets the like count. Otherwise
     * the server message is toasted, and a null reply does nothing.
     */
    public void Like(String eventId) {
        String url=AppConfig.event_like;

        HashMap<String, String> params= new HashMap<String,String>();

        params.put("event_id",eventId);
        params.put("user_id", globalClass.getId());
Log.d(TAG, "Like: "+params);
        new PostDataParser(getActivity(), url, params,true,object -> {
            if(object!=null) {
                try {
                    Log.d("TAGGG","data = "+String.valueOf(object));
                    String status = object.optString("status");
                    String message = object.optString("message");
                    String like_count=object.optString("like_count");
                    // The count comes from the server, while the heart icon was already changed
                    // locally before the request.
                    if (status.equals("1")) {
                        tv_likes.setText(like_count);
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts only the event id to event_shares, with no user id, and on status "1" shows the
     * total_share count returned by the server. Failures are logged or toasted and leave the
     * counter unchanged.
     */
    private void Share(String id ) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.event_shares, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());

                try {
                    JSONObject shares = new JSONObject(response);


                    String status = shares.optString("status");

                    String message = shares.optString("message");
                    String total_share = shares.optString("total_share");


                    if (status.equals("1")) {
                     tv_share.setText(total_share);


                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error in request
                Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("event_id", id);


                Log.d(TAG, "login param: " + params);

                return params;
            }
        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        // The same retry settings as the details request: 20 seconds per attempt, up to 10
        // retries.
        int socketTimeout = 20000;//20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

    }


    /**
     * Runs after onCreateView has bound the views, so the request can fill them. It runs again on
     * every return to this fragment, for example after AllCommentEvent or PageLink, which
     * refreshes the counts and the registration link.
     */
    @Override
    public void onResume() {
        super.onResume();
        getEventDetails();

    }


}
