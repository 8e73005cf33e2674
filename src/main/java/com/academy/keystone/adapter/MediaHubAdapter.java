/*
 * Shows media hub gallery entries, each stored as a string map, in single_gallery rows with a
 * thumbnail, the datetime, a localized title, the start time and the duration. Tapping a row
 * starts MediaHubVideo, passing the entry's type, file fields, gallery id and localized title as
 * extras.
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.MediaHubVideo;
import com.academy.keystone.util.GlobalClass;
import com.android.volley.VolleyLog;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaHubAdapter extends RecyclerView.Adapter<MediaHubAdapter.ViewHolder> {
    GlobalClass globalClass;
    Context context;
    /**
     * Held by reference; getItemCount reads its size directly, so the list must not be null.
     */
    ArrayList<HashMap<String, String>> eventList;
    public MediaHubAdapter(ArrayList<HashMap<String, String>> eventList, Context context) {
        this.eventList = eventList;
        this.context = context;
        // The application object must be a GlobalClass, or this cast throws ClassCastException.
        globalClass = (GlobalClass) context.getApplicationContext();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_gallery, parent, false);
        ViewHolder myViewHolder = new ViewHolder(v);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // If the image fails to load, Glide shows the sample1 mipmap instead.
        Glide.with(context).load(eventList.get(position).get("image")).error(R.mipmap.sample1).into(holder.imageView);
        // The view named location displays the datetime value.
        holder.location.setText(eventList.get(position).get("datetime"));
        // Any language other than en uses title_cn.
        if(globalClass.getAppLanguage().equals("en")){
            holder.title2.setText(eventList.get(position).get("title"));
        } else {
            holder.title2.setText(eventList.get(position).get("title_cn"));
        }
        // The labels are fixed English text. A missing key prints as "Start : null", because
        // string concatenation renders null as the text null.
        holder.time.setText("Start : "+eventList.get(position).get("start_time"));
        holder.title4.setText("Duration : "+eventList.get(position).get("duration"));
        Log.d(VolleyLog.TAG, "IAMge: " + eventList.get(position).get("image"));
        Log.d(VolleyLog.TAG, "onBindViewHolder: "+eventList.get(position).get("end_date"));
        Log.d(VolleyLog.TAG, "onBindViewHolder: "+eventList.get(position).get("start_date1"));
        Log.d(VolleyLog.TAG, "onBindViewHolder: "+eventList.get(position).get("end_date1"));
        holder.itemView.setOnClickListener(view->{
            Intent intent = new Intent(context, MediaHubVideo.class);
            // The map key file is sent as the extra file_name, and the key file_name is sent as
            // file_name1.
            intent.putExtra("type", eventList.get(position).get("type"));
            intent.putExtra("file_name", eventList.get(position).get("file"));
            intent.putExtra("gallery_id", eventList.get(position).get("gallery_id"));
            intent.putExtra("file_name1", eventList.get(position).get("file_name"));
            if(globalClass.getAppLanguage().equals("en")){
                intent.putExtra("title", eventList.get(position).get("title"));
            } else {
                intent.putExtra("title", eventList.get(position).get("title_cn"));
            }
            // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the context is not an
            // Activity, such as an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return eventList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Some fields share a view: subtitle and title1 both find R.id.title1, and title and
         * title2 both find R.id.title2.
         */
        TextView title,title2,title1,title5,time,subtitle,title4,location,text_quote,time1;
        ImageView imageView;
        RelativeLayout rl_main;

        public ViewHolder(View itemView) {
            super(itemView);
            subtitle = (TextView) itemView.findViewById(R.id.title1);
            title = (TextView) itemView.findViewById(R.id.title2);
            time = (TextView) itemView.findViewById(R.id.title3);
            rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
            title1 = (TextView) itemView.findViewById(R.id.title1);
            title2 = (TextView) itemView.findViewById(R.id.title2);
            imageView = (ImageView) itemView.findViewById(R.id.title);
            title4 = (TextView) itemView.findViewById(R.id.title4);
            title5 = (TextView) itemView.findViewById(R.id.title5);
            location = (TextView) itemView.findViewById(R.id.location);
            time1 = (TextView) itemView.findViewById(R.id.tv_time);
            text_quote = (TextView) itemView.findViewById(R.id.text_quote);
        }
    }
}
