/*
 * Lists message entries as cards that show a short preview and the datetime string. The English or
 * _cn preview is chosen by the app language. A tap opens HosDetails with the full message, chosen
 * the same way, plus the datetime, id and link of that entry.
 */
package com.academy.keystone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.HosDetails;
import com.academy.keystone.util.GlobalClass;

import java.util.ArrayList;
import java.util.HashMap;

public class HosAdapter extends RecyclerView.Adapter<HosAdapter.ViewHolder> {

    ArrayList<HashMap<String, String>> arrayList;
    Context context;
    GlobalClass globalClass;

    public HosAdapter(ArrayList<HashMap<String, String>> arrayList, Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.arrayList = arrayList;
        // The application object must be a GlobalClass. Its app language is read at bind time and
        // read again at tap time, so a change in between shows in the opened screen.
        globalClass = (GlobalClass) context.getApplicationContext();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hos, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        if (globalClass.getAppLanguage().equals("en")) {

            holder.txt_message.setText(arrayList.get(position).get("preview_message"));
        } else {
            holder.txt_message.setText(arrayList.get(position).get("preview_message_cn"));
        }
        // The datetime string is shown as received, with no parsing.
        holder.date.setText(arrayList.get(position).get("datetime"));

        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, HosDetails.class);
            // The language is checked again here, so the full message matches the language in
            // effect at the moment of the tap.
            if (globalClass.getAppLanguage().equals("en")) {
                intent.putExtra("desc", arrayList.get(position).get("message"));
            } else {
                intent.putExtra("desc", arrayList.get(position).get("message_cn"));
            }
            intent.putExtra("datetime", arrayList.get(position).get("datetime"));
            // The entry's "id" key is sent under the name news_id.
            intent.putExtra("news_id", arrayList.get(position).get("id"));
            intent.putExtra("link", arrayList.get(position).get("link"));
            context.startActivity(intent);


        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView txt_message;
        TextView txt_month;
        RelativeLayout rl_main;
        TextView date, txt_readmore;


        public ViewHolder(View itemView) {
            super(itemView);

            // The date view is found under R.id.txt_1 in item_hos.
            date = itemView.findViewById(R.id.txt_1);
            txt_month = itemView.findViewById(R.id.txt_month);
            txt_message = itemView.findViewById(R.id.txt_message);
            rl_main = itemView.findViewById(R.id.rl_main);
            txt_readmore = itemView.findViewById(R.id.txt_readmore);
            imageView = itemView.findViewById(R.id.title);


        }
    }
}
