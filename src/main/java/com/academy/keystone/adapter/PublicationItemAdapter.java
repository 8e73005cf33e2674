/*
 * Turns a list of NewsItem entries into a RecyclerView in which a null entry becomes a loading row
 * and any other entry becomes a publication card. The card's title and HTML description come from
 * the English fields or the _cn fields, chosen by the app language held in GlobalClass. It also
 * shows the share, like and comment counts, a like icon picked from is_liked, the date part of the
 * item's datetime and an image loaded by Glide. A tap on the like icon goes to the
 * ViewClickListener with the item id. A tap on the card opens PublicationDetails with the item's
 * fields as extras, or shows a toast when the item has no file.
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.PublicationDetails;
import com.academy.keystone.model.NewsItem;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.Preferences;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PublicationItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns VIEW_TYPE_LOADING for a null list entry, and onCreateViewHolder
     * inflates the loading layout for every type other than VIEW_TYPE_ITEM.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private ViewClickListener mViewClickListener;
    private Context context;
    private ArrayList<NewsItem> newsItemArrayList;
    Preferences preference;
    GlobalClass globalClass;
    /**
     * Set by each populateItem call to that item's total share count, so it holds the value from
     * the most recently bound card.
     */
    int strlike;
    /**
     * Shared by all bindings; each populateItem call replaces it with the split date of the item
     * it binds.
     */
    String[] values;

    /**
     * onLike receives the id of the item whose like icon was tapped.
     */
    public interface ViewClickListener {
        public void onLike(String id);
    }


    public PublicationItemAdapter(Context context, ArrayList<NewsItem> newsItemArrayList, ViewClickListener mViewClickListener) {
        this.context = context;
        this.newsItemArrayList = newsItemArrayList;
        this.mViewClickListener = mViewClickListener;

        // The application object must be a GlobalClass, or this cast throws ClassCastException; it
        // supplies the language that every bind reads.
        globalClass = (GlobalClass) context.getApplicationContext();

        preference = new Preferences(context.getApplicationContext());
        preference.loadPrefrence();

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_ITEM gets the loading row.
        if(viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.publication_item, parent, false);
            return new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof MyViewHolder) {
            populateItem((MyViewHolder) holder, position);
        } else if (holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }

    }

    private void populateItem(MyViewHolder holder, int position) {
        // getItemViewType saw this same index, so an entry that reaches here is non-null.
        final NewsItem newsItem = newsItemArrayList.get(position);

        // Every language other than "en" takes the _cn fields; a null language would throw
        // NullPointerException on equals.
        if (globalClass.getAppLanguage().equals("en")) {
            holder.text.setText(newsItem.getTitle());

            // From API 24 the flagged fromHtml overload is used, because the one-argument form is
            // deprecated there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.title2.setText(Html.fromHtml(newsItem.getDescription(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.title2.setText(Html.fromHtml(newsItem.getDescription()));
            }
        } else {
            holder.text.setText(newsItem.getTitle_cn());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.title2.setText(Html.fromHtml(newsItem.getDescription_cn(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.title2.setText(Html.fromHtml(newsItem.getDescription_cn()));
            }
        }

        // The counts are turned into strings because setText(int) would read an int as a string
        // resource id.
        holder.share_text.setText(Integer.toString(newsItem.getTotal_share()));
        holder.txtlike.setText(Integer.toString(newsItem.getTotal_likes()));
        strlike = newsItem.getTotal_share();

        // An is_liked of 0 shows hear_t and any other value shows love.
        if (newsItem.getIs_liked() == 0) {
            holder.img_like.setImageResource(R.mipmap.hear_t);
        } else {
            holder.img_like.setImageResource(R.mipmap.love);
        }


        // The server datetime is reformatted and split on the comma, so values[0] holds only the
        // "yyyy/MM/dd" date part; a datetime that does not parse shows no date. In the time half,
        // HH stays 24-hour while a adds the marker, so 14:07 becomes "14:07 PM".
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        // Resetting this for each binding keeps an earlier item's date from showing when this
        // item's parse fails.
        values = new String[]{""};

        try {
            date = sdf1.parse(newsItem.getDatetime());

            // The ", " in this pattern is where the split happens, so values gets two parts and
            // values[1] begins with a space.
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd, HH:mm a");

            String input = sdf2.format(date);

            values = input.split(",");


        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.title5.setText(values[0]);

        Log.d("ContentValues", "onResponse: " + values[0]);

        Log.d("ContentValues", "onResponse: " + newsItem.getLink());
        holder.txt_comment.setText(newsItem.getTotal_comments());

        Log.d("Tagg", "iamge = " + newsItem.getImage());

        // Glide loads the image asynchronously into holder.image and shows avatar if the load
        // fails.
        Glide.with(context).load(newsItem.getImage()).error(R.mipmap.avatar).into(holder.image);

        // The lambda captures this binding's newsItem, so the id it reports belongs to the item
        // shown at bind time.
        holder.img_like.setOnClickListener(view -> mViewClickListener.onLike(newsItem.getId()));

        // Keep this item's date for the click, the field is overwritten by later bindings
        final String[] finalValues = values;
        // Only a null or empty file blocks the screen from opening. Both file extras are sent:
        // "file1" holds getFile and "file" holds getPublication_file_url.
        holder.itemView.setOnClickListener(view -> {
            if (newsItem.getFile() == null || newsItem.getFile().equals("")) {
                Toast.makeText(context, "File link not exist", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(context, PublicationDetails.class);

                intent.putExtra("news_id", newsItem.getId());
                intent.putExtra("addon", finalValues[0]);
                intent.putExtra("is_like", newsItem.getIs_liked());
                intent.putExtra("link", newsItem.getLink());
                intent.putExtra("like", newsItem.getTotal_likes());
                intent.putExtra("share", newsItem.getTotal_share());
                intent.putExtra("file1", newsItem.getFile());

                intent.putExtra("comment", newsItem.getTotal_comments());

                intent.putExtra("file", newsItem.getPublication_file_url());

                // The title and desc extras use the same language choice as the card text.
                if (globalClass.getAppLanguage().equals("en")) {
                    intent.putExtra("title", newsItem.getTitle());
                    intent.putExtra("desc", newsItem.getDescription());
                } else {
                    intent.putExtra("title", newsItem.getTitle_cn());
                    intent.putExtra("desc", newsItem.getDescription_cn());
                }
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        if (newsItemArrayList == null)
            return 0;
        return newsItemArrayList.size();
    }


    @Override
    public int getItemViewType(int position) {
        if (newsItemArrayList.get(position) == null)
            return VIEW_TYPE_LOADING;
        else
            return VIEW_TYPE_ITEM;
    }

    /**
     * Holds the progress bar from item_loading; because showLoadingView changes nothing, the
     * layout's own state is what shows.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Looks up the card's views once for each inflated view; note that title5 is bound to
     * R.id.title22.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text, title2,
                title5;
        ImageView image, share;
        ImageView img_comment, img_like;
        TextView txtlike, share_text, txt_comment;


        public MyViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.title1);
            image = (ImageView) view.findViewById(R.id.title);
            share = (ImageView) view.findViewById(R.id.share);
            img_comment = (ImageView) view.findViewById(R.id.img_comment);

            view.findViewById(android.R.id.content);
            title2 = (TextView) view.findViewById(R.id.title2);
            title5 = (TextView) view.findViewById(R.id.title22);
            share_text = view.findViewById(R.id.share_text);

            txtlike = (TextView) view.findViewById(R.id.txtlike);
            txt_comment = (TextView) view.findViewById(R.id.txt_comment);
            img_like = (ImageView) view.findViewById(R.id.img_like);


        }
    }

    /**
     * Loading rows need no per-position binding.
     */
    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
        //ProgressBar would be displayed
    }
}
