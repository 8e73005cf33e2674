/*
 * Supplies ViewPager pages for a list of Banner objects, each showing the banner image through
 * Picasso and its English or Chinese name according to GlobalClass's app language. instantiateItem
 * builds and adds the page view and returns it as the page key. isViewFromObject matches pages by
 * identity, and destroyItem removes the view again. Tapping a page routes by source_type: Article,
 * News and Publications start an activity with the source id as news_id, and Event swaps in an
 * EventsDetails fragment. Each route marks its origin with "from" set to "banner".
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.academy.keystone.R;
import com.academy.keystone.activity.ArticleUpdateDetails;
import com.academy.keystone.activity.NewsDetails;
import com.academy.keystone.activity.PublicationDetails;
import com.academy.keystone.fragment.EventsDetails;
import com.academy.keystone.model.Banner;
import com.academy.keystone.util.GlobalClass;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BannerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Banner> images;
    private LayoutInflater layoutInflater;
    private GlobalClass globalClass;

    public BannerAdapter(Context context, ArrayList<Banner> images) {
        this.context = context;
        this.images = images;
        layoutInflater = LayoutInflater.from(context);
        globalClass = (GlobalClass)context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added to the container explicitly before
        // returning.
        View view = layoutInflater.inflate(R.layout.banner_item, container, false);
        Banner image = images.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        TextView title = (TextView) view.findViewById(R.id.txt);
        Picasso.get().load(image.getImage()).into(imageView);

       // Any language other than "en" shows the name_cn value.
       if(globalClass.getAppLanguage().equals("en")){
           title.setText(image.getName());
       }
       else{
           title.setText(image.getName_cn());
       }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The string compare is case-sensitive, and a source_type matching no branch
                // leaves the tap with no effect.
                if(image.getSource_type().equals("Article")){
                    Intent intent=new Intent(context, ArticleUpdateDetails.class);
                    intent.putExtra("news_id",image.getSource_id());
                    intent.putExtra("subtitle",context.getResources().getString(R.string.article_details));
                    intent.putExtra("from","banner");

                    context.startActivity(intent);
                }
                else if(image.getSource_type().equals("Event")){
                    // The fragment receives the source id as event_id in its arguments rather than
                    // as news_id.
                    Bundle bundle = new Bundle();
                    bundle.putString("event_id", image.getSource_id());
                    bundle.putString("from", "banner");

                    // The context must be an AppCompatActivity whose layout holds
                    // fragment_container, or the cast throws; adding to the back stack lets Back
                    // return to the pager.
                    Fragment newFragment = new EventsDetails();
                    newFragment.setArguments(bundle);
                    ((AppCompatActivity) context).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, newFragment)
                            .addToBackStack(null)
                            .commit();
                }
                else if(image.getSource_type().equals("News")){
                    Intent intent=new Intent(context, NewsDetails.class);
                    intent.putExtra("news_id",image.getSource_id());
                    intent.putExtra("from", "banner");

                    context.startActivity(intent);
                }
                else if(image.getSource_type().equals("On-the-Air")){

                }
                else if(image.getSource_type().equals("Publications")){
                    Intent intent=new Intent(context, PublicationDetails.class);
                    intent.putExtra("news_id",image.getSource_id());
                    intent.putExtra("from", "banner");

                    context.startActivity(intent);
                }
            }
        });
        // A PagerAdapter must add its page to the container itself; returning the view alone would
        // leave the page blank.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
