/*
 * Renders article rows from maps of strings, picking the English or Chinese title and description
 * from the app language held in GlobalClass. Each bind loads the "image" URL with Glide and shows
 * the raw "datetime" text as the date. It shows the description as HTML beside a quote image, or
 * hides both when the description is empty. The "datetime1" value is also parsed and reformatted
 * into the shared values field on each bind, and a tap opens ArticleUpdateDetails with the row's
 * "id" as news_id.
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

import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.ArticleUpdateDetails;
import com.academy.keystone.util.GlobalClass;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder> {
    ArrayList<HashMap<String, String>> articleList;
    Context context;
    /**
     * Holds the split date of the most recently bound row only, since every bind overwrites it.
     */
    String[] values;
    GlobalClass globalClass;

    public ArticleAdapter(ArrayList<HashMap<String, String>> articleList, Context context) {
        this.articleList = articleList;
        this.context = context;
        // The cast throws ClassCastException unless the application object is a GlobalClass.
        globalClass = (GlobalClass) context.getApplicationContext();

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_article, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // If the URL fails to load, Glide shows the sample1 mipmap instead.
        Glide.with(context).load(articleList.get(position).get("image")).error(R.mipmap.sample1).into(holder.imageView);

        String input_date=articleList.get(position).get("datetime1");
        String input=articleList.get(position).get("datetime");

        // Locale.ENGLISH keeps parsing and the AM/PM marker independent of the device language.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = null;
        try {
            date = dt.parse(input_date);
            SimpleDateFormat dt1 = new SimpleDateFormat("yyyy/MM/dd, HH:mm a", Locale.ENGLISH);
            // Splitting at the comma gives two parts: the yyyy/MM/dd date, then the time with a
            // leading space in the form " HH:mm a".
            values = dt1.format(date).split(",");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Any language code other than "en" selects the _cn keys.
        if (globalClass.getAppLanguage().equals("en")) {
            holder.title1.setText(articleList.get(position).get("title"));
            // Each map must hold the description key, since calling equals on a missing value
            // throws NullPointerException.
            if(articleList.get(position).get("article_description").equals("")){
                holder.text_quote.setVisibility(View.GONE);
                holder.quote_image.setVisibility(View.GONE);
            }
            else{
                // Visibility is reset to VISIBLE because a recycled holder may have been hidden
                // for an earlier empty description.
                holder.text_quote.setVisibility(View.VISIBLE);
                holder.quote_image.setVisibility(View.VISIBLE);
                // From API 24 the flag form of Html.fromHtml is used; older versions offer only
                // the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.text_quote.setText(Html.fromHtml(articleList.get(position).get("article_description"),Html.FROM_HTML_MODE_LEGACY));
                } else {
                    holder.text_quote.setText(Html.fromHtml(articleList.get(position).get("article_description")));
                }
            }
        }
        else{
            holder.title1.setText(articleList.get(position).get("title_cn"));
            if(articleList.get(position).get("article_description_cn").equals("")){
                holder.text_quote.setVisibility(View.GONE);
                holder.quote_image.setVisibility(View.GONE);
            }
            else{
                holder.text_quote.setVisibility(View.VISIBLE);
                holder.quote_image.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.text_quote.setText(Html.fromHtml(articleList.get(position).get("article_description_cn"),Html.FROM_HTML_MODE_LEGACY));
                } else {
                    holder.text_quote.setText(Html.fromHtml(articleList.get(position).get("article_description_cn")));
                }
            }
        }

        // The date text is the unparsed "datetime" value, not the reformatted one.
        holder.tv_date.setText(input);

        holder.itemView.setOnClickListener(v -> {
            // The intent is started from the constructor's context and carries the row's id and
            // the localized article_details title.
            Intent intent=new Intent(context, ArticleUpdateDetails.class);
            intent.putExtra("news_id",articleList.get(position).get("id"));
            intent.putExtra("subtitle",context.getResources().getString(R.string.article_details));

            context.startActivity(intent);
        });
    }


    @Override
    public int getItemCount() {
        return articleList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date, title1,text_quote;
        LinearLayout rl_main;
        ImageView imageView,quote_image;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_main = (LinearLayout) itemView.findViewById(R.id.rl_main);
            title1 = (TextView) itemView.findViewById(R.id.title1);
            text_quote = (TextView) itemView.findViewById(R.id.text_quote);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            imageView = (ImageView) itemView.findViewById(R.id.title);
            quote_image = (ImageView) itemView.findViewById(R.id.image1);
        }
    }
}
