/*
 * Lists useful links from string maps, each row showing a title, an HTML description and an image
 * loaded with Picasso. Text comes from the plain keys when the app language is "en" and from the
 * _cn keys otherwise. A tap opens the map's "link" with ACTION_VIEW. When the link is empty or no
 * app can open it, a toast shows instead.
 */
package com.academy.keystone.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.util.GlobalClass;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class UsefullinkAdapter extends RecyclerView.Adapter<UsefullinkAdapter.ViewHolder> {

    ArrayList<HashMap<String, String>> Array_useful_link;
    Context context;
    GlobalClass globalClass;


    public UsefullinkAdapter(Context context, ArrayList<HashMap<String, String>> Array_useful_link) {
        this.Array_useful_link = Array_useful_link;
        this.context = context;

        // The application object must be a GlobalClass, or this cast throws ClassCastException.
        globalClass = (GlobalClass) this.context.getApplicationContext();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_useful_link, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Each map is read by the keys title, description, title_cn, description_cn,
        // usefull_link_image_url and link.
        final HashMap<String, String> result = Array_useful_link.get(position);

        // Every language other than "en" takes the _cn keys.
        if (globalClass.getAppLanguage().equals("en")) {
            holder.tv_title.setText(result.get("title"));

            // From API 24 the flagged fromHtml overload is used in place of the deprecated
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tv_desc.setText(Html.fromHtml(result.get("description"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.tv_desc.setText(Html.fromHtml(result.get("description")));
            }
        } else {
            holder.tv_title.setText(result.get("title_cn"));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tv_desc.setText(Html.fromHtml(result.get("description_cn"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.tv_desc.setText(Html.fromHtml(result.get("description_cn")));
            }
        }

        // Picasso loads the image asynchronously and shows p if the load fails.
        Picasso.get().load(result.get("usefull_link_image_url")).error(R.mipmap.p).into(holder.useful_img);

        holder.itemView.setOnClickListener(view -> {
            // The check reads the entry at the position captured at bind time, but the intent uses
            // result, the map captured at the same bind; the two match unless the list changes
            // without a rebind. A map with no "link" key throws NullPointerException here.
            if (Array_useful_link.get(position).get("link").isEmpty()) {
                Toast.makeText(context, "No url found", Toast.LENGTH_LONG).show();
            } else {
                // Uri.parse does no validation. If no installed app handles the URI, the same
                // toast shows instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.get("link")));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No url found", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since its size is read directly.
        return Array_useful_link.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_desc;
        ImageView useful_img;

        public ViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_desc = (TextView) view.findViewById(R.id.tv_desc);
            useful_img = (ImageView) view.findViewById(R.id.useful_img);
        }
    }
}
