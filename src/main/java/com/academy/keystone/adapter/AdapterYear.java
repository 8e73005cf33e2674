/*
 * Lists year strings as tappable rows and keeps one row highlighted in red, starting with the
 * first. selectedPosition is the only selection state. A tap stores the row's position and calls
 * notifyDataSetChanged so every visible row rebinds and recolours. It then passes that row's
 * "year" value to the ViewClickListener given to the constructor.
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterYear extends RecyclerView.Adapter<AdapterYear.ViewHolder> {
    ArrayList<HashMap<String,String>> arrayList;
    Context context;
    private ViewClickListener mViewClickListener;
    int selectedPosition=0;


    public AdapterYear(ArrayList<HashMap<String, String>> arrayList, Context context, ViewClickListener listener) {
        this.arrayList = arrayList;
        this.context = context;
        this.mViewClickListener =  listener;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.year_adapter, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        if(position==0){
            holder.subtitle.setTextColor(context.getResources().getColor(R.color.red));

        }
        // Both branches are needed because holders are recycled; without the black branch a reused
        // view would keep the red of an earlier selection. Example: after tapping row 2, rows 0
        // and 1 rebind black and row 2 red.
        if(selectedPosition==position){
            holder.subtitle.setTextColor(context.getResources().getColor(R.color.red));

        }
        else{
            holder.subtitle.setTextColor(context.getResources().getColor(R.color.black));

        }
        holder.subtitle.setText(arrayList.get(position).get("year"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one captured when this row was last bound.
                selectedPosition=position;
                notifyDataSetChanged();
                // The listener is called after the redraw is requested; a null listener passed to
                // the constructor makes this line throw on tap.
                mViewClickListener.onYearSelected(arrayList.get(position).get("year"));
            }
        });
    }

    /**
     * onYearSelected receives the "year" string of the tapped row.
     */
    public interface ViewClickListener {
        void onYearSelected(String year);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView subtitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            subtitle = (TextView) itemView.findViewById(R.id.txt_year);

        }
    }
}
