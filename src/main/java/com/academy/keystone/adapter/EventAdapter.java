/*
 * Binds event maps to event_item cards that show a banner image, title, location, time, date and
 * price, and a tap opens the EventsDetails fragment. Title and location switch between the plain
 * and _cn keys according to the language in GlobalClass, and empty sections are hidden. The date
 * is either the raw start_date or a range built from the preformatted start_date1 and end_date1
 * keys. The price string is reduced to its whole part or replaced by the localized free label.
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.fragment.EventsDetails;
import com.academy.keystone.util.GlobalClass;
import com.android.volley.VolleyLog;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.ViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> eventList;

    GlobalClass globalClass;

    public EventAdapter(ArrayList<HashMap<String, String>> eventList, Context context) {
        this.eventList = eventList;
        this.context = context;
        globalClass=(GlobalClass) context.getApplicationContext();
    }

    @Override
    public EventAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_item, parent, false);
        return new EventAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventAdapter.ViewHolder holder, final int position) {

        // Glide loads the banner URL asynchronously into the recycled ImageView, replacing
        // whatever the holder showed before.
        Glide.with(context).load(eventList.get(position).get("image")).into(holder.imageView);
        if(globalClass.getAppLanguage().equals("en")){
            holder.title.setText(eventList.get(position).get("title"));
            // location must be non-null. An empty value hides the whole location row, and
            // visibility is set in both branches because holders are recycled.
            if(eventList.get(position).get("location").isEmpty()){
                holder.linear_location.setVisibility(View.GONE);
            }else{
                holder.linear_location.setVisibility(View.VISIBLE);
                holder.tv_location.setText(eventList.get(position).get("location"));
            }

        }else{
            holder.title.setText(eventList.get(position).get("title_cn"));
            if(eventList.get(position).get("location_cn").isEmpty()){
                holder.linear_location.setVisibility(View.GONE);
            }else{
                holder.linear_location.setVisibility(View.VISIBLE);
                holder.tv_location.setText(eventList.get(position).get("location_cn"));
            }
        }



        String startDate = eventList.get(position).get("start_date");
        // Both show-times at "00:00:00" hide the time text and its container, so the text set
        // first is never seen.
        if(eventList.get(position).get("start_time_show").equals("00:00:00") && eventList.get(position).get("end_time_show").equals("00:00:00")){
            holder.tv_time.setText(startDate +"\n\n\n\n" + "  dsfdsfdsfdsfds  ");
            holder.tv_time.setVisibility(View.GONE);
            holder.linear_time.setVisibility(View.GONE);

        }else{
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.linear_time.setVisibility(View.VISIBLE);
            holder.tv_time.setText(startDate +"\n\n\n\n" + "sdfdsfsdfsdfsd");
            // This replaces the text set one line earlier, so the row reads start_time-end_time.
            holder.tv_time.setText(eventList.get(position).get("start_time")+ "-" + eventList.get(position).get("end_time"));
        }

        // a single day, or no second end date, shows one date; otherwise the range
        if (eventList.get(position).get("start_date").equals(eventList.get(position).get("end_date")) || eventList.get(position).get("end_date2").equals("0000-00-00")) {
            // Both branches set the same raw start_date, so the time flag makes no difference to
            // the date here.
            if(eventList.get(position).get("start_time_show").equals("00:00:00") && eventList.get(position).get("end_time_show").equals("00:00:00")){
                holder.tv_date.setText(startDate);
            }else{
                holder.tv_date.setText(startDate);
            }
            }
            else{
                Log.d(VolleyLog.TAG, "start_date2: ");
                // The range uses the start_date1 and end_date1 keys, not the keys compared above.
                holder.tv_date.setText(eventList.get(position).get("start_date1") + " - " + eventList.get(position).get("end_date1"));

        }

        // Splitting on a literal dot into at most two parts keeps the whole-number part. For
        // example, "150.75" gives "150", so the fraction is dropped rather than rounded.
        String[] values = eventList.get(position).get("price").split("\\.",2);
        String wholePrice = values[0];
        // price must parse as a float, or NumberFormatException is thrown; both "0" and "0.00"
        // count as free.
        if(Float.parseFloat(eventList.get(position).get("price"))==0) {
            holder.tv_free_paid.setText(context.getResources().getString(R.string.free));
        }
        else {
            // The currency suffix follows the language: " CNY" for "en" and " 元" otherwise.
            if(globalClass.getAppLanguage().equals("en")){
                holder.tv_free_paid.setText(wholePrice +" CNY");
            }else{
                holder.tv_free_paid.setText(wholePrice +" 元");
            }


        }

        // As in CalenderEventAdapter, the context must be an AppCompatActivity with a
        // fragment_container view, and the detail fragment is pushed onto the back stack.
        holder.itemView.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("event_id", eventList.get(position).get("id"));
            AppCompatActivity context = (AppCompatActivity) this.context;
            Fragment myFragment = new EventsDetails();
            myFragment.setArguments(bundle);
            context.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, myFragment).addToBackStack(null).commit();

        });
    }

    @Override
    public int getItemCount() {
        return eventList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayoutCompat rl_main,linear_location,linear_time;
        ImageView imageView;
        TextView title,tv_free_paid,tv_location,tv_date,tv_time;

        /**
         * Each lookup is cast to the widget type the event_item layout must declare; a mismatch
         * throws ClassCastException when the holder is built.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            rl_main = (LinearLayoutCompat) itemView.findViewById(R.id.rl_main);
            linear_time = (LinearLayoutCompat) itemView.findViewById(R.id.linear_time);
            imageView = (ImageView) itemView.findViewById(R.id.img_banner);
            title = (TextView) itemView.findViewById(R.id.title);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_location = (TextView) itemView.findViewById(R.id.tv_location);
            tv_free_paid = (TextView) itemView.findViewById(R.id.tv_free_paid);
            linear_location = (LinearLayoutCompat) itemView.findViewById(R.id.linear_location);

        }
    }
}
