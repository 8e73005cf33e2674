/*
 * Lists comments with the author's avatar, name, time and text, and gives each row a link that
 * opens the full comment screen. The row count comes from a number the caller supplies, not from
 * the list size, so a caller can show only the first few comments. Whichever row is tapped, the
 * same news id, held in value, is passed to AllComment.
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
import com.academy.keystone.activity.AllComment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.GroceryViewHolder> {
    private ArrayList<HashMap<String, String>> commentList;
    Context context;
    String value;
    /**
     * The number of rows shown. It must not exceed commentList.size(), or get(position) throws
     * IndexOutOfBoundsException.
     */
    int size_new;

    public CommentAdapter(ArrayList<HashMap<String, String>> commentList, Context context, String value,int size_new) {
        this.commentList=commentList;
        this.context=context;
        this.value=value;
        this.size_new=size_new;
    }

    @Override
    public GroceryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_comment, parent, false);
        return new GroceryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroceryViewHolder holder, final int position) {
        // Picasso shows the load image while fetching and the avatar image if the URL fails to
        // load.
        Picasso.get().load(commentList.get(position).get("complete_profile_image")).placeholder(R.mipmap.load).error(R.mipmap.avatar).into(holder.img_profile_new);
        Log.d("TAG", "complete_profile_image: "+commentList.get(position).get("complete_profile_image"));
        holder.name.setText(commentList.get(position).get("name"));
        holder.time.setText(commentList.get(position).get("addedOn"));
        holder.desc.setText(commentList.get(position).get("comments"));

        // Every row opens the same screen for the same news id; position plays no part.
        holder.read_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AllComment.class);
                intent.putExtra("news_id",value);
                // The flag lets startActivity succeed even when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        // For example, a list of 10 comments with size_new set to 3 shows rows 0–2 only.
        return size_new;
    }

    public class GroceryViewHolder extends RecyclerView.ViewHolder {
        ImageView img_profile_new;
        TextView name,desc,time,read_all,title2,title4,title5;
        RelativeLayout rl_main;

        public GroceryViewHolder(View view) {
            super(view);
            read_all = view.findViewById(R.id.txt_read_all);

            img_profile_new = view.findViewById(R.id.img_profile_new);
            time = view.findViewById(R.id.time);
            name = view.findViewById(R.id.name);
            desc = view.findViewById(R.id.desc);

        }
    }

}
