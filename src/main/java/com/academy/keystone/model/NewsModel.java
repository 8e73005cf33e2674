package com.academy.keystone.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One category of a tabbed list (news, events, publications, media hub) with the rows its list
 * reply carried. Passed whole to the tab's fragment in a Bundle.
 */
public class NewsModel implements Serializable {

    String id, name, name_cn;
    ArrayList<NewsItem> newsItemArrayList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_cn() {
        return name_cn;
    }

    public void setName_cn(String name_cn) {
        this.name_cn = name_cn;
    }

    public void setNewsItemArrayList(ArrayList<NewsItem> newsItemArrayList) {
        this.newsItemArrayList = newsItemArrayList;
    }
}
