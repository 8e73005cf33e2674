/*
 * Fills a RecyclerView with one sinlge_lock row per map in the given list, writing each map's
 * "name" value into the row's lock_type text view. The constructor keeps the list by reference,
 * along with the context, a bottom-sheet dialog and the app's GlobalClass. getItemCount and
 * onBindViewHolder both read that same list, so edits to it show only after the adapter is
 * notified. Tapping a row's ll_lock container only writes a debug log entry under the TAG field.
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.util.GlobalClass;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterLock extends RecyclerView.Adapter<AdapterLock.MyViewHolder> {
    GlobalClass globalClass;
    String TAG = "abc";
    Context mContext;
    String id;
    ArrayList<String> text;
    ArrayList<HashMap<String, String>> list_claim_new;
    ArrayList<HashMap<String, String>> list_claim;
    ArrayList<HashMap<String, String>> productspecifiaction;
    ArrayList<HashMap<String, String>> productfeatures;
    BottomSheetDialog mBottomDialogNotificationAction;
    private LayoutInflater inflater;

    public AdapterLock(Context mContext, ArrayList<HashMap<String, String>> list_claim, BottomSheetDialog mBottomDialogNotificationAction) {
        this.inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.list_claim = list_claim;
        this.mBottomDialogNotificationAction = mBottomDialogNotificationAction;
        // The cast throws ClassCastException unless the application object is a GlobalClass.
        this.globalClass = (GlobalClass) mContext.getApplicationContext();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params are resolved against it.
        View view = this.inflater.inflate(R.layout.sinlge_lock, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.name.setText(list_claim.get(position).get("name"));

        holder.ll_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: ");
            }
        });


    }

    @Override
    public int getItemCount() {
        return list_claim.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_listing_name, name;
        LinearLayout ll_lock;

        public MyViewHolder(View itemView) {
            super(itemView);

            // The views are looked up once per holder and reused on every rebind; the price view
            // is held as tv_listing_name.
            name = itemView.findViewById(R.id.lock_type);
            ll_lock = itemView.findViewById(R.id.ll_lock);
            tv_listing_name = itemView.findViewById(R.id.price);


        }

    }
}
