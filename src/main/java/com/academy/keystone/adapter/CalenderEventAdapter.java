/*
 * Binds a list of event maps to calendar rows of the single_calender layout, and a tap opens the
 * event's detail fragment. Each row's title follows the app language held by the application-wide
 * GlobalClass, and its colours alternate by row position. Its date text is rebuilt from the map's
 * start_date and end_date strings: a range when they differ, otherwise the start date alone. Date
 * parsing writes into two adapter-level array fields that every bind overwrites, so they carry no
 * per-row state from one call to the next.
 */
package com.academy.keystone.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.fragment.EventsDetails;
import com.academy.keystone.util.GlobalClass;
import com.android.volley.VolleyLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CalenderEventAdapter extends RecyclerView.Adapter<CalenderEventAdapter.ViewHolder> {

    Context context;
    /**
     * Each map is one event; the keys start_date, end_date, start_time_show and end_time_show are
     * dereferenced with no null check, so every map must hold them.
     */
    ArrayList<HashMap<String, String>> arrayList;
    GlobalClass globalClass;
    /**
     * Scratch results of the date formatting in onBindViewHolder; as fields rather than locals, a
     * value stays from the previous bind until the next successful parse replaces it.
     */
    String[] startDateParts;
    String[]endDateParts;


    public CalenderEventAdapter(ArrayList<HashMap<String, String>> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
        // The cast requires the application object to be a GlobalClass; otherwise construction
        // throws ClassCastException.
        globalClass = (GlobalClass) context.getApplicationContext();

    }

    @Override
    public CalenderEventAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_calender, parent, false);
        return new CalenderEventAdapter.ViewHolder(view);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(CalenderEventAdapter.ViewHolder holder, final int position) {

        // Only the exact code "en" shows the English title; any other language value falls back to
        // title_cn.
        if(globalClass.getAppLanguage().equals("en")){
            holder.text_name1.setText(arrayList.get(position).get("title"));
        }else {
            holder.text_name1.setText(arrayList.get(position).get("title_cn"));
        }




        String startDate = arrayList.get(position).get("start_date");
        String datetime = arrayList.get(position).get("datetime");
        Log.d(VolleyLog.TAG, "start_date: "+startDate);

        Log.d(VolleyLog.TAG, "datetime: "+datetime);
        // The raw datetime text is only a first value; each date branch below either replaces it
        // or hides the view.
        holder.txt_date.setText(datetime);




        // Even positions (0, 2, 4...) get the image background with white text, and odd positions
        // get the rounded rectangle with black text. Both branches set every colour and the
        // background because recycled holders keep the previous row's styling.
        if (position % 2 == 0) {
            holder.img_ex.setVisibility(View.VISIBLE);
            holder.txt_date.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.text_name1.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tv_time.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.ll_main.setBackgroundDrawable(ContextCompat.getDrawable(context, R.mipmap.back_image));
        } else {
            holder.img_ex.setImageResource(R.mipmap.calender_event);
            holder.txt_date.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.text_name1.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.tv_time.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.ll_main.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.rounded_rectangle));
        }

        // Start and end show-times both at "00:00:00" are treated as no time, so the time line is
        // removed rather than showing "00:00:00-00:00:00".
        if (arrayList.get(position).get("start_time_show").equals("00:00:00") && arrayList.get(position).get("end_time_show").equals("00:00:00")) {
            holder.tv_time.setVisibility(View.GONE);
        }else{
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(arrayList.get(position).get("start_time")+ "-" + arrayList.get(position).get("end_time"));
        }


        // Different start and end dates produce a range label; the two branches after it handle an
        // event that starts and ends on the same day.
        if (!arrayList.get(position).get("start_date").equals(arrayList.get(position).get("end_date"))) {



            try {
                SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date date = source.parse(startDate);
                SimpleDateFormat destination = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                // With a limit of 1, split returns the whole string as its only element, so index
                // 0 is the full reformatted date. For example, a yyyy-MM-dd value with month 03
                // and day 05 becomes "05 Mar" plus the four-digit year. Locale.ENGLISH keeps the
                // month abbreviation in English whatever the device locale.
                startDateParts = destination.format(date).split(",",1);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date endDate = source.parse(arrayList.get(position).get("end_date"));

                SimpleDateFormat destination = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                endDateParts = destination.format(endDate).split(",",1);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            Log.d(VolleyLog.TAG, "values 3: "+startDateParts[0]

            );
            // The label reads "start - end", with each side in dd MMM yyyy form.
            holder.txt_date.setText(startDateParts[0]+" - " +endDateParts[0]);
        } else if(arrayList.get(position).get("start_time_show").equals("00:00:00") && arrayList.get(position).get("end_time_show").equals("00:00:00")){

            // On a single day with both show-times at "00:00:00", only the start date is shown,
            // formatted the same way as in the range branch.
            try {
                SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date date = source.parse(startDate);
                SimpleDateFormat destination = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                startDateParts = destination.format(date).split(",",1);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date endDate = source.parse(arrayList.get(position).get("end_date"));

                SimpleDateFormat destination = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                endDateParts = destination.format(endDate).split(",",1);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            Log.d(VolleyLog.TAG, "values 1: "+startDateParts[0]);
            // Visibility is reset to VISIBLE before the check because a recycled holder may have
            // been hidden by an earlier row.
            holder.txt_date.setVisibility(View.VISIBLE);
            // an empty date (0000-00-00) formats as "30 Nov 0002"
            if(startDateParts[0].equals("30 Nov 0002")) {
                holder.txt_date.setText("");
                holder.txt_date.setVisibility(View.GONE);
            }else{
                holder.txt_date.setText(startDateParts[0]);
            }
        }
        else {


            // This is a single-day event with a time set, so tv_time above is already visible with
            // the hours and this branch sets only the date.
            try {
                SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date date = source.parse(startDate);
                SimpleDateFormat destination = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                startDateParts = destination.format(date).split(",",1);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {

                SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date endDate = source.parse(arrayList.get(position).get("end_date"));


                SimpleDateFormat destination = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                endDateParts = destination.format(endDate).split(",",1);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            Log.d(VolleyLog.TAG, "values 2: "+startDateParts[0]);
            holder.txt_date.setVisibility(View.VISIBLE);

            // an empty date (0000-00-00) formats as "30 Nov 0002"
            if(startDateParts[0].equals("30 Nov 0002")) {
                holder.txt_date.setText("");
                holder.txt_date.setVisibility(View.GONE);
            }else{
                holder.txt_date.setText(startDateParts[0]);
            }
        }


        // The listener captures this bind's position. The cast and the replace require the host
        // context to be an AppCompatActivity whose layout holds a fragment_container view.
        holder.itemView.setOnClickListener(view -> {
            AppCompatActivity context = (AppCompatActivity) this.context;
            Bundle bundle = new Bundle();
            bundle.putString("event_id", arrayList.get(position).get("id"));
            Fragment myFragment = new EventsDetails();
            myFragment.setArguments(bundle);
            // addToBackStack lets Back return from the detail fragment to this list.
            context.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, myFragment).addToBackStack(null).commit();
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the list directly, so callers must notify the adapter after
        // changing the list.
        return arrayList.size();
    }


    /**
     * Caches the row's views once per inflation so that binds avoid repeated findViewById; tv_time
     * maps to the view with id "time".
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_main;
        ImageView img_ex;
        TextView txt_date, text_name1, tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
            img_ex = (ImageView) itemView.findViewById(R.id.img_ex);
            txt_date = (TextView) itemView.findViewById(R.id.txt_date);
            text_name1 = (TextView) itemView.findViewById(R.id.text_name1);
            tv_time = (TextView) itemView.findViewById(R.id.time);

        }
    }
}
