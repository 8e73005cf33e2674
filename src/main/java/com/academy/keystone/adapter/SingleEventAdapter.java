/*
 * Shows one image per EventDetails entry in a RecyclerView, taken from the drawable resource id
 * that getProductImage returns. It binds no text and handles no clicks.
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.model.EventDetails;

import java.util.List;

public class SingleEventAdapter extends RecyclerView.Adapter<SingleEventAdapter.GroceryViewHolder> {
    private List<EventDetails> eventDetailsList;
    Context context;
    public SingleEventAdapter(List<EventDetails> eventDetailsList, Context context) {
        this.eventDetailsList = eventDetailsList;
        this.context=context;
    }

    @Override
    public GroceryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_events_detaisl, parent, false);
        return new GroceryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroceryViewHolder holder, final int position) {
       // getProductImage must return a drawable resource id, because setImageResource takes one
       // and throws if none is found.
       holder.imageView.setImageResource(eventDetailsList.get(position).getProductImage());

    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return eventDetailsList.size();
    }

    public class GroceryViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        /**
         * Only imageView is looked up, from R.id.image; these text views and rl_main stay null.
         */
        TextView title,time,title1,subtitle,title2,title4,title5;
        RelativeLayout rl_main;

        public GroceryViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);

        }
    }
}
