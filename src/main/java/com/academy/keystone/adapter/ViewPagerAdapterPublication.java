package com.academy.keystone.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.academy.keystone.fragment.PublicationSingleFragment;
import com.academy.keystone.model.NewsModel;
import com.academy.keystone.util.GlobalClass;

import java.util.ArrayList;

/**
 * Gives a ViewPager one PublicationSingleFragment per NewsModel, titled with getName when the app
 * language is "en" and with getName_cn otherwise.
 */
public class ViewPagerAdapterPublication extends FragmentStatePagerAdapter {

    private ArrayList<NewsModel> newsArrayList;
    private GlobalClass globalClass;

    public ViewPagerAdapterPublication(Context context, FragmentManager fm, ArrayList<NewsModel> newsArrayList) {
        super(fm);
        this.newsArrayList = newsArrayList;
        // The application object must be a GlobalClass, or this cast throws ClassCastException.
        globalClass = (GlobalClass) context.getApplicationContext();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        NewsModel newsModel = newsArrayList.get(position);
        if (globalClass.getAppLanguage().equals("en")) {
            return newsModel.getName();
        } else {
            return newsModel.getName_cn();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment receives the whole NewsModel for its position.
        return PublicationSingleFragment.newInstance(newsArrayList.get(position));
    }

    @Override
    public int getCount() {
        // The list must be non-null, since its size is read directly.
        return newsArrayList.size();
    }
}
