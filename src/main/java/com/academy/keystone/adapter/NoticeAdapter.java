/*
 * Lists notices from string maps as cards with white text. Notices whose "notice_type" is "Danger"
 * get a maroon background and the rest get another background. Title and HTML description come
 * from the English or "_cn" keys according to the app language. Tapping a card opens NoticeDetails
 * with the id, the raw datetime, and the title and description in that same language.
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.NoticeDetails;
import com.academy.keystone.util.GlobalClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder> {
    ArrayList<HashMap<String, String>> arrayList;
    Context context;
    String[] values;
    GlobalClass globalClass;

    public NoticeAdapter(ArrayList<HashMap<String, String>> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
        globalClass = (GlobalClass) context.getApplicationContext();
    }

    @NonNull
    @Override
    public NoticeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notice_item, parent, false);
        NoticeAdapter.ViewHolder myViewHolder = new NoticeAdapter.ViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull NoticeAdapter.ViewHolder holder, int position) {

        final HashMap<String, String> hashMap = arrayList.get(position);
        try {
            SimpleDateFormat inputStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = inputStr.parse(hashMap.get("addedOn"));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd, HH:mm a", Locale.ENGLISH);
            String time = sdf.format(date);
            values = time.split(",");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Shows the localized published-on label followed by the "datetime" value as received,
        // with no reformatting.
        holder.time.setText(context.getResources().getString(R.string.published_on) + " " + hashMap.get("datetime"));
        // The match ignores case, so "danger" or "DANGER" also get the maroon background, and
        // every other type gets round1. Both branches set a background, so a recycled card never
        // keeps the previous row's background.
        if (hashMap.get("notice_type").equalsIgnoreCase("Danger")) {
            holder.rl_main.setBackgroundResource(R.drawable.round_corner_maroon);
        } else {
            holder.rl_main.setBackgroundResource(R.drawable.round1);
        }
        // All three texts are set to white on every bind, whichever background was chosen.
        holder.time.setTextColor(context.getResources().getColor(R.color.white));
        holder.title.setTextColor(context.getResources().getColor(R.color.white));
        holder.subtitle.setTextColor(context.getResources().getColor(R.color.white));

        // Any language other than "en" uses the "_cn" keys; the compact HTML mode is passed on API
        // 24 and above.
        if (globalClass.getAppLanguage().equals("en")) {
            holder.title.setText(hashMap.get("title"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.subtitle.setText(Html.fromHtml(hashMap.get("description"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.subtitle.setText(Html.fromHtml(hashMap.get("description")));
            }
        } else {
            holder.title.setText(hashMap.get("title_cn"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.subtitle.setText(Html.fromHtml(hashMap.get("description_cn"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.subtitle.setText(Html.fromHtml(hashMap.get("description_cn")));
            }
        }
        // The notice id goes under the "news_id" extra key, the same key NewsItemAdapter uses when
        // it opens NewsDetails.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, NoticeDetails.class);
            intent.putExtra("news_id", hashMap.get("id"));
            intent.putExtra("datetime", hashMap.get("datetime"));
            if (globalClass.getAppLanguage().equals("en")) {
                intent.putExtra("title", hashMap.get("title"));
                intent.putExtra("desc", hashMap.get("description"));
            } else {
                intent.putExtra("title", hashMap.get("title_cn"));
                intent.putExtra("desc", hashMap.get("description_cn"));
            }
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // One card per map, with no loading or header rows.
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title, subtitle, time;
        RelativeLayout rl_main, rl_main1;


        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            // The subtitle is the view with id title1.
            subtitle = (TextView) view.findViewById(R.id.title1);
            time = (TextView) view.findViewById(R.id.time);
            rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
            rl_main1 = (RelativeLayout) view.findViewById(R.id.rl_main1);
        }
    }
}
