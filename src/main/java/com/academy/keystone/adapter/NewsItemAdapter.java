/*
 * Shows a list of NewsItem models as news cards, with a null entry standing for a loading row.
 * getItemViewType maps null entries to the loading type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder sends card holders to populateNewsItem. Each card shows the title
 * and HTML description in the app language, the share, like and comment counts, a like icon chosen
 * by is_liked, and an image loaded with Glide. Like taps go to the ViewClickListener; the card and
 * its comment icon both open NewsDetails.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.NewsDetails;
import com.academy.keystone.model.NewsItem;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.Preferences;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NewsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<NewsItem> newsItemArrayList;
    int strlike;
    GlobalClass globalClass;
    private ViewClickListener mViewClickListener;
    /**
     * The two view types that getItemViewType returns and onCreateViewHolder checks.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    Preferences preference;

    /**
     * onLike gets the tapped item's id; the adapter changes neither the like icon nor the count
     * itself, so the listener has to update the model and redraw.
     */
    public interface ViewClickListener {
        void onLike(String id);

    }

    public NewsItemAdapter(Context context, ArrayList<NewsItem> newsItemArrayList, ViewClickListener mViewClickListener) {
        this.context = context;
        this.newsItemArrayList = newsItemArrayList;
        this.mViewClickListener = mViewClickListener;
        globalClass = (GlobalClass) context.getApplicationContext();
        preference = new Preferences(this.context.getApplicationContext());
        preference.loadPrefrence();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        // Any view type other than VIEW_TYPE_ITEM gets the loading layout.
        if (viewType == VIEW_TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_news, parent, false);
            MyViewHolder myViewHolder = new NewsItemAdapter.MyViewHolder(v);
            return myViewHolder;
        }
        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_loading, parent, false);
        LoadingViewHolder loadingViewHolder = new NewsItemAdapter.LoadingViewHolder(v);
        return loadingViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class, so binding follows the view type chosen in
        // onCreateViewHolder.
        if (holder instanceof MyViewHolder){
            populateNewsItem((MyViewHolder)holder,position);
        }else if (holder instanceof LoadingViewHolder){
            showLoadingView((LoadingViewHolder)holder,position);
        }
    }

    /**
     * Only reached for non-null entries, since null entries get a loading holder.
     */
    private void populateNewsItem(@NonNull MyViewHolder holder, int position) {
        NewsItem model = newsItemArrayList.get(position);
        // Any language other than "en" uses the "_cn" title and description; on API 24 and up the
        // compact HTML mode is passed.
        if (globalClass.getAppLanguage().equals("en")) {
            holder.text.setText(model.getTitle());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.title2.setText(Html.fromHtml(model.getDescription(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.title2.setText(Html.fromHtml(model.getDescription()));
            }
        } else {
            holder.text.setText(model.getTitle_cn());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.title2.setText(Html.fromHtml(model.getDescription_cn(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.title2.setText(Html.fromHtml(model.getDescription_cn()));
            }
        }
        holder.share_text.setText(String.valueOf(model.getTotal_share()));
        holder.txtlike.setText(String.valueOf(model.getTotal_likes()));
        strlike = model.getTotal_share();
        // is_liked 0 shows the outline heart; any other value shows the filled one.
        if (model.getIs_liked() == 0) {
            holder.img_like.setImageResource(R.mipmap.hear_t);
        } else {
            holder.img_like.setImageResource(R.mipmap.love);
        }

        // Converts "yyyy-MM-dd HH:mm:ss" to "yyyy/MM/dd, HH:mm a" and splits it at the comma.
        // values[0] is the date part, and values[1] starts with a space; a datetime that does not
        // parse shows no date.
        values = new String[]{""};
        // "HH" keeps the 24-hour clock while "a" adds the AM/PM marker, so 14:05:00 prints as
        // "14:05 PM". Only ParseException is caught.
        try {
            SimpleDateFormat inputStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = inputStr.parse(model.getDatetime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd, HH:mm a", Locale.ENGLISH);
            String time = sdf.format(date);
            values = time.split(",");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.title5.setText(values[0]);
        holder.txt_comment.setText(model.getTotal_comments());
        Glide.with(context).load(model.getImage()).into(holder.image);
        // The listener comes from the constructor and is called without a null check.
        holder.img_like.setOnClickListener(view -> mViewClickListener.onLike(model.getId()));
        // A card tap sends only "news_id"; the comment icon below also sends the link, plus the
        // title and description in the current language.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, NewsDetails.class);
            intent.putExtra("news_id", model.getId());
            context.startActivity(intent);
        });
        holder.img_comment.setOnClickListener(view -> {
            Intent intent = new Intent(context, NewsDetails.class);
            intent.putExtra("news_id", model.getId());
            intent.putExtra("link", model.getLink());
            if (globalClass.getAppLanguage().equals("en")) {
                intent.putExtra("title", model.getTitle());
                intent.putExtra("desc", model.getDescription());
            } else {
                intent.putExtra("title", model.getTitle_cn());
                intent.putExtra("desc", model.getDescription_cn());
            }
            context.startActivity(intent);
        });

    }

    /**
     * Shared by all binds and reset at the start of each one, so it holds only the date parts of
     * the row bound last.
     */
    String[] values;

    @Override
    public int getItemCount() {
        // A null list reports no rows.
        return (newsItemArrayList == null) ? 0 : newsItemArrayList.size();
    }


    public int getItemViewType(int position) {
        // A null entry at the position gives the loading type; every other entry is a news card.
        return (newsItemArrayList.get(position)==null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    private void showLoadingView(NewsItemAdapter.LoadingViewHolder holder, int position) {
        //ProgressBar would be displayed

    }
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = (ProgressBar)itemView.findViewById(R.id.progressBar);
        }


    }
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text, title2, share_text, title5, txtlike, txt_comment;
        ImageView share, img_like, img_comment,image;
        ViewGroup viewGroup;

        /**
         * Field names differ from the view ids: text is title1, image is title, and title5 is
         * title22.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.title1);
            image = itemView.findViewById(R.id.title);
            share = itemView.findViewById(R.id.share);
            img_comment = itemView.findViewById(R.id.img_comment);
            itemView.findViewById(android.R.id.content);
            title2 = itemView.findViewById(R.id.title2);
            title5 = itemView.findViewById(R.id.title22);
            share_text = itemView.findViewById(R.id.share_text);
            txtlike = itemView.findViewById(R.id.txtlike);
            txt_comment = itemView.findViewById(R.id.txt_comment);
            img_like = itemView.findViewById(R.id.img_like);
        }
    }


}
