package com.academy.keystone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.academy.keystone.R;

/**
 * The home shortcut grid: one cell per label with the icon at the same index; a tap reports the
 * cell's position and label to the listener.
 */
public class CustomGridViewAdapter extends BaseAdapter {

    /**
     * The screen holding the grid: it opens the shortcut at the tapped position, and answers Back.
     */
    public interface onItemClickListner {
        void onItemClick(int position, String label);

        boolean onBackPressed();
    }

    private final Context context;
    private final String[] labels;
    private final int[] iconResIds;
    private final onItemClickListner listener;

    public CustomGridViewAdapter(Context context, String[] labels, int[] iconResIds, onItemClickListner listener) {
        this.context = context;
        this.labels = labels;
        this.iconResIds = iconResIds;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.single_grid_item, parent, false);
        ((ImageView) cell.findViewById(R.id.grid_image)).setImageResource(iconResIds[position]);
        ((TextView) cell.findViewById(R.id.grid_text)).setText(labels[position]);
        cell.setOnClickListener(v -> listener.onItemClick(position, labels[position]));
        return cell;
    }
}
