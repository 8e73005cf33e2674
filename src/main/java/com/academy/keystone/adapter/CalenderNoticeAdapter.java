/*
 * Shows the notices for one chosen day as rows of the single_calender layout, and a tap opens
 * NoticeDetails for that notice. The day's label arrives once through the constructor and is
 * printed on every row. Title, background and description come from each notice map and from the
 * app language kept in GlobalClass. A tap passes the notice's id and link, the shared date label,
 * and the title and description for the current language to the detail activity as intent extras.
 */
package com.academy.keystone.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.NoticeDetails;
import com.academy.keystone.util.GlobalClass;

import java.util.ArrayList;
import java.util.HashMap;

public class CalenderNoticeAdapter extends RecyclerView.Adapter<CalenderNoticeAdapter.ViewHolder> {

    Context context;
    ArrayList<HashMap<String, String>> arrayList;
    /**
     * Display text for the selected day; it is set as-is on every row and forwarded to the details
     * screen.
     */
    String DateStr;

    GlobalClass globalClass;

    public CalenderNoticeAdapter(ArrayList<HashMap<String, String>> arrayList, Context  context, String DateStr) {
        this.arrayList = arrayList;
        this.context = context;
        this.DateStr=DateStr;
        // Requires the application object to be a GlobalClass, or the cast throws.
        globalClass=(GlobalClass) context.getApplicationContext();
    }

    @Override
    public CalenderNoticeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_calender, parent, false);
        return new CalenderNoticeAdapter.ViewHolder(view);
    }

    @SuppressLint({"ResourceAsColor", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(CalenderNoticeAdapter.ViewHolder holder, final int position) {

        holder.txt_date.setText(DateStr);

        if(globalClass.getAppLanguage().equals("en")){
            holder.text_name1.setText(arrayList.get(position).get("title"));
        }else {
            holder.text_name1.setText(arrayList.get(position).get("title_cn"));
        }


        Log.d("TAG", "Date: "+arrayList.get(position).get("notice_type"));


        // notice_type must be present in every map. The comparison ignores case, so "danger" and
        // "DANGER" both get the maroon style.
        if (arrayList.get(position).get("notice_type").equalsIgnoreCase("Normal")) {

            // The icon is hidden for every notice type, and the text is white in all three
            // branches.
            holder.img_ex.setVisibility(View.GONE);
            holder.img_ex.setImageResource(R.mipmap.calender_event);
            holder.txt_date.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.text_name1.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tv_time.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.ll_main.setBackgroundResource(R.drawable.round1);


        }
        else if (arrayList.get(position).get("notice_type").equalsIgnoreCase("Danger")) {

            holder.img_ex.setVisibility(View.GONE);
            holder.txt_date.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.text_name1.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tv_time.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.ll_main.setBackgroundResource(R.drawable.round_corner_maroon);


        }

        else {

            // Any type other than Normal or Danger, such as an empty string, is styled exactly
            // like Normal.
            holder.img_ex.setVisibility(View.GONE);
            holder.img_ex.setImageResource(R.mipmap.calender_event);
            holder.txt_date.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.text_name1.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.tv_time.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.ll_main.setBackgroundResource(R.drawable.round1);

        }

        // No FLAG_ACTIVITY_NEW_TASK is added here, unlike in CommentAdapter, so the context passed
        // in is expected to be an Activity.
        holder.itemView.setOnClickListener((v) -> {
            Intent intent=new Intent(context, NoticeDetails.class);
            intent.putExtra("news_id",arrayList.get(position).get("id"));
            // The detail screen receives the adapter-wide day label, not a date taken from the
            // notice itself.
            intent.putExtra("datetime",DateStr);
            intent.putExtra("link",arrayList.get(position).get("link"));

            // The title and description follow the same language rule as the row: "en" picks the
            // plain keys and anything else picks the _cn keys.
            if(globalClass.getAppLanguage().equals("en")){
                intent.putExtra("title",arrayList.get(position).get("title"));
                intent.putExtra("desc",arrayList.get(position).get("description"));
            }else{
                intent.putExtra("title",arrayList.get(position).get("title_cn"));
                intent.putExtra("desc",arrayList.get(position).get("description_cn"));
            }
            context.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up the row's views once per inflation; the layout is shared with CalenderEventAdapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_main;
        ImageView img_ex,img_1;
        TextView txt_date, text_name1, tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
            img_ex = (ImageView) itemView.findViewById(R.id.img_ex);
            img_1 = (ImageView) itemView.findViewById(R.id.img_1);
            txt_date = (TextView) itemView.findViewById(R.id.txt_date);
            text_name1 = (TextView) itemView.findViewById(R.id.text_name1);
            // tv_time is the view with id "time" in single_calender, as in CalenderEventAdapter.
            tv_time = (TextView) itemView.findViewById(R.id.time);
        }
    }
}
