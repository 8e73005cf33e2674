package com.academy.keystone.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.academy.keystone.fragment.EventOneFragment;
import com.academy.keystone.model.NewsModel;
import com.academy.keystone.util.GlobalClass;

import java.util.ArrayList;

/**
 * Gives a ViewPager one EventOneFragment per NewsModel, each page titled with the model's name in
 * the app language. getItemPosition always returns POSITION_NONE, so on notifyDataSetChanged every
 * existing page counts as removed and its fragment is rebuilt from the current list.
 */
public class ViewPagerAdapterEvent extends FragmentStatePagerAdapter {
    private Context context;
    private ArrayList<NewsModel> newsArrayList;
    GlobalClass globalClass;


    public ViewPagerAdapterEvent(Context context, FragmentManager fm, ArrayList<NewsModel> newsArrayList) {
        super(fm);
        this.context = context;
        this.newsArrayList = newsArrayList;
        // The application object must be a GlobalClass, or this cast throws ClassCastException.
        globalClass = (GlobalClass) this.context.getApplicationContext();
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment receives the whole NewsModel for its position.
        return EventOneFragment.newInstance(newsArrayList.get(position));
    }

    @Override
    public int getCount() {
        return newsArrayList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        NewsModel newsModel = newsArrayList.get(position);
        // Every language other than "en" takes getName_cn.
        if (globalClass.getAppLanguage().equals("en")) {
            return newsModel.getName();
        } else {
            return newsModel.getName_cn();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
