/*
 * Binds a list of NewsNew items into item_in_theloop rows, giving each row an image resource id
 * and three text fields. The rows have no click handling.
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.model.NewsNew;

import java.util.List;

public class InLoopAdapter extends RecyclerView.Adapter<InLoopAdapter.ViewHolder> {
    private List<NewsNew> newsNewList;
    Context context;

    public InLoopAdapter(List<NewsNew> newsNewList, Context context) {
        this.newsNewList = newsNewList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_in_theloop, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // getProductImage is used as a drawable resource id, not as a url.
        holder.imageView.setImageResource(newsNewList.get(position).getProductImage());
        holder.title1.setText(newsNewList.get(position).getTitle());
        holder.title2.setText(newsNewList.get(position).getSubtitle());
        holder.title5.setText(newsNewList.get(position).getTitle2());
    }

    @Override
    public int getItemCount() {
        // The row count follows the list given to the constructor. The adapter keeps that
        // reference, so changes to the list show after the adapter is notified.
        return newsNewList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView subtitle;
        TextView title;
        TextView title2;
        TextView title4,title5;
        TextView time;
        RelativeLayout rl_main;
        TextView title1;

        public ViewHolder(View itemView) {
            super(itemView);

            // subtitle and title1 point to the same R.id.title1 view, and title and title2 both
            // point to R.id.title2. Binding writes through title1 and title2.
            subtitle =  itemView.findViewById(R.id.title1);
            title =  itemView.findViewById(R.id.title2);
            time =   itemView.findViewById(R.id.title3);
            rl_main =   itemView.findViewById(R.id.rl_main);
            title1 = itemView.findViewById(R.id.title1);
            title2 = itemView.findViewById(R.id.title2);
            imageView = itemView.findViewById(R.id.title);
            title4 = itemView.findViewById(R.id.title4);
            // title5 is found under R.id.title22 and shows getTitle2.
            title5 = itemView.findViewById(R.id.title22);


        }
    }
}
