/*
 * Shows a list of event items in a RecyclerView, where a null entry becomes a loading row and
 * every other entry becomes an event card. Binding a card formats its date and start time, picks
 * English or _cn text from the app language, and sets the share, like and comment counts. It also
 * marks the card as past when today is later than its shown date. Taps on the heart and share
 * icons go to the ViewClickListener with the event id. A tap on the card opens the event detail
 * fragment with the date and time worked out in that same binding.
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.fragment.EventsDetailsHome;
import com.academy.keystone.model.NewsItem;
import com.academy.keystone.util.Commons;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.Preferences;
import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class EventItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    String TAG = "EventItemAdapter";
    private final Context context;
    private final ArrayList<NewsItem> newsItemArrayList;
    private final ViewClickListener mViewClickListener;
    GlobalClass globalClass;
    Preferences preference;
    /**
     * outputDate and time24 are shared by all rows. Each binding overwrites them, so a listener
     * that needs one item's values must copy them first.
     */
    String outputDate = "";
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    int intLike, string_like, strlike;
    String time24 = "";

    public EventItemAdapter(Context context, ArrayList<NewsItem> newsItemArrayList, ViewClickListener mViewClickListener) {
        this.context = context;
        this.newsItemArrayList = newsItemArrayList;
        this.mViewClickListener = mViewClickListener;
        // The application object must be a GlobalClass or this cast throws. It supplies the app
        // language used to pick title and location text.
        globalClass = (GlobalClass) context.getApplicationContext();
        preference = new Preferences(context.getApplicationContext());
        // Loaded once here so that getAppLocale is ready for every date and time format built
        // while binding.
        preference.loadPrefrence();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // viewType comes from getItemViewType: 0 gives an event card, and any other value gives
        // the loading row.
        if (viewType == VIEW_TYPE_ITEM) {
            View eventLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_event, viewGroup, false);
            return new MyViewHolder(eventLayout);
        } else {
            View eventLoading = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            return new LoadingViewHolder(eventLoading);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            populateNewsItem((MyViewHolder) holder, position);
        } else if (holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    private void populateNewsItem(MyViewHolder holder, int position) {
        NewsItem newsItem = newsItemArrayList.get(position);

        // The server sends dates as yyyy-MM-dd (serverFormat) and they are shown as yyyy/MM/dd
        // (displayFormat). Only the separator changes.
        DateFormat displayFormat = new SimpleDateFormat("yyyy/MM/dd", preference.getAppLocale());
        DateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", preference.getAppLocale());

        Glide.with(context)
                .load(newsItem.getImage())
                .into(holder.img_poster);

        try {
            // Parse into a Date object
            if (newsItem.getEvent_type().equals("0")) {
                // A date is shown only for event type "0". The all-zero server date means none is
                // set, so the date stays blank.
                if (newsItem.getStart_date().equals("0000-00-00")) {
                    outputDate = "";
                    holder.txt_date.setText("");
                } else {
                    // For example, a server date written with dashes comes out as the same year,
                    // month and day joined by slashes.
                    Date date = serverFormat.parse(newsItem.getStart_date());
                    outputDate = displayFormat.format(date);
                    holder.txt_date.setText(outputDate);
                }
            } else {
                outputDate = "";
                holder.txt_date.setText(outputDate);
            }

        } catch (ParseException px) {
            px.printStackTrace();
        }

        // Any language other than "en" uses the _cn title and location.
        if (globalClass.getAppLanguage().equals("en")) {
            holder.tv_title.setText(newsItem.getTitle());
            holder.tv_location.setText(newsItem.getLocation());

        } else {
            holder.tv_title.setText(newsItem.getTitle_cn());
            holder.tv_location.setText(newsItem.getLocation_cn());
        }

        holder.tv_share.setText(String.valueOf(newsItem.getTotal_share()));
        holder.tv_likes.setText(String.valueOf(newsItem.getTotal_likes()));
        strlike = newsItem.getTotal_share();
        string_like = newsItem.getTotal_likes();
        intLike = strlike + 1;

        // Only an is_liked of exactly 1 shows the R.mipmap.love icon; any other value shows
        // hear_t.
        if (newsItem.getIs_liked() == 1) {

            holder.img_like.setImageResource(R.mipmap.love);
        } else {
            holder.img_like.setImageResource(R.mipmap.hear_t);
        }

        SimpleDateFormat input_time = new SimpleDateFormat("HH:mm:ss", preference.getAppLocale());
        SimpleDateFormat output_time = new SimpleDateFormat("HH:mm", preference.getAppLocale());


        try {
            // Parse into a Date object
            if (newsItem.getStart_time().equals("00:00:00")) {
                time24 = "";
                holder.tv_time.setText("");
                holder.img_time.setVisibility(View.GONE);
            } else {
                Date date = input_time.parse(newsItem.getStart_time());
                time24 = output_time.format(Objects.requireNonNull(date));
                holder.tv_time.setText(time24);
                holder.img_time.setVisibility(View.VISIBLE);

            }

        } catch (ParseException px) {
            // An unparseable time is handled like no time: blank text and a hidden icon.
            px.printStackTrace();
            time24 = "";
            holder.tv_time.setText("");
            holder.img_time.setVisibility(View.GONE);
        }

        // This step reads the date text set above, so it must stay after the date block. A blank
        // date fails to parse, and the catch hides the past-event label.
        try {
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy/MM/dd", preference.getAppLocale());
            // Commons.getCurrentDate must return a yyyy/MM/dd string, or the parse throws and the
            // label stays hidden.
            Date date1 = myFormat.parse(Commons.getCurrentDate());
            Date date2 = myFormat.parse(holder.txt_date.getText().toString());
            // If today is later than the event date, the label is shown. The same day or a later
            // event date hides it, so a recycled view does not keep the label from another item.
            if (date1.compareTo(date2) > 0) {
                System.out.println("Date 1 occurs after Date 2");
                holder.txt_past_event.setVisibility(View.VISIBLE);
            } else if (date1.compareTo(date2) < 0) {
                System.out.println("Date 1 occurs before Date 2");
                holder.txt_past_event.setVisibility(View.GONE);
            } else if (date1.compareTo(date2) == 0) {
                System.out.println("Both are same dates");
                holder.txt_past_event.setVisibility(View.GONE);
            }

        } catch (
                ParseException pxx) {
            pxx.printStackTrace();
            holder.txt_past_event.setVisibility(View.GONE);
        }
        holder.tv_comments.setText(newsItem.getTotal_comments());

        // The listeners receive only the id; changing the counts or the like icon is left to the
        // listener's owner.
        holder.img_like.setOnClickListener(view -> mViewClickListener.onLike(newsItem.getId()));
        holder.img_share.setOnClickListener(view -> mViewClickListener.onShare(newsItem.getId()));

        // Keep this item's values; the fields are overwritten by later bindings
        String eventDate = outputDate;
        String eventTime = time24;

        // The context must be an AppCompatActivity for this cast. The detail fragment replaces the
        // contents of fragment_container and goes on the back stack, so Back returns to this list.
        holder.itemView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("event_id", newsItem.getId());
            bundle.putString("date", eventDate);
            bundle.putString("time", eventTime);
            bundle.putInt("is_like", newsItem.getIs_liked());
            bundle.putString("link", newsItem.getLink());

            Fragment fragment = new EventsDetailsHome();
            fragment.setArguments(bundle);

            ((AppCompatActivity) (context)).getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();

        });


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return newsItemArrayList == null ? 0 : newsItemArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is how the list asks for a loading row in place of an event.
        return newsItemArrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Looks up every view of item_event once, so binding does not search the layout again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title, tv_location, tv_time, txt_date, tv_share, tv_likes, tv_comments, txt_past_event;
        ImageView img_share, img_like, img_poster, img_time;

        public MyViewHolder(View itemView) {
            super(itemView);

            txt_date = itemView.findViewById(R.id.txt_date);
            img_poster = itemView.findViewById(R.id.img_poster);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            img_time = itemView.findViewById(R.id.img_time);
            tv_location = itemView.findViewById(R.id.tv_location);
            tv_likes = itemView.findViewById(R.id.tv_likes);
            tv_share = itemView.findViewById(R.id.tv_share);
            img_like = itemView.findViewById(R.id.img_like);
            tv_comments = itemView.findViewById(R.id.tv_comments);
            img_share = itemView.findViewById(R.id.img_share);
            txt_past_event = itemView.findViewById(R.id.txt_past_event);

        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    /**
     * The loading row needs no binding; its inflated layout is shown unchanged.
     */
    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
        //ProgressBar would be displayed

    }

    /**
     * Callbacks take the event id. onLike fires from the heart, onShare from the share icon.
     */
    public interface ViewClickListener {
        void onLike(String id);

        void onShare(String id);
    }
}
