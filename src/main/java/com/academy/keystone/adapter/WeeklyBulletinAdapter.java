/*
 * Lists bulletin rows, each a map of string fields, in a RecyclerView, showing a title and a size
 * line per row. Tapping a row's download icon passes that row's file name and URL to the listener
 * the caller supplied. Tapping the row itself opens WeeklyBulletinActivity with the URL, file name
 * and title as extras, or shows a toast when the row's file field is empty. The adapter reads the
 * list it was given on every bind and count, so rows follow whatever that list holds at that
 * moment.
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.WeeklyBulletinActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class WeeklyBulletinAdapter extends RecyclerView.Adapter<WeeklyBulletinAdapter.GroceryViewHolder> {
    /**
     * Each map is one row; the keys read here are "title", "file_size", "file" and
     * "weekly_bulletin_url".
     */
    ArrayList<HashMap<String, String>> bulletinList;
    Context context;
    /**
     * Receives download taps; it is called without a null check, so callers must pass a listener.
     */
    private ViewClickListener mViewClickListener;
    


    public WeeklyBulletinAdapter(Context context, ArrayList<HashMap<String, String>> bulletinList,ViewClickListener viewClickListener) {
        this.bulletinList = bulletinList;
        this.context = context;
        this.mViewClickListener = viewClickListener;


    }

    @NonNull
    @Override
    public WeeklyBulletinAdapter.GroceryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_weekly_bulletin, parent, false);


        return new GroceryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WeeklyBulletinAdapter.GroceryViewHolder holder, int position) {

        // The description line shows the row's "file_size" value.
        holder.tv_desc.setText(bulletinList.get(position).get("file_size"));
        holder.tv_title.setText(bulletinList.get(position).get("title"));



        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Arguments go file name first, then URL, matching the pdf and link order of
                // download.
                mViewClickListener.download(bulletinList.get(position).get("file"),bulletinList.get(position).get("weekly_bulletin_url"));


            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // An empty "file" value marks a row with nothing to open, so the viewer is not
                // started.
                if ( bulletinList.get(position).get("file").equals(""))
                {
                    Toast.makeText(context, "No file found", Toast.LENGTH_LONG).show();

                }
                else
                {
                    // The activity is started from the context passed to the constructor.
                    Intent intent = new Intent(context, WeeklyBulletinActivity.class);
                    intent.putExtra("link", bulletinList.get(position).get("weekly_bulletin_url"));
                    intent.putExtra("name", bulletinList.get(position).get("file"));
                    intent.putExtra("title", bulletinList.get(position).get("title"));
                    context.startActivity(intent);
                }


            }
        });




    }

    @Override
    public int getItemCount() {
        return bulletinList.size();
    }

    public interface ViewClickListener {
        void download(String pdf, String link);



    }

    public class GroceryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rl_main;
        TextView tv_title, tv_desc;
        ImageView download;
        TextView parents;
        TextView title1;

        public GroceryViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            download = itemView.findViewById(R.id.download);

        }
    }


}
