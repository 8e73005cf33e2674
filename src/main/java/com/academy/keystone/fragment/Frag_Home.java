/*
 * Builds the home screen inside the activity's fragment_container: a banner carousel, five
 * horizontal lists (events, today's notices, articles, publications, videos) and an eight-icon
 * shortcut grid. onCreateView wires the views, picks the grid's labels and icons by role, and
 * starts a settings GET whose contact details and weekly-menu link the grid taps later pass on.
 * Each onResume posts the home request; its response clears and refills the six shared lists,
 * rebuilds every adapter, and hands the banners to initViewPager, which runs a timer-driven
 * auto-swipe with a dot indicator. The lists are created in iniViews, so view creation has to come
 * before the first response.
 */
package com.academy.keystone.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.academy.keystone.R;
import com.academy.keystone.activity.WeeklyMenu;
import com.academy.keystone.adapter.ArticleAdapter;
import com.academy.keystone.adapter.BannerAdapter;
import com.academy.keystone.adapter.CustomGridViewAdapter;
import com.academy.keystone.adapter.EventAdapter;
import com.academy.keystone.adapter.MediaHubAdapter;
import com.academy.keystone.adapter.NoticeAdapter;
import com.academy.keystone.adapter.PublicationAdapter;
import com.academy.keystone.model.Banner;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.Commons;
import com.academy.keystone.util.CustomVolleyRequest;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.Preferences;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.util.Preconditions;
import com.google.android.material.appbar.AppBarLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the grid adapter's click listener (Frag_Home.this in iniViews), so taps on the
 * shortcut grid arrive in onItemClick with the tapped position and label.
 */
public class Frag_Home extends Fragment implements CustomGridViewAdapter.onItemClickListner {
    AppBarLayout appbarLayout;
    ViewPager viewPager;
    /**
     * Banners from the latest home response; besides feeding BannerAdapter, its size sets how many
     * indicator dots addDot draws.
     */
    ArrayList<Banner> bannerList;
    /**
     * Each entry is one item as a HashMap of string values under the keys its adapter reads. These
     * lists are allocated once per view in iniViews and reused: every home response clears them
     * before refilling, and a new adapter is then built over the same list object.
     */
    ArrayList<HashMap<String, String>> publication_list1;
    ArrayList<HashMap<String, String>> article_list1;
    ArrayList<HashMap<String, String>> noticeList;
    ArrayList<HashMap<String, String>> listMediaHub;
    ArrayList<HashMap<String, String>> eventList;
    ImageView back, img_profile;
    Preferences preferences;
    LinearLayout ll_setting, ll_profile;
    RelativeLayout rl_main1, rl_main2, loadingPanel, rl_publication, rl_article, rl_on_the_air;
    TextView[] dot;
    LinearLayout layout_dot;
    /**
     * Page count the carousel cycles through. It is static, so every Frag_Home instance shares one
     * value; initViewPager overwrites the initial 3 with the banner count before Update reads it.
     */
    private static int NUM_PAGES = 3;
    /**
     * Next pager index that Update will show; it counts from 0 up to NUM_PAGES and returns to 0
     * only through Update's own wrap, not when initViewPager rebinds the pager.
     */
    int currentPage = 0;
    /**
     * Created at most once per fragment instance, by the first initViewPager call; later calls
     * skip creation, so a single periodic task posts Update.
     */
    private Timer swipeTimer;
    /**
     * Bound to the looper of the thread that constructs the fragment; the Timer's background
     * thread never touches the pager itself and only posts Update here.
     */
    private final Handler handler = new Handler();
    /**
     * The carousel step. initViewPager replaces it with a new Runnable on each call, and the timer
     * task reads this field at every tick, so each tick runs the newest instance.
     */
    private Runnable Update;
    GlobalClass globalClass;
    private NoticeAdapter noticeAdapter;
    private ArticleAdapter articleAdapter;
    private PublicationAdapter publicationAdapter;
    private MediaHubAdapter onTheAirVideoAdapter;
    private EventAdapter eventAdapter;
    Toolbar toolbar;
    RelativeLayout rel_tool, rel_red_circle;
    TextView tool_title, tv_msg_counter;
    NestedScrollView scrollView;
    private RecyclerView recycler_publication, recycler_on_the_air, recycler_article, notice_recycler, event_recyclerview;

    //slide_show
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;

    /**
     * Filled only by callSettingsApi's response and read by onItemClick in cases 3 and 6. Until
     * that response arrives they are null; a failed request or a status other than 1 leaves them
     * as they were, null before the first success.
     */
    String weekly_menu, main_email_to, main_contact_no, main_address1, main_address2, main_limkedin, main_insta, w_chat, city, state, country;
    GridView androidGridView;
    int hours;

    /**
     * Icons for role 2, index-aligned with R.array.array_home_item_1 and with the onItemClick
     * positions 0 to 7. Index 3 is the weekly bulletin, the one slot that differs from
     * gridViewImageId1.
     */
    int[] gridViewImageId = { R.mipmap.iconaqi,R.mipmap.loop,R.mipmap.hos,R.mipmap.weekly_bulletin,R.mipmap.onair,
            R.mipmap.publication,R.mipmap.weekly,R.mipmap.link};

    /**
     * Icons for every other role, paired with R.array.array_home_item_2; index 3 shows the contact
     * icon, matching the ContactFragment branch of onItemClick.
     */
    int[] gridViewImageId1 = { R.mipmap.iconaqi,R.mipmap.loop,R.mipmap.hos,R.mipmap.contact,R.mipmap.onair,
            R.mipmap.publication,R.mipmap.weekly,R.mipmap.link};

    public Frag_Home() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is cast to GlobalClass, which supplies the role, user id and
        // language used throughout this screen; the cast requires the app's Application class to
        // be GlobalClass.
        globalClass = (GlobalClass) requireActivity().getApplicationContext();
        preferences = new Preferences(requireActivity());
        // Runs before inflation and before iniViews reads any string resources, so whatever the
        // locale call changes is already in effect when the layout and its texts load.
        Commons.setLocale(requireActivity(), preferences.getLanguage());

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.frag_homepage, container, false);

        // All setup, including the settings request, happens here, so it repeats each time the
        // fragment's view is recreated, such as when this screen comes back from the back stack.
        iniViews(v);

        return v;
    }

    private void iniViews(View v) {
        // These lookups search the hosting activity, not this fragment's layout: toolbar, title,
        // profile image, settings row, app bar and back button are shared activity views that this
        // screen shows or hides for itself.
        toolbar = requireActivity().findViewById(R.id.toolbar);
        tool_title = requireActivity().findViewById(R.id.tool_title);
        img_profile = requireActivity().findViewById(R.id.img_profile);
        ll_setting = requireActivity().findViewById(R.id.ll_setting);
        appbarLayout = requireActivity().findViewById(R.id.appbarLayout);
        appbarLayout.setVisibility(View.VISIBLE);
        back = requireActivity().findViewById(R.id.back);
        // Views looked up on v belong to this fragment's layout; rel_tool, rel_red_circle and
        // tv_msg_counter, like the toolbar, come from the activity instead.
        loadingPanel = v.findViewById(R.id.loadingPanel);
        scrollView = v.findViewById(R.id.scroll_view);
        rl_main1 = v.findViewById(R.id.rl_main1);
        rl_main2 = v.findViewById(R.id.rl_main2);
        rel_tool = requireActivity().findViewById(R.id.rel_tool);
        rl_article = v.findViewById(R.id.rl_article);
        rl_publication = v.findViewById(R.id.rl_publication);
        rl_on_the_air = v.findViewById(R.id.rl_on_the_air);

        layout_dot = v.findViewById(R.id.SliderDots);
        viewPager = v.findViewById(R.id.viewPager);

        // The six lists are created here, before onResume can send the home request whose response
        // clears and fills them, so they already exist when any response arrives.
        bannerList = new ArrayList<>();
        noticeList = new ArrayList<>();
        article_list1 = new ArrayList<>();
        publication_list1 = new ArrayList<>();
        listMediaHub = new ArrayList<>();
        eventList = new ArrayList<>();
        // The scroll content stays hidden behind loadingPanel, made visible at the end of this
        // method, until a home response has been handled.
        scrollView.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));

        toolbar.setVisibility(View.VISIBLE);
        rel_tool.setVisibility(View.VISIBLE);
        tool_title.setText(R.string.keystone);
        notice_recycler = v.findViewById(R.id.recycler1);

        recycler_publication = v.findViewById(R.id.recycler_publication);
        recycler_on_the_air = v.findViewById(R.id.recycler_on_the_air);
        recycler_article = v.findViewById(R.id.recycler_article);

        event_recyclerview = v.findViewById(R.id.recycler2);
        rel_red_circle = requireActivity().findViewById(R.id.rel_red_circle);
        tv_msg_counter = requireActivity().findViewById(R.id.tv_msg_counter);

        Log.d("ContentValues", "onCreateView: " + weekly_menu);

        // Each RecyclerView gets its own LinearLayoutManager because RecyclerView refuses a layout
        // manager already attached to another one; all five scroll horizontally and are not
        // reversed.
        LinearLayoutManager noticeLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        notice_recycler.setLayoutManager(noticeLayoutManager);

        LinearLayoutManager eventLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        event_recyclerview.setLayoutManager(eventLayoutManager);

        LinearLayoutManager articleLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recycler_article.setLayoutManager(articleLayoutManager);

        LinearLayoutManager publicationLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recycler_publication.setLayoutManager(publicationLayoutManager);

        LinearLayoutManager videoLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recycler_on_the_air.setLayoutManager(videoLayoutManager);

        // Two label sets, matched by index with the two icon arrays above; the grid adapter
        // receives one label array and one icon array as a pair.
        String[] gridViewString = getResources().getStringArray(R.array.array_home_item_1);
        String[] gridViewString1 = getResources().getStringArray(R.array.array_home_item_2);

        CustomGridViewAdapter customGridViewAdapter;
        // Role "2" gets the bulletin set and every other role the contact set. onItemClick repeats
        // the same test at position 3, so the two checks have to stay in step or a tap opens a
        // screen that differs from its label.
        if(globalClass.getRole_ids().equals("2")){
            customGridViewAdapter = new CustomGridViewAdapter(getActivity(), gridViewString, gridViewImageId,Frag_Home.this);
        }else{
            customGridViewAdapter = new CustomGridViewAdapter(getActivity(), gridViewString1, gridViewImageId1,Frag_Home.this);
        }
        androidGridView=(GridView)v.findViewById(R.id.grid_view_image_text);
        androidGridView.setAdapter(customGridViewAdapter);
        // The loading panel shows now and is hidden by either home listener; callSettingsApi runs
        // once per view creation, while the home request runs on every resume.
        loadingPanel.setVisibility(View.VISIBLE);
        callSettingsApi();
    }

    /**
     * Routes a grid tap by position: every branch but 6 replaces fragment_container with a new
     * screen and adds the transaction to the back stack, so Back returns here; position 6 starts
     * the WeeklyMenu activity instead. Positions outside 0 to 7 match no case and do nothing.
     */
    @Override
    public void onItemClick(int mPosition,String label) {
        Log.d("ContentValues", "onItemClick: "+mPosition);
        switch (mPosition) {
            case 0:{
                // getContext() here is the hosting activity, cast to AppCompatActivity to reach
                // its support fragment manager; the cast fails if the host is not an
                // AppCompatActivity.
                AppCompatActivity activity = (AppCompatActivity)getContext();
                Fragment myFragment = new AqiFragmentNew();
                // replace swaps this fragment out of fragment_container; addToBackStack(null)
                // keeps the transaction, so popping it brings home back and rebuilds its view
                // through onCreateView.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, myFragment).addToBackStack(null).commit();
                break;
            }
            case 1:{
                AppCompatActivity activity = (AppCompatActivity)getContext();
                Fragment myFragment = new InTheLoop();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, myFragment).addToBackStack(null).commit();
                break;
            }
            case 2:{
                AppCompatActivity activity = (AppCompatActivity)getContext();
                Fragment myFragment = new FragHosCorner();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, myFragment).addToBackStack(null).commit();
                break;
            }
            case 3:{
                // Has to match the role test in iniViews: role 2 sees a bulletin icon at index 3,
                // other roles a contact icon. Each branch breaks on its own, so neither runs on
                // into case 4.
                if(globalClass.getRole_ids().equals("2")){
                    Log.d("ContentValues", "onItemClickBullet: ");
                    AppCompatActivity activity = (AppCompatActivity)getContext();
                    Fragment myFragment = new WeeklyBulletin();
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, myFragment).addToBackStack(null).commit();
                    break;
                }else{
                    AppCompatActivity activity = (AppCompatActivity)getContext();
                    Bundle args = new Bundle();
                    // The contact screen receives the settings values under these keys; the email
                    // key keeps its field name while the others are shortened. Any value the
                    // settings call has not yet filled goes in as null.
                    args.putString("main_email_to", main_email_to);
                    args.putString("phone", main_contact_no);
                    args.putString("address1", main_address1);
                    args.putString("address2", main_address2);
                    args.putString("linkedin", main_limkedin);
                    args.putString("main_insta", main_insta);
                    args.putString("w_chat", w_chat);
                    args.putString("city", city);
                    args.putString("state", state);
                    args.putString("country", country);

                    Fragment myFragment = new ContactFragment();
                    myFragment.setArguments(args);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, myFragment).addToBackStack(null).commit();
                    break;
                }
            }
            case 4:{
                AppCompatActivity activity = (AppCompatActivity)getContext();
                Fragment myFragment = new MediaHubFragment();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, myFragment).addToBackStack(null).commit();
                break;
            }
            case 5:{
                AppCompatActivity activity = (AppCompatActivity)getContext();
                Fragment myFragment = new PublicationFragment();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, myFragment).addToBackStack(null).commit();
                break;
            }
            case 6:{
                // weekly_menu is settings_image_url joined to the weeklymenu file name, built in
                // callSettingsApi; a tap before that response passes null as week_link.
                Intent intent = new Intent(getActivity(), WeeklyMenu.class);
                intent.putExtra("week_link", weekly_menu);
                startActivity(intent);
                break;
            }
            case 7:{
                Log.d("ContentValues", "onItemClickUseful: ");
                AppCompatActivity activity = (AppCompatActivity)getContext();
                Fragment myFragment = new UsefulLink();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, myFragment).addToBackStack(null).commit();
                break;
            }
        }

    }

    @Override
    public boolean onBackPressed() {
        System.exit(0);
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Detaching the adapter drops the banner pages while the screen is paused; onResume sends
        // a new home request, and its banners rebuild the pager through initViewPager.
        viewPager.setAdapter(null);

        super.onPause();

    }


    @Override
    public void onResume() {
        super.onResume();

        Log.d("TAG", "Home onResume");

        // The title, profile image, back button and settings row are shared activity views, so
        // home restores its own state on every resume rather than once in iniViews.
        tool_title.setText(R.string.keystone);
        img_profile.setVisibility(View.VISIBLE);
        back.setVisibility(View.GONE);
        ll_setting.setVisibility(View.GONE);

        // Refreshes all sections on every resume, including the first; the response replaces list
        // contents instead of appending, so repeated resumes do not duplicate items.
        callHomeApi();

    }

    ProgressDialog progressDialog;

    /**
     * Posts user_id to AppConfig.home and turns the reply into the six lists. The listener works
     * in a fixed order: unread counter, then banners, events, notices, articles, publications and
     * videos, each section rebuilding its adapter. A missing array or an unparseable event,
     * article or publication date throws out to the main catch, so every section after the failing
     * one is left unparsed.
     */
    private void callHomeApi() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.home, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("ContentValues", "home response = "+response);
                try {
                    // Clearing first makes each response replace, not extend, what the previous
                    // one loaded.
                    eventList.clear();
                    noticeList.clear();
                    bannerList.clear();
                    article_list1.clear();
                    publication_list1.clear();
                    listMediaHub.clear();

                    JSONObject jsonObject = new JSONObject(response);
                    // optInt and optString never throw on a missing key: a missing status reads as
                    // 0, so the else branch toasts the message, and a missing URL prefix reads as
                    // an empty string, leaving the bare file names.
                    int status = jsonObject.optInt("status");
                    String message = jsonObject.optString("message");
                    String banner_image_url = jsonObject.optString("banner_url");
                    String event_url = jsonObject.optString("event_image_url");
                    String article_url = jsonObject.optString("article_image_url");
                    String publication_url = jsonObject.optString("publication_image_url");
                    String publication_file_url = jsonObject.optString("publication_file_url");
                    String gallery_url = jsonObject.optString("gallery_url");
                    // The unread count is applied before the status check, so the badge and the
                    // count saved under message_counter update even when status is not 1; a
                    // missing count reads as 0 and hides the red circle.
                    int message_counter = jsonObject.optInt("unread_message_count");
                    tv_msg_counter.setText(""+message_counter);

                    if (message_counter > 0) {
                        rel_red_circle.setVisibility(View.VISIBLE);
                    } else {
                        rel_red_circle.setVisibility(View.GONE);
                    }

                    preferences.saveInt("message_counter", message_counter);

                    if (status == 1) {

                        // getJSONArray, unlike the opt calls, throws when "banners" is absent or
                        // not an array, ending the whole parse; the same holds for each section's
                        // array below.
                        JSONArray jsonArray1 = jsonObject.getJSONArray("banners");
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(i);

                            // The image file name is appended to banner_url with no separator
                            // inserted by the app.
                            String image = banner_image_url + jsonObject1.optString("image");
                            String name = jsonObject1.optString("name");
                            String name_cn = jsonObject1.optString("name_cn");
                            String description = jsonObject1.optString("description");
                            String description_cn = jsonObject1.optString("description_cn");
                            String link_url = jsonObject1.optString("link");
                            String enable_date = jsonObject1.optString("enable_date");
                            String disable_date = jsonObject1.optString("disable_date");
                            String source_type = jsonObject1.optString("source_type");
                            String source_id = jsonObject1.optString("source_id");

                            Banner homebanner = new Banner();
                            homebanner.setImage(image);
                            homebanner.setName(name);
                            homebanner.setName_cn(name_cn);
                            homebanner.setDescription(description);
                            homebanner.setDescription_cn(description_cn);
                            homebanner.setLink(link_url);
                            homebanner.setSource_type(source_type);
                            homebanner.setSource_id(source_id);


                            bannerList.add(homebanner);
                            // initViewPager runs after each banner is added, so once the loop ends
                            // the pager and NUM_PAGES reflect the full list; with no banners it
                            // never runs and the pager keeps whatever adapter it had, none after
                            // onPause.
                            initViewPager(bannerList);
                        }

                        // Events hold dates as yyyy-MM-dd and times as HH:mm:ss; each is parsed
                        // and reformatted below, and the raw strings are kept in the item map as
                        // well.
                        JSONArray jsonArrayEvent = jsonObject.getJSONArray("upcoming_events");
                        if(jsonArrayEvent.length() > 0) {
                            // The same views serve every refresh, so a filled section hides the
                            // placeholder an earlier empty one showed.
                            rl_main2.setVisibility(View.GONE);
                            event_recyclerview.setVisibility(View.VISIBLE);
                            for (int e = 0; e < jsonArrayEvent.length(); e++) {
                                JSONObject jsonObjectEvent = jsonArrayEvent.getJSONObject(e);

                                String id = jsonObjectEvent.optString("id");
                                String image2 = jsonObjectEvent.optString("image");
                                String title1 = jsonObjectEvent.optString("title");
                                String title_cn = jsonObjectEvent.optString("title_cn");
                                String start_date = jsonObjectEvent.optString("start_date");
                                String end_date = jsonObjectEvent.optString("end_date");
                                String end_date2 = jsonObjectEvent.optString("end_date");
                                String start_time = jsonObjectEvent.optString("start_time");
                                String start_time_show = jsonObjectEvent.optString("start_time");
                                String end_time_show = jsonObjectEvent.optString("end_time");
                                String end_time = jsonObjectEvent.optString("end_time");
                                String location = jsonObjectEvent.optString("location");
                                String location_cn = jsonObjectEvent.optString("location_cn");
                                String price = jsonObjectEvent.optString("price");
                                String total_likes = jsonObjectEvent.optString("total_likes");
                                String total_comments = jsonObjectEvent.optString("total_comments");
                                String total_share = jsonObjectEvent.optString("total_share");
                                int is_liked_int = jsonObjectEvent.optInt("is_liked");
                                String is_commented = jsonObjectEvent.optString("is_commented");

                                // All formatters use the app locale from preferences, so month and
                                // weekday names come out in that locale's language; fresh
                                // instances are built for every item.
                                DateFormat mDateFormat = new SimpleDateFormat("d", preferences.getAppLocale());
                                DateFormat mDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", preferences.getAppLocale());
                                SimpleDateFormat sdf2;

                                String start_date1 = "", end_date1 = "", start_date2 = null, end_date3 = null;
                                // sdf2 adds the weekday to the suffixed date for the form stored
                                // under start_date and end_date. Other languages store the date
                                // alone, MMM dd日 with a zero-padded day.
                                if (globalClass.getAppLanguage().equals("en")) {
                                    sdf2 = new SimpleDateFormat(", EEEE", preferences.getAppLocale());
                                } else {
                                    sdf2 = new SimpleDateFormat("", preferences.getAppLocale());
                                }


                                // This parse sits outside the inner try, so a start_date not in
                                // yyyy-MM-dd form, including an empty one from a missing key,
                                // raises ParseException to the outer catch and stops the rest of
                                // the response.
                                Date date = mDateFormat1.parse(start_date);
                                String day = mDateFormat.format(date);
                                SimpleDateFormat sdf;

                                // Add suffix (st, nd, rd, or th) to the day
                                String dayWithSuffix = new SimpleDateFormat("d", preferences.getAppLocale()).format(date);

                                if (globalClass.getAppLanguage().equals("en")) {
                                    // The suffix comes from the day's last digit with 11, 12 and
                                    // 13 excluded: days 1, 21 and 31 give st, 2 and 22 give nd, 3
                                    // and 23 give rd, and 11, 12, 13 and every other day give th,
                                    // so day 22 prints as the full month name followed by 22nd.
                                    if (dayWithSuffix.endsWith("1") && !dayWithSuffix.endsWith("11")) {
                                        sdf = new SimpleDateFormat("MMMM d'st'", preferences.getAppLocale());
                                    } else if (dayWithSuffix.endsWith("2") && !dayWithSuffix.endsWith("12")) {
                                        sdf = new SimpleDateFormat("MMMM d'nd'", preferences.getAppLocale());
                                    } else if (dayWithSuffix.endsWith("3") && !dayWithSuffix.endsWith("13")) {
                                        sdf = new SimpleDateFormat("MMMM d'rd'", preferences.getAppLocale());
                                    } else {
                                        sdf = new SimpleDateFormat("MMMM d'th'", preferences.getAppLocale());
                                    }
                                } else {
                                    // Languages other than en use the short month and a two-digit
                                    // day followed by 日, with no suffix; day 5 formats as 05日
                                    // after the month.
                                    sdf = new SimpleDateFormat("MMM dd日", preferences.getAppLocale());
                                }

                                start_date2 = sdf.format(date);
                                Log.d("ContentValues", "Start date: " + start_date2);

                                // The end date goes through the same steps as the start date, with
                                // the same outer-catch behaviour on a bad value.
                                Date date1 = mDateFormat1.parse(end_date);
                                String day1 = mDateFormat.format(date1);


                                // Add suffix (st, nd, rd, or th) to the day
                                String dayWithSuffix1 = new SimpleDateFormat("d", preferences.getAppLocale()).format(date1);

                                if (globalClass.getAppLanguage().equals("en")) {
                                    if (dayWithSuffix1.endsWith("1") && !dayWithSuffix1.endsWith("11")) {
                                        sdf = new SimpleDateFormat("MMMM d'st'", preferences.getAppLocale());
                                    } else if (dayWithSuffix1.endsWith("2") && !dayWithSuffix1.endsWith("12")) {
                                        sdf = new SimpleDateFormat("MMMM d'nd'", preferences.getAppLocale());
                                    } else if (dayWithSuffix1.endsWith("3") && !dayWithSuffix1.endsWith("13")) {
                                        sdf = new SimpleDateFormat("MMMM d'rd'", preferences.getAppLocale());
                                    } else {
                                        sdf = new SimpleDateFormat("MMMM d'th'", preferences.getAppLocale());
                                    }
                                } else {
                                    sdf = new SimpleDateFormat("MMM dd日", preferences.getAppLocale());
                                }

                                end_date3 = sdf.format(date1);
                                Log.d("ContentValues", "End date: " + end_date3);

                                try {
                                    start_date1 = start_date2 + sdf2.format(mDateFormat1.parse(start_date));
                                    end_date1 = end_date3 + sdf2.format(mDateFormat1.parse(end_date));
                                } catch (ParseException p) {
                                    p.printStackTrace();
                                }
                                // Times arrive as HH:mm:ss and are cut to HH:mm, so 14:30:00
                                // becomes 14:30.
                                SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss", preferences.getAppLocale());
                                SimpleDateFormat sdf4 = new SimpleDateFormat("HH:mm", preferences.getAppLocale());

                                String start_time2 = "", end_time2 = "";
                                // Both times share one try: if start_time fails to parse, end_time
                                // is skipped and both stay empty; if only end_time fails,
                                // start_time2 keeps its value. A missing key yields an empty
                                // string, which also fails to parse.
                                try {
                                    start_time2 = sdf4.format(sdf3.parse(start_time));
                                    end_time2 = sdf4.format(sdf3.parse(end_time));
                                } catch (ParseException p) {
                                    p.printStackTrace();
                                }


                                // Formatted and raw forms sit side by side: start_date and
                                // end_date carry the sdf2 form, start_date1 and end_date1 the
                                // suffixed date alone, start_time and end_time the HH:mm times,
                                // while start_date_origin, end_date2 and the two _show times keep
                                // the server's raw strings.
                                HashMap<String, String> map = new HashMap<>();
                                map.put("id", id);
                                map.put("image", event_url + image2);
                                map.put("title", title1);
                                map.put("title_cn", title_cn);
                                map.put("start_date", start_date1.trim());
                                map.put("end_date", end_date1);
                                map.put("start_date1", start_date2);
                                map.put("end_date1", end_date3);
                                map.put("start_time", start_time2);
                                map.put("end_time", end_time2);
                                map.put("location", location);
                                map.put("location_cn", location_cn);
                                map.put("price", price);
                                map.put("total_likes", total_likes);
                                map.put("total_comments", total_comments);
                                map.put("start_date_origin", start_date);
                                map.put("start_time_show", start_time_show);
                                map.put("end_time_show", end_time_show);
                                map.put("total_share", total_share);
                                map.put("end_date2", end_date2);
                                // is_liked is read with optInt, so a missing or non-numeric value
                                // is stored as "0".
                                map.put("is_liked", String.valueOf(is_liked_int));
                                map.put("is_commented", is_commented);

                                eventList.add(map);
                            }
                        }else{
                            rl_main2.setVisibility(View.VISIBLE);
                            event_recyclerview.setVisibility(View.GONE);
                        }
                        // The adapter is rebuilt over eventList whether or not events arrived; an
                        // empty list pairs with the rl_main2 placeholder made visible above.
                        eventAdapter = new EventAdapter(eventList, getActivity());
                        event_recyclerview.setAdapter(eventAdapter);

                        // Notices follow the same show-list-or-placeholder switch, with rl_main1
                        // as their placeholder.
                        JSONArray jsonArrayNotice = jsonObject.getJSONArray("notice_today");
                        if(jsonArrayNotice.length() > 0) {
                            rl_main1.setVisibility(View.GONE);
                            notice_recycler.setVisibility(View.VISIBLE);
                            for (int n = 0; n < jsonArrayNotice.length(); n++) {
                                JSONObject jsonObjectNotice = jsonArrayNotice.getJSONObject(n);

                                String id = jsonObjectNotice.optString("id");
                                String category_id = jsonObjectNotice.optString("category_id");
                                String image3 = jsonObjectNotice.optString("image");
                                String title3 = jsonObjectNotice.optString("title");
                                String title_cn = jsonObjectNotice.optString("title_cn");
                                String description = jsonObjectNotice.optString("description");
                                String description_cn = jsonObjectNotice.optString("description_cn");
                                String slug1 = jsonObjectNotice.optString("slug");
                                String group_ids = jsonObjectNotice.optString("group_ids");
                                String link1 = jsonObjectNotice.optString("link");
                                String is_signin_required = jsonObjectNotice.optString("is_signin_required");
                                String notice_type1 = jsonObjectNotice.optString("notice_type");
                                String share_count1 = jsonObjectNotice.optString("share_count");
                                String datetime1 = jsonObjectNotice.optString("datetime");
                                String addedOn = jsonObjectNotice.optString("addedOn");
                                String modifiedOn = jsonObjectNotice.optString("modifiedOn");
                                String status2 = jsonObjectNotice.optString("status");
                                String deleted = jsonObjectNotice.optString("deleted");
                                String addedBy = jsonObjectNotice.optString("addedBy");
                                String modifiedBy = jsonObjectNotice.optString("modifiedBy");
                                String description_string = jsonObjectNotice.optString("description_string");
                                String description_cn_string = jsonObjectNotice.optString("description_cn_string");

                                Date currentTime = Calendar.getInstance().getTime();

                                String hour = String.valueOf(hours);

                                HashMap<String, String> map = new HashMap<>();

                                map.put("id", id);
                                map.put("category_id", category_id);
                                // Unlike the other sections, the notice image is stored as sent,
                                // with no URL prefix, and datetime is kept unformatted.
                                map.put("image", image3);
                                map.put("title", title3);
                                map.put("title_cn", title_cn);
                                map.put("description", description);
                                map.put("description_cn", description_cn);
                                map.put("slug", slug1);
                                map.put("group_ids", group_ids);
                                map.put("link", link1);
                                map.put("is_signin_required", is_signin_required);
                                map.put("notice_type", notice_type1);
                                map.put("share_count", share_count1);
                                map.put("datetime", datetime1);
                                map.put("addedOn", addedOn);
                                map.put("modifiedOn", modifiedOn);
                                map.put("status", status2);
                                map.put("deleted", deleted);
                                map.put("addedBy", addedBy);
                                map.put("modifiedBy", modifiedBy);
                                map.put("description_string", description_string);
                                map.put("description_cn_string", description_cn_string);
                                map.put("hour", hour);

                                noticeList.add(map);
                            }
                        }else{
                            Log.d("ContentValues", "onResponse: "+jsonArrayNotice.length());
                            rl_main1.setVisibility(View.VISIBLE);
                            notice_recycler.setVisibility(View.GONE);
                        }

                        noticeAdapter = new NoticeAdapter(noticeList, getActivity());
                        notice_recycler.setAdapter(noticeAdapter);

                        // Articles parse datetime with the same yyyy-MM-dd formatter as events,
                        // outside any inner try, so a bad value ends the parse of this and every
                        // later section.
                        JSONArray jsonArrayArticle = jsonObject.getJSONArray("article_list");
                        if(jsonArrayArticle.length() > 0) {
                            rl_article.setVisibility(View.GONE);
                            recycler_article.setVisibility(View.VISIBLE);

                            for (int a= 0; a < jsonArrayArticle.length(); a++) {
                                JSONObject jsonObjectArticle = jsonArrayArticle.getJSONObject(a);
                                String id = jsonObjectArticle.optString("id");

                                String image4 = jsonObjectArticle.optString("image");
                                String is_article = jsonObjectArticle.optString("is_article");
                                String article_description = jsonObjectArticle.optString("article_description");
                                String article_description_cn = jsonObjectArticle.optString("article_description_cn");
                                String title4 = jsonObjectArticle.optString("title");
                                String title_cn = jsonObjectArticle.optString("title_cn");
                                String datetime = jsonObjectArticle.optString("datetime");

                                Date currentTime = Calendar.getInstance().getTime();

                                // The suffix here is chosen for every app language, without the en
                                // test the events use, and the month is the short form;
                                // mDateFormat2 appends a comma, two spaces and the short weekday.
                                DateFormat mDateFormat = new SimpleDateFormat("d", preferences.getAppLocale());
                                DateFormat mDateFormat2 = new SimpleDateFormat(",  EEE", preferences.getAppLocale());
                                DateFormat mDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", preferences.getAppLocale());

                                Date date = mDateFormat1.parse(datetime);
                                String day = mDateFormat.format(date);

                                SimpleDateFormat sdf;

                                // Add suffix (st, nd, rd, or th) to the day
                                String dayWithSuffix = new SimpleDateFormat("d", preferences.getAppLocale()).format(date);

                                if (dayWithSuffix.endsWith("1") && !dayWithSuffix.endsWith("11")) {
                                    sdf = new SimpleDateFormat("MMM d'st'", preferences.getAppLocale());
                                } else if (dayWithSuffix.endsWith("2") && !dayWithSuffix.endsWith("12")) {
                                    sdf = new SimpleDateFormat("MMM d'nd'", preferences.getAppLocale());
                                } else if (dayWithSuffix.endsWith("3") && !dayWithSuffix.endsWith("13")) {
                                    sdf = new SimpleDateFormat("MMM d'rd'", preferences.getAppLocale());
                                } else {
                                    sdf = new SimpleDateFormat("MMM d'th'", preferences.getAppLocale());
                                }

                                String start_date = sdf.format(date);

                                String start_date1 = "";
                                try {
                                    // With day 3 the result is the short month, 3rd, then a comma,
                                    // two spaces and the short weekday name.
                                    start_date1 = start_date + mDateFormat2.format(mDateFormat1.parse(datetime));
                                } catch (ParseException p) {
                                    p.printStackTrace();
                                }

                                String hour = String.valueOf(hours);

                                HashMap<String, String> map = new HashMap<>();

                                map.put("id", id);
                                // Article images get the article_image_url prefix from the
                                // response.
                                map.put("image", article_url + image4);
                                map.put("title", title4);
                                map.put("title_cn", title_cn);
                                map.put("article_description", article_description);
                                map.put("article_description_cn", article_description_cn);
                                // datetime1 keeps the raw server date and datetime holds the
                                // formatted one, the suffixed date and the short weekday.
                                map.put("datetime1", datetime);
                                map.put("datetime", start_date1);
                                map.put("hour", hour);

                                article_list1.add(map);
                            }
                        }else{
                            rl_article.setVisibility(View.VISIBLE);
                            recycler_article.setVisibility(View.GONE);
                        }
                        articleAdapter = new ArticleAdapter(article_list1, getActivity());
                        recycler_article.setAdapter(articleAdapter);

                        // Publications use the full month name and, through mDateFormat2, the full
                        // weekday, again with the English suffixes for every language.
                        JSONArray jsonArrayPublication = jsonObject.getJSONArray("publication_list");
                        if(jsonArrayPublication.length() > 0) {
                            rl_publication.setVisibility(View.GONE);
                            recycler_publication.setVisibility(View.VISIBLE);
                            for (int p = 0; p < jsonArrayPublication.length(); p++) {
                                JSONObject jsonObjectPublication = jsonArrayPublication.getJSONObject(p);

                                String id = jsonObjectPublication.optString("id");
                                String category_id = jsonObjectPublication.optString("category_id");
                                String image5 = jsonObjectPublication.optString("image");
                                String image_cn = jsonObjectPublication.optString("image_cn");
                                String file = jsonObjectPublication.optString("file");
                                String file_cn = jsonObjectPublication.optString("file_cn");
                                String title5 = jsonObjectPublication.optString("title");
                                String title_cn = jsonObjectPublication.optString("title_cn");
                                String description = jsonObjectPublication.optString("description");
                                String description_cn = jsonObjectPublication.optString("description_cn");
                                String slug2 = jsonObjectPublication.optString("slug");
                                String group_ids = jsonObjectPublication.optString("group_ids");
                                String link2 = jsonObjectPublication.optString("link");
                                String share_count2 = jsonObjectPublication.optString("share_count");
                                String datetime2 = jsonObjectPublication.optString("datetime");
                                String addedOn = jsonObjectPublication.optString("addedOn");
                                String modifiedOn = jsonObjectPublication.optString("modifiedOn");
                                String status2 = jsonObjectPublication.optString("status");
                                String deleted = jsonObjectPublication.optString("deleted");
                                String addedBy = jsonObjectPublication.optString("addedBy");
                                String total_likes2 = jsonObjectPublication.optString("total_likes");
                                String total_share2 = jsonObjectPublication.optString("total_share");
                                String is_liked2 = jsonObjectPublication.optString("is_liked");
                                String modifiedBy = jsonObjectPublication.optString("modifiedBy");
                                String description_string1 = jsonObjectPublication.optString("description_string");
                                String description_cn_string1 = jsonObjectPublication.optString("description_cn_string");

                                Date currentTime = Calendar.getInstance().getTime();

                                DateFormat mDateFormat = new SimpleDateFormat("d", preferences.getAppLocale());
                                DateFormat mDateFormat2 = new SimpleDateFormat(",  EEEE", preferences.getAppLocale());
                                DateFormat mDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", preferences.getAppLocale());

                                Date date = mDateFormat1.parse(datetime2);
                                String day = mDateFormat.format(date);

                                SimpleDateFormat sdf;

                                // Add suffix (st, nd, rd, or th) to the day
                                String dayWithSuffix = new SimpleDateFormat("d", preferences.getAppLocale()).format(date);

                                if (dayWithSuffix.endsWith("1") && !dayWithSuffix.endsWith("11")) {
                                    sdf = new SimpleDateFormat("MMMM d'st'", preferences.getAppLocale());
                                } else if (dayWithSuffix.endsWith("2") && !dayWithSuffix.endsWith("12")) {
                                    sdf = new SimpleDateFormat("MMMM d'nd'", preferences.getAppLocale());
                                } else if (dayWithSuffix.endsWith("3") && !dayWithSuffix.endsWith("13")) {
                                    sdf = new SimpleDateFormat("MMMM d'rd'", preferences.getAppLocale());
                                } else {
                                    sdf = new SimpleDateFormat("MMMM d'th'", preferences.getAppLocale());
                                }

                                String start_date = sdf.format(date);

                                String start_date1 = "";
                                try {
                                    // With day 12 the stored datetime is the full month, 12th, a
                                    // comma, two spaces and the full weekday; datetime1 keeps the
                                    // raw yyyy-MM-dd string.
                                    start_date1 = start_date + mDateFormat2.format(mDateFormat1.parse(datetime2));
                                } catch (ParseException pe) {
                                    pe.printStackTrace();
                                }
                                long millisecond = currentTime.getTime();
                                Log.v("Data2", "" + millisecond);
                                String hour = String.valueOf(hours);

                                HashMap<String, String> map = new HashMap<>();

                                map.put("id", id);
                                map.put("category_id", category_id);
                                // Both language variants of the image and file get their prefixes,
                                // so a missing image_cn or file_cn leaves only the bare prefix in
                                // its entry; file1 holds the unprefixed file name.
                                map.put("image", publication_url + image5);
                                map.put("image_cn", publication_url + image_cn);
                                map.put("title", title5);
                                map.put("title_cn", title_cn);
                                map.put("description", description);
                                map.put("description_cn", description_cn);
                                map.put("slug", slug2);
                                map.put("group_ids", group_ids);
                                map.put("link", link2);
                                map.put("file", publication_file_url + file);
                                map.put("file_cn", publication_file_url + file_cn);
                                map.put("file1", file);
                                map.put("share_count", share_count2);
                                map.put("datetime", start_date1);
                                map.put("datetime1", datetime2);
                                map.put("addedOn", addedOn);
                                map.put("modifiedOn", modifiedOn);
                                map.put("status", status2);
                                map.put("deleted", deleted);
                                map.put("addedBy", addedBy);
                                map.put("modifiedBy", modifiedBy);
                                map.put("hour", hour);
                                map.put("is_liked", is_liked2);
                                map.put("total_likes", total_likes2);
                                map.put("total_share", total_share2);

                                publication_list1.add(map);
                            }
                        }else{
                            Log.d("ContentValues", "onResponse: "+jsonArrayNotice.length());
                            rl_publication.setVisibility(View.VISIBLE);
                            recycler_publication.setVisibility(View.GONE);
                        }

                        publicationAdapter = new PublicationAdapter(publication_list1, getActivity());
                        recycler_publication.setAdapter(publicationAdapter);

                        // Video items take no date parsing: datetime is the raw addedOn string,
                        // and gallery_url prefixes both the thumbnail and the file.
                        JSONArray jsonArrayVideo = jsonObject.getJSONArray("video_list");
                        if(jsonArrayVideo.length() > 0){
                            rl_on_the_air.setVisibility(View.GONE);
                            recycler_on_the_air.setVisibility(View.VISIBLE);
                            for (int v = 0; v < jsonArrayVideo.length(); v++) {
                                JSONObject jsonObjectVideo = jsonArrayVideo.getJSONObject(v);
                                String id = jsonObjectVideo.optString("id");

                                String gallery_id = jsonObjectVideo.optString("gallery_id");
                                String file_name = jsonObjectVideo.optString("file_name");
                                String file_type = jsonObjectVideo.optString("file_type");
                                String file_size = jsonObjectVideo.optString("file_size");
                                String video_thumb = jsonObjectVideo.optString("video_thumb");
                                String is_home_page_show = jsonObjectVideo.optString("is_home_page_show");
                                String title6 = jsonObjectVideo.optString("title");
                                String title_cn = jsonObjectVideo.optString("title_cn");
                                String type = jsonObjectVideo.optString("type");
                                String addedOn2 = jsonObjectVideo.optString("addedOn");
                                String status2 = jsonObjectVideo.optString("status");
                                String deleted = jsonObjectVideo.optString("deleted");
                                String addedBy = jsonObjectVideo.optString("addedBy");
                                String modifiedBy = jsonObjectVideo.optString("modifiedBy");

                                String description6 = jsonObjectVideo.optString("description");
                                String description_cn = jsonObjectVideo.optString("description_cn");

                                Date currentTime = Calendar.getInstance().getTime();

                                SimpleDateFormat mDateFormat = new SimpleDateFormat("d", preferences.getAppLocale());
                                SimpleDateFormat mDateFormat2 = new SimpleDateFormat("MMMM d'th',  EEEE", preferences.getAppLocale());
                                SimpleDateFormat mDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", preferences.getAppLocale());

                                long millisecond = currentTime.getTime();
                                Log.v("Data2", "" + millisecond);
                                String hour = String.valueOf(hours);

                                HashMap<String, String> map = new HashMap<>();

                                map.put("id", id);
                                map.put("gallery_id", gallery_id);
                                map.put("image", gallery_url + video_thumb);
                                map.put("title", title6);
                                map.put("title_cn", title_cn);
                                map.put("file", gallery_url + file_name);
                                // MediaHubAdapter shows start_time, duration and datetime and
                                // passes type and file_name on to the player.
                                map.put("type", type);
                                map.put("file_name", file_name);
                                map.put("start_time", jsonObjectVideo.optString("start_time"));
                                map.put("duration", jsonObjectVideo.optString("duration"));
                                map.put("datetime", addedOn2);
                                map.put("addedOn", addedOn2);
                                map.put("status", status2);
                                map.put("deleted", deleted);
                                map.put("addedBy", addedBy);
                                map.put("modifiedBy", modifiedBy);
                                map.put("hour", hour);
                                map.put("description", description6);
                                map.put("description_cn", description_cn);

                                listMediaHub.add(map);
                            }
                        }else{
                                Log.d("ContentValues", "onResponse: "+jsonArrayNotice.length());
                                rl_on_the_air.setVisibility(View.VISIBLE);
                                recycler_on_the_air.setVisibility(View.GONE);
                            }

                        // As in the other sections, the adapter is rebuilt even when the list is
                        // empty, paired then with the rl_on_the_air placeholder.
                        onTheAirVideoAdapter = new MediaHubAdapter(listMediaHub, getActivity());
                        recycler_on_the_air.setAdapter(onTheAirVideoAdapter);

                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // This runs whether parsing finished or threw, so the page can appear with only
                // some lists filled. A network error goes to the error listener, which hides the
                // loading panel; the page stays hidden.
                loadingPanel.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

            }
        }, error -> {
            Log.e("ContentValues", "DATA NOT FOUND: " + error.getMessage());
            loadingPanel.setVisibility(View.GONE);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", globalClass.getId());
                Log.d("ContentValues", "param: " + params);
                return params;

            }
        };

        // The request runs asynchronously on the queue CustomVolleyRequest supplies, so this
        // method returns at once and the listeners above fire later.
        CustomVolleyRequest.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches app settings with a GET and copies the contact details and two prefixed links into
     * the fields onItemClick passes on. Its status is compared as the string "1", while the home
     * call reads status as an int. Failures are only logged or toasted, leaving the fields as they
     * were.
     */
    private void callSettingsApi() {
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, AppConfig.settings, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("ContentValues", "settings Response: " + response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    String message = jsonObject.optString("message");
                    String setting_url = jsonObject.optString("settings_image_url");
                    // Only a status of "1" copies values; anything else, including a missing
                    // status read as an empty string, shows the server message as a toast.
                    if (status.equals("1")) {
                        JSONObject userObject = jsonObject.getJSONObject("settings");
                        String linkedIn_link = userObject.optString("linkedIn_link");
                        String weekly_menu1 = userObject.optString("weeklymenu");
                        String wechat = userObject.optString("wechat");
                        String meta_author = userObject.optString("meta_author");
                        String weixin_link = userObject.optString("weixin_link");
                        String weibo_link = userObject.optString("weibo_link");

                        String track_login_ip_address = userObject.optString("track_login_ip_address");
                        String lockout_time = userObject.optString("lockout_time");
                        String maximum_login_attempts = userObject.optString("maximum_login_attempts");
                        String instagram_link = userObject.optString("instagram_link");
                        String pinterest_link = userObject.optString("pinterest_link");
                        String youtube_link = userObject.optString("youtube_link");
                        String facebook_link = userObject.optString("facebook_link");
                        String twitter_link = userObject.optString("twitter_link");
                        String address2 = userObject.optString("address2");
                        String address1 = userObject.optString("address1");
                        String meta_tags = userObject.optString("meta_tags");
                        String zip = userObject.optString("zip");
                        String contact_no2 = userObject.optString("contact_no2");
                        String pincode = userObject.optString("pincode");

                        String currency = userObject.optString("currency");
                        String time_zone = userObject.optString("time_zone");
                        String city_id = userObject.optString("city_id");
                        String city = userObject.optString("city");
                        String state_id = userObject.optString("state_id");
                        String state = userObject.optString("state");
                        String country_id = userObject.optString("country_id");
                        String country = userObject.optString("country");
                        String contact_no = userObject.optString("contact_no");
                        String email_from = userObject.optString("email_from");
                        String email_to = userObject.optString("email_to");

                        String meta_descriptions = userObject.optString("meta_descriptions");
                        String meta_keywords = userObject.optString("meta_keywords");
                        String favicon = userObject.optString("favicon");
                        String logo = userObject.optString("logo");
                        String system_title = userObject.optString("system_title");
                        String system_name = userObject.optString("system_name");

                        // Both weekly_menu and w_chat are settings_image_url joined to a file
                        // name; the other contact values are stored as sent.
                        weekly_menu = setting_url + weekly_menu1;
                        main_email_to = email_to;
                        main_contact_no = contact_no;
                        main_address1 = address1;
                        main_address2 = address2;
                        main_limkedin = linkedIn_link;
                        main_insta = instagram_link;
                        w_chat = setting_url + wechat;
                        // Frag_Home.this is needed because the locals city, state and country
                        // shadow the fields of the same names.
                        Frag_Home.this.city = city;
                        Frag_Home.this.state = state;
                        Frag_Home.this.country = country;

                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, error -> Log.e("ContentValues", "DATA NOT FOUND: " + error.getMessage())) {

        };

        // Queued through the GlobalClass singleton under the tag req_login, not through
        // CustomVolleyRequest as the home call is.
        GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_login");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 10, 1));

    }

    /**
     * Rebinds the carousel to bannerList and starts auto-swiping. Each call sets a fresh
     * BannerAdapter, redraws the dots for page 0, sets NUM_PAGES to the banner count and replaces
     * Update, while the timer is created only on the first call.
     */
    private void initViewPager(ArrayList<Banner> bannerList) {
        BannerAdapter mPagerAdapter = new BannerAdapter(getActivity(), bannerList);
        viewPager.setAdapter(mPagerAdapter);

        addDot(0);

        NUM_PAGES = bannerList.size();

        // This will Create a Runnable method that will Provide the pageNo, that will be Updated.
        Update = new Runnable() {
            public void run() {
                // Update shows the current page, then advances the counter, and spends one tick
                // resetting when the counter reaches NUM_PAGES, or has passed it because a refresh
                // brought fewer banners. With 3 banners, successive ticks show pages 0, 1 and 2,
                // stay on 2 for one tick, then show 0 again.
                if (currentPage >= NUM_PAGES) {
                    currentPage = 0;
                } else {
                    // currentPage++ passes the old value, so the page shown is the counter before
                    // the increment; true animates the swipe.
                    viewPager.setCurrentItem(currentPage++, true);
                }
            }
        };

        // Clear any pending update; the timer is only started once.
        handler.removeCallbacks(Update);
        if (swipeTimer == null) {
            swipeTimer = new Timer();
            // The timer task runs on the Timer's own thread every 4000 ms after a 4000 ms delay
            // and only posts Update to handler, leaving the pager work to the handler's thread.
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 4000, 4000);
            // Posts one more Update at 4000 ms alongside the timer's first tick, so two steps run
            // near that mark, each advancing the counter.
            handler.postDelayed(Update, 4000);
        }

        // Pager listener over the dots
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                addDot(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Rebuilds the whole indicator: one bullet TextView per banner, all white, then colours the
     * dot at page_position1 with orange_aqi. page_position1 has to be a valid index into
     * bannerList, since the array is sized from it.
     */
    public void addDot(int page_position1) {
        dot = new TextView[bannerList.size()];
        layout_dot.removeAllViews();
        for (int i = 0; i < dot.length; i++) {
            dot[i] = new TextView(getActivity());
            // Html.fromHtml turns the numeric HTML entity into its character, which serves as the
            // dot glyph.
            dot[i].setText(Html.fromHtml("&#9679;"));
            dot[i].setTextSize(10);
            dot[i].setTextColor(getResources().getColor(R.color.white));
            // setPadding takes pixels, so the 5 px left gap between dots does not scale with
            // screen density.
            dot[i].setPadding(5, 0, 0, 0);
            layout_dot.addView(dot[i]);
        }
        dot[page_position1].setTextColor(getResources().getColor(R.color.orange_aqi));
    }

    /**
     * Returns the English ordinal suffix for a day of month; Preconditions.checkArgument throws
     * IllegalArgumentException outside 1 to 31. The range 11 to 13 is tested before the last
     * digit, so 12 returns th while 22 returns nd and 31 returns st.
     */
    String getDayOfMonthSuffix(final int n) {
        Preconditions.checkArgument(n >= 1 && n <= 31, "illegal day of month: " + n);
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }
}
