/*
 * Pages through a list of image entries in a ViewPager, where each page has a zoomable image
 * loaded with Glide and a save button. Saving asks for confirmation first. Then a DownloadFile
 * task writes the image into the folder from Commons.getFolderDirectoryForImage, named with the
 * entry's file_name plus .jpeg, and shows a progress dialog while it runs. The url and file_name
 * fields carry the chosen entry from the button to the dialog and on to the task.
 */
package com.academy.keystone.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;

import com.academy.keystone.R;
import com.academy.keystone.util.Commons;
import com.academy.keystone.util.FileDownloader;
import com.android.volley.VolleyLog;
import com.bumptech.glide.Glide;
import com.jsibbold.zoomage.ZoomageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageVIewPaperAdapter extends PagerAdapter {
    private final ArrayList<HashMap<String, String>> images;

    Context context;
    /**
     * Set for each page and set again on each save tap; showDialog reads them when Ok is pressed.
     */
    String url,file_name;


    private final LayoutInflater layoutInflater;

    ProgressDialog progressDialog;



    public ImageVIewPaperAdapter(Context context, ArrayList<HashMap<String, String>> images) {
        this.context = context;
        this.images = images;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        View view = layoutInflater.inflate(R.layout.image_viewpager, container, false);



        ZoomageView zoomImage=view.findViewById(R.id.imageView);
        TextView saveButton=view.findViewById(R.id.save);

        url=images.get(position).get("url");
        file_name=images.get(position).get("file_name");

        saveButton.setOnClickListener(v -> {

            // An empty file_name leaves nothing to save under, so the download is refused with a
            // toast.
            if (images.get(position).get("file_name").isEmpty()) {
                Toast.makeText(context, "File not found", Toast.LENGTH_LONG).show();
            } else {
                // Neighbouring pages are instantiated too, so take this page's values
                url = images.get(position).get("url");
                file_name = images.get(position).get("file_name");
                try {
                    showDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        Log.d(VolleyLog.TAG, "instantiateItem: "+images.get(position).get("url"));

        Glide.with(context)
                    .load(images.get(position).get("url"))
                    .into(zoomImage);
            // The pager needs the page added to the container here; destroyItem removes the same
            // view.
            container.addView(view);



        return view;
    }

    private void showDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Want to download the file ?");

        alertDialogBuilder.setPositiveButton("Ok",
                (dialog, arg1) -> {
                    // The task receives its two arguments in order: the url, then the file name
                    // with .jpeg appended.
                    new DownloadFile().execute(url, file_name + ".jpeg");
                    dialog.dismiss();
                });

        alertDialogBuilder.setNegativeButton("Cancel",
                (dialog, which) -> {
                    dialog.dismiss();
                });
        alertDialogBuilder.show();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);

    }

    /**
     * onPreExecute and onPostExecute run on the main thread and own the progress dialog.
     * doInBackground runs off it. Arguments are passed in order: url, then file name. The result
     * tells whether the file holds anything.
     */
    public class DownloadFile extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading the image...");
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (result) {
                Toast.makeText(context, "Saved Successfully", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            String fileUrl = arg0[0];
            String fileName = arg0[1];
            String extStorageDirectory = Commons.getFolderDirectoryForImage();
            File folder = new File(extStorageDirectory);
            // Only the last folder level is created, and an existing folder is left as it is.
            folder.mkdir();
            File imageFile = new File(folder, fileName);
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileDownloader.downloadFile(fileUrl, imageFile);
            // Success is judged by size alone. Any byte written counts as success, while an empty
            // or missing file returns false and no toast appears.
            return imageFile.length() > 0;
        }
    }
}
