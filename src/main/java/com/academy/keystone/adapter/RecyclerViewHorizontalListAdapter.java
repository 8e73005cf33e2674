/*
 * Shows a horizontal strip of thumbnails built from string maps that are read by the keys "type",
 * "url" and "id". Only entries of type "1" get a thumbnail. A tap on any thumbnail loads that
 * entry's "url" into the ZoomageView passed to the constructor, which all rows share as the large
 * preview.
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.bumptech.glide.Glide;
import com.jsibbold.zoomage.ZoomageView;

import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerViewHorizontalListAdapter extends RecyclerView.Adapter<RecyclerViewHorizontalListAdapter.GroceryViewHolder> {

    ArrayList<HashMap<String, String>> imageList;
    ZoomageView slider;
    Context context;

    public RecyclerViewHorizontalListAdapter(ArrayList<HashMap<String, String>> imageList, Context context, ZoomageView slider) {
        this.imageList = imageList;
        this.context = context;
        this.slider = slider;
    }

    @Override
    public GroceryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_pic, parent, false);
        return new GroceryViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final GroceryViewHolder holder, final int position) {

        Log.d("TAG", "Image_adapter: " + imageList.get(position).get("image"));
        // Only entries whose "type" is "1" get a thumbnail loaded here; the others are cleared,
        // so a recycled view shows no earlier thumbnail. An entry without a "type" key throws
        // NullPointerException.
        if (imageList.get(position).get("type").equals("1")) {
            Glide.with(context).load(imageList.get(position).get("url")).into(holder.imageView);
        } else {
            Glide.with(context).clear(holder.imageView);
        }

        // The listener captures position at bind time, so a list changed without a rebind makes
        // the tap read whatever entry now sits at that index. The tap loads "url" into the slider
        // whatever the entry's type, including entries that show no thumbnail.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "onClick: " + imageList.get(position).get("id"));
                Glide.with(context).load(imageList.get(position).get("url")).into(slider);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The list is used as given; a null list throws here.
        return imageList.size();
    }

    public class GroceryViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView name_tv;

        public GroceryViewHolder(View view) {
            super(view);
            // Only imageView is looked up, from R.id.image_view; name_tv stays null.
            imageView = (ImageView) view.findViewById(R.id.image_view);

        }
    }




}
