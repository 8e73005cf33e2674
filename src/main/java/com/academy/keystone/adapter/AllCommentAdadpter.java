/*
 * Shows comments as single_comment rows, each drawn from one map in the given list. Picasso loads
 * the "complete_profile_image" URL into the avatar, and "name", "addedOn" and "comments" fill the
 * name, time and description text views. The list is held by reference and read by both
 * getItemCount and onBindViewHolder, so both see the same contents.
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class AllCommentAdadpter extends RecyclerView.Adapter<AllCommentAdadpter.GroceryViewHolder> {
    Context context;
    ArrayList<HashMap<String, String>> commentList;


    public AllCommentAdadpter(ArrayList<HashMap<String, String>> commentList, Context context) {
        this.commentList = commentList;
        this.context = context;

    }


    @Override
    public GroceryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_comment, parent, false);
        GroceryViewHolder viewHolder = new GroceryViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final GroceryViewHolder holder, final int position) {

        // The load mipmap shows while the URL is fetched, and the avatar mipmap shows if the fetch
        // fails.
        Picasso.get().load(commentList.get(position).get("complete_profile_image"))
                .error(R.mipmap.avatar).placeholder(R.mipmap.load).into(holder.img_profile_new);
        // Logs the image URL under the literal tag "TAG" on each bind.
        Log.d("TAG", "complete_profile_image: "+commentList.get(position).get("complete_profile_image"));

        holder.name.setText(commentList.get(position).get("name"));
        // addedOn is shown as received, with no date formatting.
        holder.time.setText(commentList.get(position).get("addedOn"));
        holder.desc.setText(commentList.get(position).get("comments"));
    }


    @Override
    public int getItemCount() {
        return commentList.size();
    }

    public class GroceryViewHolder extends RecyclerView.ViewHolder {
        TextView read_all,name,time,desc,title2,title4,title5;
        RelativeLayout rl_main;
        ImageView img_profile_new;

        public GroceryViewHolder(View itemView) {
            super(itemView);
            // The views are found once per holder; the avatar id is img_profile_new and the text
            // ids are time, name and desc.
            read_all = (TextView) itemView.findViewById(R.id.txt_read_all);
            img_profile_new = (ImageView) itemView.findViewById(R.id.img_profile_new);
            time = (TextView) itemView.findViewById(R.id.time);
            name = (TextView) itemView.findViewById(R.id.name);
            desc = (TextView) itemView.findViewById(R.id.desc);
        }
    }
}
