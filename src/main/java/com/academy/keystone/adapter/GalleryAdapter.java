/*
 * Shows gallery entries as thumbnails, where each entry is a string map read by key. Entries of
 * type "0" show their video_thumb image, and the rest show their url. A tap opens ShowVideo with
 * that entry's fields, the shared title, the whole list and the tapped position.
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.ShowVideo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    ArrayList<HashMap<String, String>> arrayList;
    Context context;

    String title;

    public GalleryAdapter(Context context, ArrayList<HashMap<String, String>> arrayList, String title) {
        this.arrayList = arrayList;
        this.context = context;
        this.title = title;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_search, parent, false);


        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Every map needs a "type" key. Type "0" is drawn from its video thumbnail, and any other
        // type from the url itself.
        if (arrayList.get(position).get("type").equals("0")) {
            Glide.with(context)
                    .load(arrayList.get(position).get("video_thumb"))
                    .into(holder.imageView);
        } else {
            Glide.with(context)
                    .load(arrayList.get(position).get("url"))
                    .into(holder.imageView);
        }

        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, ShowVideo.class);
            intent.putExtra("type", arrayList.get(position).get("type"));
            intent.putExtra("url", arrayList.get(position).get("url"));
            intent.putExtra("gallery_id", arrayList.get(position).get("gallery_id"));
            intent.putExtra("title", title);
            intent.putExtra("file_name", arrayList.get(position).get("file_name"));
            // The full list and position are passed so the opened screen can move through the
            // other entries. The list travels as a Serializable extra.
            intent.putExtra("gallery", arrayList);
            intent.putExtra("position", position);
            // Starting an activity from a context that is not an activity requires a new task, and
            // the given context may be any Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView image_play;


        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView1);
            image_play = itemView.findViewById(R.id.image_play);


        }
    }
}
