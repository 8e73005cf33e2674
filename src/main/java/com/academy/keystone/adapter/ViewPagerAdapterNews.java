package com.academy.keystone.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.academy.keystone.fragment.NewsOneFragment;
import com.academy.keystone.model.NewsModel;
import com.academy.keystone.util.GlobalClass;

import java.util.ArrayList;

/**
 * Gives a ViewPager one NewsOneFragment per NewsModel, titled with getName when the app language
 * is "en" and with getName_cn otherwise.
 */
public class ViewPagerAdapterNews extends FragmentStatePagerAdapter {

    private ArrayList<NewsModel> newsArrayList;
    private Context context;
    private GlobalClass globalClass;

    public ViewPagerAdapterNews(Context context, FragmentManager fm, ArrayList<NewsModel> newsArrayList) {
        super(fm);
        this.newsArrayList = newsArrayList;
        this.context = context;
        // The application object must be a GlobalClass, or this cast throws ClassCastException.
        globalClass = (GlobalClass) this.context.getApplicationContext();
    }

    @Override
    public Fragment getItem(int position) {
        // Only the model's id is passed on, whereas the other pager adapters hand their fragments
        // the whole NewsModel.
        return NewsOneFragment.newInstance(newsArrayList.get(position).getId());
    }

    @Override
    public int getCount() {
        return newsArrayList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        NewsModel newsModel = newsArrayList.get(position);
        if (globalClass.getAppLanguage().equals("en")) {
            // Every language other than "en" takes getName_cn.
            return newsModel.getName();
        } else {
            return newsModel.getName_cn();
        }
    }
}
