package com.academy.keystone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.academy.keystone.R;
import com.academy.keystone.model.SliderUtils;
import com.academy.keystone.util.CustomVolleyRequest;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

/**
 * Builds the pages of a banner slider. Each page inflates banner_item, loads its SliderUtils image
 * URL through the Volley ImageLoader from CustomVolleyRequest, and shows the entry's name.
 * instantiateItem adds the page view to the ViewPager and also returns it as the page key, so
 * isViewFromObject can match the two by identity and destroyItem can remove that same view.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<SliderUtils> sliderImg;
    private ImageLoader imageLoader;

    /**
     * The List is raw, so its elements must be SliderUtils, or the sliderImg.get(position)
     * assignment in instantiateItem throws ClassCastException.
     */
    public ViewPagerAdapter(List sliderImg, Context context) {
        this.sliderImg = sliderImg;
        this.context = context;
    }

    @Override
    public int getCount() {
        return sliderImg.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The page is inflated with no parent, so the root's XML layout params are not applied;
        // addView attaches it below.
        View view = layoutInflater.inflate(R.layout.banner_item, null);
        final SliderUtils utils = sliderImg.get(position);

        ImageView imageView = view.findViewById(R.id.imageView);
        TextView textView = view.findViewById(R.id.txt);
        imageLoader = CustomVolleyRequest.getInstance(context).getImageLoader();
        // The load drawable shows while the image loads and ic_dialog_alert shows if the load
        // fails.
        imageLoader.get(utils.getSliderImageUrl(), ImageLoader.getImageListener(imageView, R.mipmap.load, android.R.drawable.ic_dialog_alert));
        textView.setText(sliderImg.get(position).getName());
        view.setOnClickListener(view1 -> {

            // Position 0 and position 1 get their own messages, and every later position shows
            // "Slide 3 Clicked".
            if (position == 0){
                Toast.makeText(context, "Slide 1 Clicked", Toast.LENGTH_SHORT).show();
            } else if (position == 1) {
                Toast.makeText(context, "Slide 2 Clicked", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Slide 3 Clicked", Toast.LENGTH_SHORT).show();
            }
        });

        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewPager = (ViewPager) container;
        View view = (View) object;
        // object is the view that instantiateItem returned, so this removes exactly the page it
        // added.
        viewPager.removeView(view);
    }
}
