package com.academy.keystone.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row of a news, event, publication or gallery list, as the list replies send it. Kept in a
 * Bundle through NewsModel, so it is Serializable.
 */
public class NewsItem implements Serializable {

    String id, title, title_cn, description, desc, image, description_cn, addedBy, total_comments, slug,
            is_commented, link, category_id, group_ids, datetime, modifiedBy, modifiedOn, status, deleted,
            addedOn, start_date, end_date, start_time, end_time, start_date1, end_date1, location,
            location_cn, location_url, event_type, file, publication_file_url, tags;
    int total_likes, total_share, is_liked;
    ArrayList<HashMap<String, String>> listGallery;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_cn() {
        return title_cn;
    }

    public void setTitle_cn(String title_cn) {
        this.title_cn = title_cn;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription_cn() {
        return description_cn;
    }

    public void setDescription_cn(String description_cn) {
        this.description_cn = description_cn;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public String getTotal_comments() {
        return total_comments;
    }

    public void setTotal_comments(String total_comments) {
        this.total_comments = total_comments;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setIs_commented(String is_commented) {
        this.is_commented = is_commented;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setGroup_ids(String group_ids) {
        this.group_ids = group_ids;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getAddedOn() {
        return addedOn;
    }

    public void setAddedOn(String addedOn) {
        this.addedOn = addedOn;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setStart_date1(String start_date1) {
        this.start_date1 = start_date1;
    }

    public void setEnd_date1(String end_date1) {
        this.end_date1 = end_date1;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation_cn() {
        return location_cn;
    }

    public void setLocation_cn(String location_cn) {
        this.location_cn = location_cn;
    }

    public void setLocation_url(String location_url) {
        this.location_url = location_url;
    }

    public String getEvent_type() {
        return event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getPublication_file_url() {
        return publication_file_url;
    }

    public void setPublication_file_url(String publication_file_url) {
        this.publication_file_url = publication_file_url;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getTotal_likes() {
        return total_likes;
    }

    public void setTotal_likes(int total_likes) {
        this.total_likes = total_likes;
    }

    public int getTotal_share() {
        return total_share;
    }

    public void setTotal_share(int total_share) {
        this.total_share = total_share;
    }

    public int getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(int is_liked) {
        this.is_liked = is_liked;
    }

    public void setListGallery(ArrayList<HashMap<String, String>> listGallery) {
        this.listGallery = listGallery;
    }
}
