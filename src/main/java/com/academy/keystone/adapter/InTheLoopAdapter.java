/*
 * Binds a list of string maps to RecyclerView rows for a news feed, where a null entry in the list
 * stands for a loading row with a progress bar. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder hands item rows to
 * populateItems. populateItems fills the English fields or their _cn variants, depending on the
 * language reported by GlobalClass. Tapping the like icon reports the row's id through
 * ViewClickListener. Tapping the row opens InTheLoopDetails only when the map has a non-empty
 * pdf_file value.
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.InTheLoopDetails;
import com.academy.keystone.fragment.InTheLoop;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.Preferences;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InTheLoopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    int strlike,string_like,intLike;
    private Context context;
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder treats any value other than
     * VIEW_TYPE_ITEM as the loading row.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    GlobalClass globalClass;
    Preferences preference;
    /**
     * The caller's list is stored by reference, not copied, so the owner's later changes show up
     * once it calls a RecyclerView notify method. A null element marks a loading row.
     */
    private ArrayList<HashMap<String,String>> hashMapArrayList;
    /**
     * Receives like taps. The constructor takes an InTheLoop fragment for this field, so that
     * fragment must implement ViewClickListener.
     */
    private ViewClickListener mViewClickListener;

    public InTheLoopAdapter(Context context, ArrayList<HashMap<String,String>> hashMapArrayList, InTheLoop mViewClickListener) {
        this.context = context;
        this.hashMapArrayList = hashMapArrayList;
        this.mViewClickListener = mViewClickListener;
        // The application object must be a GlobalClass; otherwise this cast throws
        // ClassCastException when the adapter is constructed.
        globalClass = (GlobalClass) context.getApplicationContext();
        preference = new Preferences(context.getApplicationContext());
        preference.loadPrefrence();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        //based on our viewType, we choose between normal item or loading item
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_in_theloop, parent, false);
            vh = new MyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            vh = new LoadingViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than on the view type, so each kind of holder
        // goes to its own binder.
        if (holder instanceof InTheLoopAdapter.MyViewHolder) {
            populateItems((MyViewHolder) holder, position);
        } else if (holder instanceof InTheLoopAdapter.LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    private void populateItems(MyViewHolder holder, int position) {
        // Only reached for non-null entries, because getItemViewType gives null entries the
        // loading holder instead.
        final HashMap<String,String> hashMap = hashMapArrayList.get(position);
        // Any language code other than en falls back to title_cn and description_cn.
        if (globalClass.getAppLanguage().equals("en")) {
            holder.text.setText(hashMap.get("title"));
            // From API 24 Html.fromHtml takes a flags argument; older devices only have the
            // single-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                holder.title2.setText(Html.fromHtml(hashMap.get("description"),Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.title2.setText(Html.fromHtml(hashMap.get("description")));
            }
        } else {
            holder.text.setText(hashMap.get("title_cn"));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                holder.title2.setText(Html.fromHtml(hashMap.get("description_cn"),Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.title2.setText(Html.fromHtml(hashMap.get("description_cn")));
            }
        }

        holder.share_text.setText(hashMap.get("share_count"));
        holder.txtlike.setText(hashMap.get("total_likes"));

        // Integer.parseInt throws NumberFormatException when is_liked or total_likes is missing or
        // not a number, so both must arrive as digit strings.
        int isLiked = Integer.parseInt(hashMap.get("is_liked"));
        strlike = Integer.parseInt(hashMap.get("total_likes"));
        string_like = Integer.parseInt(hashMap.get("total_likes"));
        intLike = strlike + 1;
        // Only 0 shows the empty heart; any other value, such as 1, shows the filled one.
        if (isLiked == 0){
            holder.img_like.setImageResource(R.mipmap.hear_t);
        } else {
            holder.img_like.setImageResource(R.mipmap.love);
        }
        try {
            holder.tv_date.setText(hashMap.get("datetime"));
        } catch (Exception e) {
            e.printStackTrace();
            holder.tv_date.setText(hashMap.get("datetime"));
        }

        // Glide loads the URL asynchronously and replaces any earlier request aimed at this
        // recycled ImageView.
        Glide.with(context).load(hashMap.get("complete_profile_image")).into(holder.image);
        // The adapter only passes the id on; it changes neither the icon nor the count itself.
        holder.img_like.setOnClickListener(view -> mViewClickListener.onLike(hashMap.get("id")));
        // The listener is attached again on every bind, so a recycled row always opens the map for
        // its current position.
        holder.itemView.setOnClickListener(view -> {
            // A null or empty pdf_file blocks navigation and shows a toast instead.
            if (hashMap.get("pdf_file") != null && !hashMap.get("pdf_file").equals("")) {
                Intent intent = new Intent(context, InTheLoopDetails.class);
                intent.putExtra("news_id", hashMap.get("id"));
                intent.putExtra("is_like", hashMap.get("is_liked"));
                intent.putExtra("link", hashMap.get("pdf_file"));
                intent.putExtra("like", hashMap.get("total_likes"));
                intent.putExtra("share", hashMap.get("total_share"));

                // The details screen always receives the title and description under the keys
                // title and desc, already chosen for the current language.
                if(globalClass.getAppLanguage().equals("en")){
                    intent.putExtra("title", hashMap.get("title"));
                    intent.putExtra("desc", hashMap.get("description"));
                } else {
                    intent.putExtra("title", hashMap.get("title_cn"));
                    intent.putExtra("desc", hashMap.get("description_cn"));
                }

                context.startActivity(intent);
            } else {
                Toast.makeText(context, "File link not exist", Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException.
        return hashMapArrayList == null ? 0 : hashMapArrayList.size();
    }

    //View Holder for normal items
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView text,share_text,txtlike,title2,tv_date;
        ImageView image,share,img_like;

        public MyViewHolder(View itemView) {
            super(itemView);
            text = (TextView)itemView.findViewById(R.id.title1);
            image = (ImageView)itemView.findViewById(R.id.title);
            share = (ImageView)itemView.findViewById(R.id.share);
            View parentLayout = itemView.findViewById(android.R.id.content);
            tv_date = (TextView)itemView.findViewById(R.id.tv_date);
            title2 = (TextView)itemView.findViewById(R.id.title2);
            share_text = (TextView)itemView.findViewById(R.id.share_text);
            txtlike = (TextView)itemView.findViewById(R.id.txtlike);
            img_like = (ImageView)itemView.findViewById(R.id.img_like);
        }

    }

    //View Holder for Loading Items
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }

    //Get type of item from position
    @Override
    public int getItemViewType(int position) {
        // A null entry becomes the loading row and a non-null map becomes a news row.
        return (hashMapArrayList.get(position) == null) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Binds nothing; the loading row shows its inflated layout unchanged.
     */
    private void showLoadingView(LoadingViewHolder holder, int position) {
    }

    //Click callback interface
    public interface ViewClickListener{
        /**
         * Called with the id value from the tapped row's map.
         */
        void onLike(String id);
    }

    private void Share(String id) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.event_shares, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("Constraints", "event_shares Response: " + response.toString());
                Gson gson = new Gson();
                try {
                    JsonObject object = gson.fromJson(response, JsonObject.class);
                    String status = object.get("status").getAsString().replaceAll("\"", "");
                    String message = object.get("message").getAsString().replaceAll("\"", "");
                    object.get("total_share").getAsString().replaceAll("\"", "");
                    if (!status.equals("1")) {
                        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Constraints", "DATA NOT FOUND: " + error.getMessage());
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                //Posting parameters
                Map<String, String> params = new HashMap<>();
                params.put("event_id", id);
                Log.d("Constraints", "login param: " + params);
                return params;
            }

        };
        GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_login");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
