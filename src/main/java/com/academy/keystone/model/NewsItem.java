/*
 * Carries one list entry as flat fields filled by setters, kept exactly as the reply gave them.
 * Nothing here parses or converts, so dates, times and the comment count stay text; only the like
 * count, the share count and the liked flag are ints. Every field is a String, an int, an
 * ArrayList or a HashMap, and all of these are Serializable. A whole item can therefore go into an
 * Intent extra or a Bundle and be passed between screens.
 */
package com.academy.keystone.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One item of a news, event, publication or media list, as the list screens parse it from the
 * portal's replies.
 */
public class NewsItem implements Serializable {

    /**
     * Every String field stays null until its setter runs; nothing in this class puts an empty
     * string in its place.
     */
    private String id;
    private String title;
    /**
     * title_cn, description_cn and location_cn sit beside their plain counterparts. Nothing in
     * this class chooses between the two, so the screen that shows an item has to pick one itself.
     */
    private String title_cn;
    private String description;
    /**
     * desc is separate from description: each has its own setter, and only description has a
     * getter.
     */
    private String desc;
    private String image;
    private String description_cn;
    private String addedBy;
    /**
     * Kept as text, unlike the like and share counts below. It can be shown as it is, but any
     * arithmetic on it needs parsing first.
     */
    private String total_comments;
    private String slug;
    private String is_commented;
    private String link;
    private String category_id;
    private String group_ids;
    /**
     * datetime and addedOn are raw strings; no date format is checked or enforced here.
     */
    private String datetime;
    private String modifiedBy;
    private String modifiedOn;
    private String status;
    private String deleted;
    private String addedOn;
    /**
     * Dates and times arrive as separate strings. start_date1 and end_date1 form a second pair
     * that this class never links to start_date and end_date.
     */
    private String start_date;
    private String end_date;
    private String start_time;
    private String end_time;
    private String start_date1;
    private String end_date1;
    private String location;
    private String location_cn;
    private String location_url;
    private String event_type;
    /**
     * file and publication_file_url are independent strings; getFile does not fall back to the
     * URL, nor the URL to the file.
     */
    private String file;
    private String publication_file_url;
    private String tags;
    /**
     * These ints default to 0, so an item whose counts were never set reads as having no likes, no
     * shares and no like from the user.
     */
    private int total_likes;
    private int total_share;
    private int is_liked;
    /**
     * Declared as the concrete ArrayList and HashMap types, both Serializable, so the gallery does
     * not stop the item from being serialised. It stays null until setListGallery runs.
     */
    private ArrayList<HashMap<String, String>> listGallery;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle_cn(String title_cn) {
        this.title_cn = title_cn;
    }

    public String getTitle_cn() {
        return title_cn;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setDescription_cn(String description_cn) {
        this.description_cn = description_cn;
    }

    public String getDescription_cn() {
        return description_cn;
    }

    public void setAddedBy(String addedBy) {
        this.addedBy = addedBy;
    }

    public void setTotal_comments(String total_comments) {
        this.total_comments = total_comments;
    }

    public String getTotal_comments() {
        return total_comments;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setIs_commented(String is_commented) {
        this.is_commented = is_commented;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setGroup_ids(String group_ids) {
        this.group_ids = group_ids;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getDatetime() {
        return datetime;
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

    public void setAddedOn(String addedOn) {
        this.addedOn = addedOn;
    }

    public String getAddedOn() {
        return addedOn;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getStart_time() {
        return start_time;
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

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation_cn(String location_cn) {
        this.location_cn = location_cn;
    }

    public String getLocation_cn() {
        return location_cn;
    }

    public void setLocation_url(String location_url) {
        this.location_url = location_url;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public String getEvent_type() {
        return event_type;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    public void setPublication_file_url(String publication_file_url) {
        this.publication_file_url = publication_file_url;
    }

    public String getPublication_file_url() {
        return publication_file_url;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTags() {
        return tags;
    }

    public void setTotal_likes(int total_likes) {
        this.total_likes = total_likes;
    }

    public int getTotal_likes() {
        return total_likes;
    }

    public void setTotal_share(int total_share) {
        this.total_share = total_share;
    }

    public int getTotal_share() {
        return total_share;
    }

    public void setIs_liked(int is_liked) {
        this.is_liked = is_liked;
    }

    public int getIs_liked() {
        return is_liked;
    }

    /**
     * Stores the caller's own list rather than a copy, so later changes the caller makes to that
     * list show through this item.
     */
    public void setListGallery(ArrayList<HashMap<String, String>> listGallery) {
        this.listGallery = listGallery;
    }
}
