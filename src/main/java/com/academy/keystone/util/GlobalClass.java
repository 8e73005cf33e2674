/*
 * Android creates this object once per process, and its onCreate publishes it through getInstance.
 * The other helpers use it to reach the shared Volley queue, the network check and the session
 * fields. The session fields are plain in-memory values: Preferences.loadPrefrence fills them at
 * start and savePrefrence writes them back. Calling a setter alone does not survive a restart.
 */
package com.academy.keystone.util;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application object: holds the Volley queue and the signed-in user's session, which
 * Preferences loads from and saves to storage.
 */
public class GlobalClass extends Application {
    /**
     * Tag given to any request added without one of its own.
     */
    public static final String TAG = GlobalClass.class.getSimpleName();

    /**
     * Set only in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    private static GlobalClass mInstance;
    /**
     * Created on first use by getRequestQueue, with the application context.
     */
    private RequestQueue mRequestQueue;

    /**
     * Starts as "en", the same default that Preferences.getLanguage returns when nothing is
     * stored.
     */
    private String appLanguage = "en";
    private String id, email, fname, lname, islogin, p_image;
    /**
     * These four start empty while id, email and the other fields above start null. Before
     * loadPrefrence runs, getId returns null but getRole_ids returns an empty string.
     */
    private String role_ids = "", group_ids = "", department_ids = "", profil_pic = "";
    private boolean login_status;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized GlobalClass getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every request queued here carries a tag the
        // queue can cancel by.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getIslogin() {
        return islogin;
    }

    public void setIslogin(String islogin) {
        this.islogin = islogin;
    }

    public String getRole_ids() {
        return role_ids;
    }

    public void setRole_ids(String role_ids) {
        this.role_ids = role_ids;
    }

    public String getGroup_ids() {
        return group_ids;
    }

    public void setGroup_ids(String group_ids) {
        this.group_ids = group_ids;
    }

    public String getDepartment_ids() {
        return department_ids;
    }

    public void setDepartment_ids(String department_ids) {
        this.department_ids = department_ids;
    }

    public String getP_image() {
        return p_image;
    }

    public void setP_image(String p_image) {
        this.p_image = p_image;
    }

    public String getProfil_pic() {
        return profil_pic;
    }

    public void setProfil_pic(String profil_pic) {
        this.profil_pic = profil_pic;
    }

    public void setLogin_status(boolean login_status) {
        this.login_status = login_status;
    }
}
