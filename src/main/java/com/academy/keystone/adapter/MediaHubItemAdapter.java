/*
 * Binds NewsItem objects to media hub rows, and a null list entry is drawn as a loading row.
 * populateItem turns the added-on timestamp into a date-only label and picks the English or
 * Chinese title from the app language. It also rebuilds a row of hashtag chips from the
 * comma-separated tags and shows the like count and like state. Like taps pass the item id to
 * ViewClickListener. Row taps open FileImageActivity with the id and the localized title.
 */
package com.academy.keystone.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.FileImageActivity;
import com.academy.keystone.model.NewsItem;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.Preferences;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MediaHubItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    GlobalClass globalClass;
    Preferences preference;
    private ArrayList<NewsItem> newsItemArrayList;
    private MediaHubItemAdapter.ViewClickListener mViewClickListener;
    /**
     * Holds the comma-split pieces of the last formatted date. populateItem resets it on every
     * bind and reads only index 0.
     */
    String[] values;

    public MediaHubItemAdapter(Context context, ArrayList<NewsItem> newsItemArrayList, MediaHubItemAdapter.ViewClickListener mViewClickListener) {
        this.context = context;
        this.newsItemArrayList = newsItemArrayList;
        this.mViewClickListener = mViewClickListener;
        // The application object must be a GlobalClass, or this cast throws ClassCastException.
        globalClass = (GlobalClass) context.getApplicationContext();
        preference = new Preferences(context.getApplicationContext());
        preference.loadPrefrence();
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text, posted_on, txtlike;
        ImageView image, img_like;
        View viewGroup;
        LinearLayout ll_main;

        @SuppressLint("CutPasteId")
        public MyViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.txt_one);
            posted_on = (TextView) itemView.findViewById(R.id.txt_two);
            image = (ImageView) itemView.findViewById(R.id.img_top);
            img_like = (ImageView) itemView.findViewById(R.id.img_like);
            txtlike = (TextView) itemView.findViewById(R.id.txtlike);
            viewGroup = itemView.findViewById(android.R.id.content);
            ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        //based on our viewType, we choose between normal item or loading item
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.on_the_air_single, parent, false);
            vh = new MediaHubItemAdapter.MyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            vh = new MediaHubItemAdapter.LoadingViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, so loading rows never reach populateItem.
        if (holder instanceof MediaHubItemAdapter.MyViewHolder) {
            populateItem((MediaHubItemAdapter.MyViewHolder) holder, position);
        } else if (holder instanceof MediaHubItemAdapter.LoadingViewHolder) {
            showLoadingView((MediaHubItemAdapter.LoadingViewHolder) holder, position);
        }
    }

    private void populateItem(MyViewHolder holder, int position) {
        final NewsItem item = newsItemArrayList.get(position);
        String tags = newsItemArrayList.get(position).getTags();
        // Locale.ENGLISH keeps parsing and the "a" marker independent of the device locale.
        // getAddedOn must match yyyy-MM-dd HH:mm:ss; otherwise the row shows no date.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Starts as one empty string so values[0] still exists when parsing fails; the label then
        // shows posted_at followed by a space and nothing else.
        values = new String[]{""};
        try {
            Date date = inputFormat.parse(item.getAddedOn());
            // The comma in this pattern separates the date from the time, so splitting on it
            // leaves yyyy/MM/dd in values[0]. For example, an input time of 14:05:00 would become
            // " 14:05 PM" in values[1].
            @SuppressLint("SimpleDateFormat") SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy/MM/dd, HH:mm a", Locale.ENGLISH);
            String strDate = outputFormat.format(date);
            values = strDate.split(",");
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // Any language other than en shows getTitle_cn.
        if (globalClass.getAppLanguage().equals("en")) {
            holder.text.setText(item.getTitle());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            }
        } else {
            holder.text.setText(item.getTitle_cn());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            }
        }
        // Only the date part, values[0], follows the posted_at string resource.
        holder.posted_on.setText(context.getResources().getString(R.string.posted_at) + " " + values[0]);

        // Removes chips left over from the item this recycled holder showed before; without this,
        // tags from earlier rows would pile up.
        holder.ll_main.removeAllViews();
        // Splitting on commas gives one chip per piece: "a,b" makes #a and #b, and an empty string
        // still makes one chip showing only #.
        int size = tags.split(",").length;
        for (int i = 0; i < size; i++) {
            TextView et = new TextView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins and setPadding take raw pixels, while setTextSize(12) is in scaled
            // pixels, so the chip spacing does not scale with screen density.
            lp.setMargins(1, 0, 20, 0);
            et.setLayoutParams(lp);
            // Index i is always in range, because size came from the same split of the same
            // string.
            et.setText("#" + tags.split(",")[i]);
            et.setTextSize(12);
            et.setBackgroundResource(R.drawable.academics_curve);
            et.setPadding(20, 10, 20, 10);
            holder.ll_main.addView(et);
        }

        // getTotal_likes returns an int, so it is converted to text first; setText with a bare int
        // would be read as a string resource id.
        holder.txtlike.setText(Integer.toString(item.getTotal_likes()));
        // A like state of 0 shows the empty heart; any other value shows the filled one.
        holder.img_like.setImageResource(item.getIs_liked() == 0 ? R.mipmap.hear_t : R.mipmap.love);
        holder.img_like.setOnClickListener(view -> mViewClickListener.onLike(item.getId()));

        // The load mipmap replaces the image when Glide fails to load it.
        Glide.with(context).load(item.getImage()).error(R.mipmap.load).into(holder.image);

        // The title extra is chosen by the same language check as the row text.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, FileImageActivity.class);
            intent.putExtra("id", item.getId());
            if (globalClass.getAppLanguage().equals("en")) {
                intent.putExtra("title", item.getTitle());
            } else {
                intent.putExtra("title", item.getTitle_cn());
            }
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        return newsItemArrayList == null ? 0 : newsItemArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes the loading row and any NewsItem becomes a content row.
        return (newsItemArrayList.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Binds nothing; the loading layout is shown as inflated.
     */
    private void showLoadingView(LoadingViewHolder holder, int position) {
    }

    //Click callback interface
    public interface ViewClickListener {
        /**
         * Called with the tapped item's getId value.
         */
        void onLike(String id);
    }
}
