/*
 * Lists messages from string maps, with a checkbox on each row for picking messages to delete. A
 * row's title is drawn in the regular font once the signed-in user's id appears in its
 * "view_by_users" list, and in bold otherwise. Its text comes from the English or "_cn" keys,
 * depending on the app language. selectedArray holds one flag per row, by index: tapping a row's
 * checkbox flips its flag, redraws the list and updates the delete and select-all controls the
 * caller passed in, and getSelectedIds reads the flags back. Tapping a row body reports unread
 * messages to the ItemClickListener and then opens MessageDetails.
 */
package com.academy.keystone.adapter;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.MessageDetails;
import com.academy.keystone.util.GlobalClass;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    /**
     * Rows are read by the keys "id", "title", "title_cn", "description", "description_cn",
     * "datetime" and "view_by_users"; every bound row needs a non-null "view_by_users", since
     * isViewByMe calls isEmpty on it.
     */
    private ArrayList<HashMap<String, String>> hashMapArrayList;
    private Context context;
    private ItemClickListener mClickListener;
    private GlobalClass globalClass;
    private RelativeLayout rel_delete_message;
    private RelativeLayout rel_select_all;
    /**
     * Starting value for every selection flag; only initBooleanArray reads it.
     */
    private boolean selectAllClicked;

    public MessageAdapter(Context context, ArrayList<HashMap<String, String>> hashMapArrayList, RelativeLayout rel_delete_message,
                          RelativeLayout rel_select_all, boolean selectAllClicked) {
        this.hashMapArrayList = hashMapArrayList;
        this.context = context;
        this.rel_delete_message = rel_delete_message;
        this.rel_select_all = rel_select_all;
        this.selectAllClicked = selectAllClicked;
        globalClass = (GlobalClass) context.getApplicationContext();
        // selectedArray has to exist before initBooleanArray appends to it.
        selectedArray = new ArrayList<>();
        initBooleanArray();
    }

    /**
     * Appends one flag per row, each equal to selectAllClicked, so flag i belongs to row i; flags
     * are sized only here, so rows added to the list afterwards have no flag for onBindViewHolder
     * or getSelectedIds to read.
     */
    private void initBooleanArray() {
        for (int i = 0; i < hashMapArrayList.size(); i++) {
            if (selectAllClicked) {
                selectedArray.add(true);
            } else {
                selectedArray.add(false);
            }
        }
    }


    @NonNull
    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_message, parent, false);
        MessageAdapter.ViewHolder myViewHolder = new MessageAdapter.ViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MessageAdapter.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final HashMap<String, String> hashMap = hashMapArrayList.get(position);
        if (isViewByMe(hashMap.get("view_by_users"))) {
            Typeface font = ResourcesCompat.getFont(context, R.font.lato_regular);
            holder.title.setTypeface(font);
        } else {
            Typeface font = ResourcesCompat.getFont(context, R.font.lato_bold);
            holder.title.setTypeface(font);
        }
        // Any language other than "en" uses the "_cn" keys; on API 24 (N) and above the compact
        // HTML mode is passed, and older versions use the one-argument call.
        if (globalClass.getAppLanguage().equals("en")) {
            holder.title.setText(hashMap.get("title"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.subtitle.setText(Html.fromHtml(hashMap.get("description"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.subtitle.setText(Html.fromHtml(hashMap.get("description")));
            }
        } else {
            holder.title.setText(hashMap.get("title_cn"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.subtitle.setText(Html.fromHtml(hashMap.get("description_cn"), Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.subtitle.setText(Html.fromHtml(hashMap.get("description_cn")));
            }
        }
        holder.time.setText(hashMap.get("datetime"));
        // Only rows the current user has not viewed are reported to the listener before the detail
        // screen opens. The try catches any exception from the listener or from startActivity and
        // only prints it, so when either throws, the detail screen does not open.
        holder.linear1.setOnClickListener(view -> {
            try {
                if (!isViewByMe(hashMap.get("view_by_users"))) {
                    mClickListener.onItemClick(position, hashMap.get("id"));
                }
                Intent intent = new Intent(context, MessageDetails.class);
                intent.putExtra("id", hashMap.get("id"));
                intent.putExtra("datetime", hashMap.get("datetime"));
                if (globalClass.getAppLanguage().equals("en")) {
                    intent.putExtra("title", hashMap.get("title"));
                    intent.putExtra("desc", hashMap.get("description"));
                } else {
                    intent.putExtra("title", hashMap.get("title_cn"));
                    intent.putExtra("desc", hashMap.get("description_cn"));
                }
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Set on every bind because held views are recycled and would otherwise show another row's
        // checkbox state.
        holder.checkbox_select.setChecked(selectedArray.get(position));
        // Flips this row's flag, redraws all rows so each checkbox matches its flag, then updates
        // the delete and select-all controls.
        holder.rel_checkbox.setOnClickListener(view -> {
            selectedArray.set(position, !selectedArray.get(position));
            notifyDataSetChanged();
            showHideButtons();
        });
    }

    @Override
    public int getItemCount() {
        return hashMapArrayList.size();
    }

    /**
     * Walks rows and flags by the same index and returns the "id" of each flagged row in list
     * order; the result is empty when nothing is flagged.
     */
    public ArrayList<String> getSelectedIds() {
        ArrayList<String> selectedIdList = new ArrayList<>();
        for (int i = 0; i < hashMapArrayList.size(); i++) {
            if (selectedArray.get(i))
                selectedIdList.add(hashMapArrayList.get(i).get("id"));
        }
        return selectedIdList;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        /**
         * Receives the row position and its "id"; it is called only for rows the current user has
         * not yet viewed, just before the detail screen opens.
         */
        void onItemClick(int position, String notification_id);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title, subtitle, time;
        public TextView tv_is_pin;
        LinearLayout linear1;
        CheckBox checkbox_select;
        RelativeLayout rel_checkbox;

        public ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            // The subtitle is the view with id title1, not title.
            subtitle = (TextView) view.findViewById(R.id.title1);
            time = (TextView) view.findViewById(R.id.time);
            linear1 = view.findViewById(R.id.linear1);
            checkbox_select = view.findViewById(R.id.checkbox_select);
            rel_checkbox = view.findViewById(R.id.rel_checkbox);
            tv_is_pin = view.findViewById(R.id.tv_is_pin);
        }

    }

    /**
     * Public, so callers can read or change flags directly; a change made there shows only after
     * the adapter redraws.
     */
    public ArrayList<Boolean> selectedArray;

    /**
     * Shows the delete control when at least one flag is true, and hides the select-all control
     * when every flag is true. Flags [true, false] leave both visible; [true, true] show delete
     * and hide select-all; [false, false] hide delete and show select-all. With no rows the
     * all-selected check stays true, so select-all is hidden.
     */
    private void showHideButtons() {
        Log.d(TAG, "selectedArray: " + selectedArray);
        boolean isAnySelected = false;
        for (int i = 0; i < selectedArray.size(); i++) {
            if (selectedArray.get(i)) {
                isAnySelected = true;
                break;
            }
        }

        rel_select_all.setVisibility(View.VISIBLE);

        if (isAnySelected) {
            rel_delete_message.setVisibility(View.VISIBLE);
        } else {
            rel_delete_message.setVisibility(View.GONE);
        }

        boolean isAllSelected = true;
        for (int i = 0; i < selectedArray.size(); i++) {
            if (!selectedArray.get(i)) {
                isAllSelected = false;
                break;
            }
        }

        if (isAllSelected) {
            rel_select_all.setVisibility(View.GONE);
        } else {
            rel_select_all.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Splits the argument on commas and compares each whole part exactly with globalClass.getId().
     * For "7,12" and id "12" it returns true; for "112" it returns false; a space after a comma
     * stops that part from matching. An empty string returns false.
     */
    private boolean isViewByMe(String viewByUsers) {
        if (viewByUsers.isEmpty()) {
            return false;
        }
        String[] parts = viewByUsers.split(",");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals(globalClass.getId())) {
                return true;
            }
        }
        return false;
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
