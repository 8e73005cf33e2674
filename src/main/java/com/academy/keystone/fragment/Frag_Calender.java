/*
 * Shows a school calendar screen: it loads the school types into a spinner, then asks the
 * calendar_data endpoint for one school type and one day and shows the answer as an event list, a
 * notice list and dots on a month calendar. onCreateView wires the calendar and spinner listeners
 * and calls SchoolType(). A spinner selection calls CalenderSchoolType, a page change calls
 * CalenderChange and a day click calls CalenderDateViaCalender. All four request methods post the
 * same user_id, school_type_id, year, month and day fields, and each response goes through
 * calenderDataResponseHandle. That handler clears and refills the shared list fields, the events
 * marker list and yearly_events_pdf, so the latest response to arrive decides what is shown.
 */
package com.academy.keystone.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.CalenderPdf;
import com.academy.keystone.adapter.CalenderEventAdapter;
import com.academy.keystone.adapter.CalenderNoticeAdapter;
import com.academy.keystone.model.Event;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.applandeo.materialcalendarview.CalendarUtils;
import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.google.android.material.appbar.AppBarLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state lives in fields. onCreateView creates the four lists again, so a recreated view starts
 * with empty lists.
 */
public class Frag_Calender extends Fragment {
    /**
     * Root of the inflated layout, kept so the response handler can look up the calendar view
     * again.
     */
    View view;
    /**
     * The application object, cast in onCreateView; it supplies the user id for every request and
     * the app language for the spinner labels.
     */
    GlobalClass globalClass;
    Spinner spinner;
    /**
     * item_type_id is the id of the school type last chosen in the spinner and is sent by
     * CalenderChange and CalenderDateViaCalender; it is null until the spinner reports a
     * selection.
     */
    String title, item_type, item_type_id;
    ImageView iv_calender;
    String TAG = "CalenderFragment";
    CalendarView calendarView;
    /**
     * Markers handed to calendarView.setEvents; the response handler clears it and rebuilds it
     * from date_list.
     */
    List<EventDay> events = new ArrayList<>();
    Date dateObj;

    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
    /**
     * school_type_list holds one map per school type in spinner order. The other three are cleared
     * at the start of each calendar_data response, and the adapters are built on these same list
     * objects.
     */
    ArrayList<HashMap<String, String>> school_type_list, date_list, Array_notice_list,
            Array_calender_list;
    private RecyclerView.LayoutManager layoutManager, layoutManager1;
    private RecyclerView recyclerView,recycler_r;
    private CalenderNoticeAdapter calenderNoticeAdapter;
    private CalenderEventAdapter calenderEventAdapter;
    ArrayList<String> spinner_array;
    AppBarLayout appbarLayout;
    RelativeLayout rel_tool;
    String[] dateTimeParts;
    String[] values ;
    /**
     * time24 and end_time1 hold the HH:mm form of the event row being read; current_time holds
     * today's date as set in onCreateView.
     */
    String time24, end_time1, end_date1, current_time;
    String  STR_DATE;
    private HashMap<CalendarView, List<Event>> map = new HashMap<>();
/**
 * PDF link from the most recent calendar_data response, passed to CalenderPdf when the calendar
 * icon is tapped.
 */
String yearly_events_pdf;
    /**
     * The day sent by CalenderSchoolType, with a 1-based month; it starts as today and each day
     * click overwrites it.
     */
    int currentYear, currentMonth, currentDay;
    private static final int AUTO_SCROLL_THRESHOLD_IN_MILLI = 3000;
    /**
     * Last clicked day, formatted as the label for that day's notice list.
     */
    String DateStr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.calender_page, container, false);
        // These are views of the host activity, not of this layout: the fragment hides the
        // activity's rel_tool bar and shows its app bar. requireActivity throws if the fragment is
        // not attached.
        rel_tool = (RelativeLayout) requireActivity().findViewById(R.id.rel_tool);
        rel_tool.setVisibility(View.GONE);
        // Works only when the application class is GlobalClass; any other class makes this cast
        // throw ClassCastException.
        globalClass = (GlobalClass) getActivity().getApplicationContext();
        appbarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbarLayout);
        appbarLayout.setVisibility(View.VISIBLE);
        spinner = (Spinner) view.findViewById(R.id.spinner1);
        iv_calender = (ImageView) view.findViewById(R.id.iv_calender);

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so in March it returns 2 and currentMonth becomes 3, the
        // 1..12 form the server takes.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        // Today's date in "dd MMM yyyy" form with English month names.
        current_time = sdf.format(calendar.getTime());
        school_type_list = new ArrayList<HashMap<String, String>>();
        date_list = new ArrayList<HashMap<String, String>>();
        Array_notice_list = new ArrayList<HashMap<String, String>>();
        Array_calender_list = new ArrayList<HashMap<String, String>>();
        recyclerView = view.findViewById(R.id.recycler_cal);
        recycler_r = view.findViewById(R.id.recycler_r);
        // Each RecyclerView gets its own LayoutManager because one instance cannot be attached to
        // two RecyclerViews.
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        layoutManager1 = new LinearLayoutManager(getActivity());
        recycler_r.setLayoutManager(layoutManager1);
        // Tracks the month currently shown while paging through the calendar
        Calendar shownMonth = Calendar.getInstance();


        // Before any calendar_data response has arrived, yearly_events_pdf is still null and the
        // "link" extra carries null.
        iv_calender.setOnClickListener(view -> {
            Intent intent=new Intent(getActivity(),CalenderPdf.class);
            intent.putExtra("link",yearly_events_pdf);
            intent.putExtra("name",title);
            startActivity(intent);
        });
        // shownMonth starts at the month current when the view was created and moves only with
        // paging. Day clicks do not change it, so paging always counts from the start month.
        calendarView.setOnPreviousPageChangeListener(() -> {
            // add() steps back from month 0 to month 11 of the previous year, and keeps the day
            // within the shorter month. The +1 turns the zero-based month into 1..12 for the
            // request, which also gets the paged month's year.
            shownMonth.add(Calendar.MONTH, -1);
            CalenderChange(shownMonth.get(Calendar.MONTH) + 1, shownMonth.get(Calendar.YEAR));
        });

        calendarView.setOnForwardPageChangeListener(() -> {
            // Stepping forward from month 11 goes to month 0 of the next year, whose year is sent.
            shownMonth.add(Calendar.MONTH, 1);
            CalenderChange(shownMonth.get(Calendar.MONTH) + 1, shownMonth.get(Calendar.YEAR));
        });

        // The click writes the clicked day into the current fields, so a later spinner change asks
        // for that day and not for today.
        calendarView.setOnDayClickListener(eventDay -> {
            Calendar clickedDayCalendar = eventDay.getCalendar();
            // No Locale is given here, unlike day(), so the month abbreviation follows the
            // device's default language.
            DateStr = new SimpleDateFormat("dd MMM yyyy").format(eventDay.getCalendar().getTime());
            currentDay = clickedDayCalendar.get(Calendar.DAY_OF_MONTH);
            currentYear = clickedDayCalendar.get(Calendar.YEAR);
            currentMonth = clickedDayCalendar.get(Calendar.MONTH) + 1;
            // The captured values and DateStr are fixed for this request; the response rows are
            // labelled with the clicked day.
            CalenderDateViaCalender(currentDay, currentMonth, currentYear, DateStr);
        });

        String text = "jfdbhf";

        int textSize = 20;
        int textColor = R.color.text_color;


        CalendarUtils.getDrawableText(getActivity(), text, Typeface.DEFAULT, textColor, textSize);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String item1 = adapterView.getItemAtPosition(i).toString().trim();
                item_type = spinner.getSelectedItem().toString().trim();
                // SchoolType adds to spinner_array and school_type_list in the same loop, so
                // spinner position i is row i of school_type_list, whose id is sent.
                item_type_id = school_type_list.get(i).get("id");
                Log.d(TAG, "onItemSelected_ID: " + item_type_id);

                Log.d(TAG, "onItemSelected: " + item_type);
                Log.d(TAG, "item_type: " + item1);
                // Asks for the current fields' day with the new school type, which refreshes both
                // lists and the markers.
                CalenderSchoolType(item_type_id);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Starts the chain: the spinner is only filled, and can only report a selection, once this
        // response arrives.
        SchoolType();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the school types with a GET. On status "1" it fills the spinner and school_type_list
     * in step. On any other status it shows the server's message, and a parsing exception is only
     * printed.
     */
    private void SchoolType() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, AppConfig.school_types,
                response -> {
                    Log.d(TAG, "school_types Response: " + response);

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.optString("status").toString();
                        String message = jsonObject.optString("message").toString();
                        // The label list is made again for each response, but school_type_list is
                        // only appended to; it starts empty because onCreateView creates it.
                        spinner_array = new ArrayList<>();
                        // optString gives "" when "status" is missing, so a reply without it takes
                        // the message branch.
                        if (status.equals("1")) {
                            // A reply without "school_types" throws here; the catch prints it and
                            // the spinner stays empty.
                            JSONArray jsonArray = jsonObject.getJSONArray("school_types");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject object = jsonArray.getJSONObject(i);

                                // optString gives "" for a missing key, so every value stored in
                                // the map is non-null.
                                String id = object.optString("id").toString();
                                String name = object.optString("name").toString();
                                String description = object.optString("description").toString();
                                String name_cn = object.optString("name_cn").toString();
                                String description_cn = object.optString("description_cn").toString();
                                String status1 = object.optString("status").toString();
                                String deleted = object.optString("deleted").toString();
                                String addedBy = object.optString("addedBy").toString();
                                String addedOn = object.optString("addedOn").toString();
                                String modifiedBy = object.optString("modifiedBy").toString();
                                String modifiedOn = object.optString("modifiedOn").toString();

                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("id", id);
                                hashMap.put("name", name);

                                hashMap.put("name_cn", name_cn);
                                hashMap.put("description", description);
                                hashMap.put("description_cn", description_cn);
                                hashMap.put("addedOn", addedOn);
                                hashMap.put("modifiedOn", modifiedOn);
                                hashMap.put("status", status1);
                                hashMap.put("deleted", deleted);
                                hashMap.put("addedBy", addedBy);
                                hashMap.put("modifiedBy", modifiedBy);
                                Log.d(TAG, "Hashmap1 " + hashMap);

                                // Only the exact code "en" shows the name field; any other
                                // language shows name_cn.
                                if (globalClass.getAppLanguage().equals("en")) {
                                    spinner_array.add(name);
                                } else {
                                    spinner_array.add(name_cn);
                                }

                                school_type_list.add(hashMap);
                            }
                            // The closed spinner shows each label in txt1 of the text_two layout,
                            // and the open list uses color_spinner_layout rows.
                            ArrayAdapter<String> customSpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.text_two, R.id.txt1, spinner_array);
                            customSpinnerAdapter.setDropDownViewResource(R.layout.color_spinner_layout);
                            spinner.setAdapter(customSpinnerAdapter);

                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }, error ->

                Log.e(TAG, "DATA NOT FOUND: " + error.getMessage()));

        // Every request here is queued under the tag "req_login". The policy allows a 20000 ms
        // initial timeout and up to 10 retries.
        GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_login");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 10, 1f));
    }

    /**
     * Posts the current fields' day with school_type_id fixed to "1", and labels the answer with
     * that day via day().
     */
    private void CalenderDate() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.calender_data,
                response -> {
                    Log.d("Constraints", "calender_data " + response);
                    // currentDay, currentMonth and currentYear are read when the response arrives,
                    // so a day clicked in between changes the label.
                    calenderDataResponseHandle(response, day(currentDay, currentMonth, currentYear));

                }, error ->

                Log.e("Constraints", "DATA NOT FOUND: " + error.getMessage())) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", globalClass.getId());
                params.put("school_type_id", "1");
                params.put("year", String.valueOf(currentYear));
                params.put("month", String.valueOf(currentMonth));
                params.put("day", String.valueOf(currentDay));
                Log.d(TAG, "login param: " + params);
                return params;
            }
        };

        GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_login");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 10, 1f));
    }

    /**
     * mon is 1-based (1..12) and yr the paged month's year. The day is fixed to "1" and the school
     * type is the spinner's.
     */
    private void CalenderChange(final int mon, final int yr) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.calender_data,
                response -> {
                    Log.d("Constraints", "calender_data " + response);
                    // The label is the first of the paged month; mon 12 and yr 2030 give "01 Dec
                    // 2030".
                    calenderDataResponseHandle(response, day(1, mon, yr));

                }, error ->

                Log.e("Constraints", "DATA NOT FOUND: " + error.getMessage())) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", globalClass.getId());
                // Uses the spinner's latest school type as it is when getParams runs, not when the
                // page changed.
                params.put("school_type_id", item_type_id);
                params.put("year", String.valueOf(yr));
                params.put("month", String.valueOf(mon));
                params.put("day", "1");
                Log.d(TAG, "login param: " + params);
                return params;
            }
        };

        GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_login");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 10, 1f));
    }

    /**
     * Posts the given school type with the current fields' day. Volley calls getParams when it
     * sends the request, so a day click made before then is what gets sent.
     */
    private void CalenderSchoolType(String schoolType) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.calender_data,
                response -> {
                    Log.d("Constraints", "calender_data >> " + response);
                    calenderDataResponseHandle(response, day(currentDay, currentMonth, currentYear));
                }, error -> Log.e("Constraints", "DATA NOT FOUND: " + error.getMessage())) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", globalClass.getId());
                params.put("school_type_id", schoolType);
                params.put("year", String.valueOf(currentYear));
                params.put("month", String.valueOf(currentMonth));
                params.put("day", String.valueOf(currentDay));
                Log.d(TAG, "param: " + params);

                return params;
            }
        };

        GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_login");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 10, 1f));
    }

    /**
     * Unlike CalenderSchoolType, the day comes in as parameters captured at click time, and str is
     * passed through as the notice label.
     */
    private void CalenderDateViaCalender(int dy, int mo, int yr, String str) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.calender_data,
                response -> {
                    Log.d("Constraints", "calender_data " + response);
                    calenderDataResponseHandle(response, str);

                }, error ->

                Log.e("Constraints", "DATA NOT FOUND: " + error.getMessage())) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", globalClass.getId());
                params.put("school_type_id", item_type_id);
                params.put("year", String.valueOf(yr));
                params.put("month", String.valueOf(mo));
                params.put("day", String.valueOf(dy));
                Log.d(TAG, "login param: " + params);
                return params;
            }
        };

        GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_login");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 10, 1f));
    }

    /** The requested day as the notice rows show it, e.g. "05 Dec 2030". */
    private String day(int dy, int mo, int yr) {
        // GregorianCalendar takes a zero-based month, hence mo - 1: day(1, 12, 2030) builds month
        // 11 and formats as "01 Dec 2030". The calendar is lenient, so dy 32 with mo 1 rolls over
        // to "01 Feb".
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new GregorianCalendar(yr, mo - 1, dy).getTime());
    }

    /**
     * Parses one calendar_data response into the event list, the notice list and the calendar's
     * date markers. Any exception stops processing and is only printed. dateStr is the requested
     * day, which the notice rows show.
     */
    private void calenderDataResponseHandle(String calanderData, String dateStr) {


        // Clearing first makes each response replace the previous lists instead of adding to them.
        // The adapters hold these same lists.
        Array_calender_list.clear();
        Array_notice_list.clear();
        date_list.clear();
        try {
            JSONObject jsonObject = new JSONObject(calanderData);
            String status = jsonObject.optString("status");
            String message = jsonObject.optString("message");
            // Read before the status check, so every parsed reply replaces the PDF link, with ""
            // when the key is missing.
            yearly_events_pdf = jsonObject.optString("yearly_events_pdf");
            // A reply without calendar_data throws here, before the status check, so no toast
            // appears and the exception is only printed.
            JSONObject jsonObject1 = jsonObject.getJSONObject("calendar_data");
            if (status.equals("1")) {
                JSONArray jsonArray1 = jsonObject1.getJSONArray("event_list");
                for (int i = 0; i < jsonArray1.length(); i++) {
                    JSONObject object1 = jsonArray1.getJSONObject(i);
                    String id = object1.optString("id").toString();
                    String category_id = object1.optString("category_id").toString();
                    String image = object1.optString("image").toString();
                    String title = object1.optString("title").toString();
                    String description = object1.optString("description").toString();

                    String title_cn = object1.optString("title_cn").toString();
                    String description_cn = object1.optString("description_cn").toString();
                    String datetime = object1.optString("datetime").toString();
                    String group_ids = object1.optString("group_ids").toString();
                    String slug = object1.optString("slug").toString();
                    String school_type_ids = object1.optString("school_type_ids").toString();
                    String link = object1.optString("link").toString();
                    String share_count = object1.optString("share_count").toString();


                    String start_date = object1.optString("start_date").toString();
                    String end_date = object1.optString("end_date").toString();
                    String start_time = object1.optString("start_time").toString();
                    String end_time = object1.optString("end_time").toString();


                    String is_signin_required = object1.optString("is_signin_required").toString();
                    String location = object1.optString("location").toString();
                    String price = object1.optString("price").toString();
                    String registration_link = object1.optString("registration_link").toString();
                    String duration = object1.optString("duration").toString();
                    String availability = object1.optString("availability").toString();
                    String addedOn = object1.optString("addedOn").toString();
                    String category_name = object1.optString("category_name").toString();
                    String category_name_cn = object1.optString("category_name_cn").toString();

                    String addedBy = object1.optString("addedBy").toString();

                    String status1 = object1.optString("status").toString();
                    String deleted = object1.optString("deleted").toString();
                    String modifiedBy = object1.optString("modifiedBy").toString();
                    String modifiedOn = object1.optString("modifiedOn").toString();
                    int is_liked = object1.optInt("is_liked");

                    // A start_date not in yyyy-MM-dd form throws here. The outer catch then ends
                    // the whole response, so later events, all notices and all markers are
                    // skipped.
                    Date date2 = new SimpleDateFormat("yyyy-MM-dd",  Locale.ENGLISH).parse(start_date);
                    // The row shows the times as HH:mm, cut from the server's HH:mm:ss.
                    time24 = start_time.length() > 5 ? start_time.substring(0, 5) : start_time;
                    // Same cut as above, so "17:45:00" becomes "17:45" while a value of five or
                    // fewer characters is kept as is.
                    end_time1 = end_time.length() > 5 ? end_time.substring(0, 5) : end_time;


                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date2);
                    events.add(new EventDay(cal, R.drawable.ic_launcher));

                    Date date = null;
                    // The one-empty-element default makes values[0] "" when addedOn fails to
                    // parse.
                    values = new String[]{""};
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.ENGLISH).parse(addedOn);
                        // "2030-12-05 14:30:00" formats to "05 Dec 2030, 14:30 PM", and splitting
                        // on the comma leaves "05 Dec 2030" in values[0], the part stored as
                        // datetime.
                        values = ( new SimpleDateFormat("dd MMM yyyy, HH:mm a",  Locale.ENGLISH).format(date)).split(",");
                    } catch(ParseException ex){
                        ex.printStackTrace();
                    }


                    java.text.DateFormat formatDate = new SimpleDateFormat("d", Locale.US);
                    java.text.DateFormat formatMonth = new SimpleDateFormat("MMMM d\'th\',  EEEE", Locale.US);
                    java.text.DateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                    Date d = fullFormat.parse(start_date);
                    String dayC = formatDate.format(d);
                    String dayOfMonth = new SimpleDateFormat("d").format(d);
                    // Ordinal suffix for the day of month
                    SimpleDateFormat simpleDateFormat;
                    // Pattern "d" has no leading zero, so the checks see "21" and pick "st", while
                    // "11" takes "th" because of the teen check; 22 gives "nd" and 13 gives "th".
                    // No Locale is given, so the month name follows the device's default.
                    if (dayOfMonth.endsWith("1") && !dayOfMonth.endsWith("11"))
                        simpleDateFormat = new SimpleDateFormat("MMMM d'st'");
                    else if (dayOfMonth.endsWith("2") && !dayOfMonth.endsWith("12"))
                        simpleDateFormat = new SimpleDateFormat("MMMM d'nd'");
                    else if (dayOfMonth.endsWith("3") && !dayOfMonth.endsWith("13"))
                        simpleDateFormat = new SimpleDateFormat("MMMM d'rd'");
                    else
                        simpleDateFormat = new SimpleDateFormat("MMMM d'th'");

                    String time1 = simpleDateFormat.format(d);
                    Log.d(TAG, "Time: " + time1);
                    // The same ordinal choice is repeated for end_date, which must also be
                    // yyyy-MM-dd or the whole response stops here.
                    d = fullFormat.parse(end_date);
                    dayC = formatDate.format(d);
                    dayOfMonth = new SimpleDateFormat("d").format(d);

                    if (dayOfMonth.endsWith("1") && !dayOfMonth.endsWith("11"))
                        simpleDateFormat = new SimpleDateFormat("MMMM d'st'");
                    else if (dayOfMonth.endsWith("2") && !dayOfMonth.endsWith("12"))
                        simpleDateFormat = new SimpleDateFormat("MMMM d'nd'");
                    else if (dayOfMonth.endsWith("3") && !dayOfMonth.endsWith("13"))
                        simpleDateFormat = new SimpleDateFormat("MMMM d'rd'");
                    else
                        simpleDateFormat = new SimpleDateFormat("MMMM d'th'");

                    String time2 = simpleDateFormat.format(d);
                    Log.d(TAG, "Time: " + time2);
                    try {
                        STR_DATE = formatMonth.format(fullFormat.parse(start_date));
                        end_date1 = formatMonth.format(fullFormat.parse(end_date));


                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // One row per event. start_time and end_time hold the HH:mm form, the *_show
                    // keys keep the server's text, and datetime is the date part of addedOn.
                    HashMap<String, String> hashMap1 = new HashMap<>();
                    hashMap1.put("id", id);
                    hashMap1.put("title", title);
                    hashMap1.put("description", description);
                    hashMap1.put("title_cn", title_cn);

                    hashMap1.put("description_cn", description_cn);
                    hashMap1.put("start_date", start_date);
                    hashMap1.put("end_date", end_date);
                    hashMap1.put("start_time", time24);
                    hashMap1.put("end_time", end_time1);


                    hashMap1.put("start_time_show", start_time);
                    hashMap1.put("end_time_show", end_time);

                    hashMap1.put("datetime", values[0]);


                    hashMap1.put("is_liked", String.valueOf(is_liked));
                    hashMap1.put("addedOn", addedOn);

                    hashMap1.put("addedBy", addedBy);
                    hashMap1.put("status1", status1);
                    hashMap1.put("deleted", deleted);
                    hashMap1.put("modifiedBy", modifiedBy);
                    hashMap1.put("modifiedOn", modifiedOn);

                    hashMap1.put("link",link);
                    Array_calender_list.add(hashMap1);
                }

                // A new adapter is built on the event list for every response and then told to
                // redraw.
                calenderEventAdapter = new CalenderEventAdapter(Array_calender_list, getActivity());
                recycler_r.setAdapter(calenderEventAdapter);
                calenderEventAdapter.notifyDataSetChanged();


                // notice_list is required: without it the handler stops here, after the event list
                // is already shown but before notices and markers.
                JSONArray jsonArray = jsonObject1.getJSONArray("notice_list");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String id = object.optString("id").toString();
                    String category_id = object.optString("category_id").toString();
                    String image = object.optString("image").toString();
                    String title = object.optString("title").toString();
                    String description = object.optString("description").toString();
                    String title_cn = object.optString("title_cn").toString();
                    String description_cn = object.optString("description_cn").toString();
                    String datetime = object.optString("datetime").toString();
                    String group_ids = object.optString("group_ids").toString();
                    String slug = object.optString("slug").toString();
                    String school_type_ids = object.optString("school_type_ids").toString();
                    String link = object.optString("link").toString();
                    String share_count = object.optString("share_count").toString();
                    String is_signin_required = object.optString("is_signin_required").toString();
                    String addedOn = object.optString("addedOn").toString();
                    String start_date = object.optString("start_date").toString();
                    String end_date = object.optString("end_date").toString();
                    String start_time = object.optString("start_time").toString();
                    String end_time = object.optString("end_time").toString();
                    String addedBy = object.optString("addedBy").toString();
                    String status1 = object.optString("status").toString();
                    String deleted = object.optString("deleted").toString();
                    String modifiedBy = object.optString("modifiedBy").toString();
                    String modifiedOn = object.optString("modifiedOn").toString();
                    String notice_type = object.optString("notice_type").toString();


                    Date date22 = null;
                    // Defaults to one empty element so that dateTimeParts[0] exists even when
                    // start_date fails to parse.
                    dateTimeParts = new String[]{""};
                    try {
                        date22 = new SimpleDateFormat("yyyy-MM-dd",  Locale.ENGLISH).parse(start_date);
                        // "dd MMM yyyy" holds no comma, so the split gives one element:
                        // "2030-12-05" becomes "05 Dec 2030" and "time" is stored as "" below.
                        dateTimeParts = ( new SimpleDateFormat("dd MMM yyyy",  Locale.ENGLISH).format(date22)).split(",");
                        Log.d(TAG, "onResponse: " + dateTimeParts[0]);
                    } catch(ParseException ex){
                        ex.printStackTrace();
                    }


                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("id", id);
                    hashMap.put("title", title);
                    hashMap.put("description", description);
                    hashMap.put("title_cn", title_cn);
                    hashMap.put("description_cn", description_cn);
                    hashMap.put("link", link);

                    try {
                        hashMap.put("datetime", dateTimeParts[0]);

                        hashMap.put("time", dateTimeParts.length > 1 ? dateTimeParts[1] : "");
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        hashMap.put("datetime", "");
                        hashMap.put("time", "");
                    }


                    hashMap.put("addedOn", addedOn);
                    hashMap.put("addedBy", addedBy);
                    hashMap.put("status1", status1);
                    hashMap.put("deleted", deleted);
                    hashMap.put("modifiedBy", modifiedBy);
                    hashMap.put("notice_type", notice_type);
                    hashMap.put("modifiedOn", modifiedOn);
                    hashMap.put("start_date", start_date);
                    hashMap.put("end_date", end_date);
                    hashMap.put("start_time", start_time);
                    hashMap.put("end_time", end_time);
                    hashMap.put("start_time_show", start_time);
                    hashMap.put("end_time_show", end_time);
                    Array_notice_list.add(hashMap);
                }

                // The adapter receives the day whose lists these are.
                calenderNoticeAdapter = new CalenderNoticeAdapter(Array_notice_list, getActivity(), dateStr);
                // The notice list goes in recyclerView (recycler_cal), while the events went to
                // recycler_r.
                recyclerView.setAdapter(calenderNoticeAdapter);
                calenderNoticeAdapter.notifyDataSetChanged();


                calendarView = (CalendarView) view.findViewById(R.id.calendarView);


                // Each entry is a yyyy-MM-dd string marking a day that gets a dot.
                JSONArray jsonArray2 = jsonObject1.getJSONArray("date_list");
                // This clear drops every marker gathered so far, including those added while
                // reading event_list, so only date_list entries are marked.
                events.clear();

                for (int i = 0; i < jsonArray2.length(); i++) {
                    String date_item = jsonArray2.optString(i);
                    Calendar calendar = Calendar.getInstance();
                    HashMap<String, String> hashMap = new HashMap<>();
                    // Stored under the key "idd" and read back from date_list at the same index i
                    // to be parsed.
                    hashMap.put("idd", date_item);

                    date_list.add(hashMap);
                    try {
                        dateObj = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date_list.get(i).get("idd"));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    calendar.setTime(dateObj);
                    // Each listed date gets the sample_dot drawable as its marker.
                    events.add(new EventDay(calendar, R.drawable.sample_dot));
                    // setEvents is called on every pass with the growing list, so the last call
                    // carries every date.
                    calendarView.setEvents(events);

                }
                // An empty date_list clears the markers shown before.
                calendarView.setEvents(events);

            } else {
                // Any status other than "1", including a missing one, shows the server's message
                // as a long toast.
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any failure while parsing or building the lists ends here and is only printed, so
            // the lists may be left partly filled.
            e.printStackTrace();

        }
    }
}
