/*
 * Lists publications from string maps, each with a banner loaded by Glide, a title and an HTML
 * description in the app language. Binding also turns "datetime1" into a date string that the
 * row's click handler passes on. Tapping a row opens PublicationDetails with the id, date, like
 * and share data and the file links when the row has a non-empty "file"; otherwise it shows a
 * toast.
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.PublicationDetails;
import com.academy.keystone.util.GlobalClass;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PublicationAdapter  extends RecyclerView.Adapter<PublicationAdapter.ViewHolder>{
    ArrayList<HashMap<String, String>> eventList;
    Context context;
    String[] values;
    GlobalClass globalClass;

    public PublicationAdapter(ArrayList<HashMap<String, String>> eventList, Context context) {
        this.eventList = eventList;
        this.context = context;
        globalClass = (GlobalClass)context.getApplicationContext();
    }

    @NonNull
    @Override
    public PublicationAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PublicationAdapter.ViewHolder viewHolder;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_publisc, parent, false);
        viewHolder = new PublicationAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PublicationAdapter.ViewHolder holder, int position) {
        // If loading "image" fails, Glide shows the sample1 mipmap instead.
        Glide.with(context).load(eventList.get(position).get("image")).
                error(R.mipmap.sample1).into(holder.iv_banner);
        String addon = eventList.get(position).get("start_date");
        String datetime1 = eventList.get(position).get("datetime1");
        // Reformats "datetime1" from "yyyy-MM-dd HH:mm:ss" to "yyyy/MM/dd, HH:mm a". values[0] is
        // the date before the comma, and this row's one is sent as the "addon" extra; a
        // "datetime1" that does not parse sends an empty date.
        values = new String[]{""};
        try {
            SimpleDateFormat inputStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = inputStr.parse(datetime1);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd, HH:mm a", Locale.ENGLISH);
            String datetime = sdf.format(date);
            values = datetime.split(",");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Copied to a local so the click lambda keeps this row's date; the values field is
        // overwritten by every later bind.
        String addon_date = values[0];
        // Any language other than "en" uses "title_cn" and "description_cn"; on API 24 and up the
        // compact HTML mode is passed.
        if(globalClass.getAppLanguage().equals("en")) {
            holder.title.setText(eventList.get(position).get("title"));
            String desc = eventList.get(position).get("description");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.description.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.description.setText(Html.fromHtml(desc));
            }
        } else {
            holder.title.setText(eventList.get(position).get("title_cn"));
            String desc = eventList.get(position).get("description_cn");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.description.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.description.setText(Html.fromHtml(desc));
            }
        }
        holder.itemView.setOnClickListener(view -> {
            // The lambda reads the row through the position captured at bind time, when the tap
            // happens. Only the "file" value decides whether the row opens, in either language,
            // and a null or empty value shows the toast instead.
            if(eventList.get(position).get("file")!=null && !eventList.get(position).get("file").equals("")) {
                Intent intent = new Intent(context, PublicationDetails.class);
                // The like flag, like count and share count are sent as the map's strings, not as
                // numbers.
                intent.putExtra("news_id", eventList.get(position).get("id"));
                intent.putExtra("addon", addon_date);
                intent.putExtra("is_like", eventList.get(position).get("is_liked"));
                intent.putExtra("like", eventList.get(position).get("total_likes"));
                intent.putExtra("share", eventList.get(position).get("total_share"));
                // "file1" is sent in both languages, while the "file" extra carries "file_cn" when
                // the language is not "en".
                intent.putExtra("file1", eventList.get(position).get("file1"));
                if(globalClass.getAppLanguage().equals("en")){
                    intent.putExtra("title", eventList.get(position).get("title"));
                    intent.putExtra("desc", eventList.get(position).get("description"));
                    intent.putExtra("file", eventList.get(position).get("file"));
                }else {
                    intent.putExtra("title", eventList.get(position).get("title_cn"));
                    intent.putExtra("desc", eventList.get(position).get("description_cn"));
                    intent.putExtra("file", eventList.get(position).get("file_cn"));
                }
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "File link not exist",Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per map in eventList.
        return eventList.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_banner ;
        TextView title;
        TextView description;
        LinearLayout rl_main;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_banner = itemView.findViewById(R.id.iv_banner);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            rl_main = itemView.findViewById(R.id.rl_main);
        }
    }
}
