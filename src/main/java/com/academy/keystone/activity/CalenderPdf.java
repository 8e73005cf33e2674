/*
 * Shows a PDF from the link passed in the intent and offers to save a copy into a device folder.
 * RemotePDFViewPager fetches the remote file and reports back through this activity's listener
 * methods. onSuccess builds a PDFPagerAdapter on the local copy and adds the pager to rel_pdf, and
 * either outcome dismisses the loading dialog shown in onCreate. The download icon asks for
 * confirmation in showDialog, then runs the DownloadFile task, which saves the file under a name
 * built from the creation time.
 */
package com.academy.keystone.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.academy.keystone.R;
import com.academy.keystone.util.Commons;
import com.academy.keystone.util.FileDownloader;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.Preferences;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.File;
import java.io.IOException;

public class CalenderPdf extends AppCompatActivity implements es.voghdev.pdfviewpager.library.remote.DownloadFile.Listener{
    String TAG = "CalenderPdf";
    PDFViewPager pdfViewPager;
    Preferences preference;
    GlobalClass globalClass;
    PDFPagerAdapter pdfPagerAdapter;
    RemotePDFViewPager remotePDFViewPager;
    RelativeLayout rel_pdf;
    Intent intent;
    String name,file,addon,title;
    ImageView back,img_download;
    ProgressDialog progressBar;
    ProgressDialog pd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calender_pdf);
        // The dialog cannot be cancelled; onSuccess and onFailure dismiss it, and so does a
        // missing link, for which nothing is downloaded.
        pd = new ProgressDialog(CalenderPdf.this);
        pd.setMessage("Loading Pdf...");
        pd.setCancelable(false);
        pd.show();
        globalClass = (GlobalClass) getApplicationContext();
        // The time in milliseconds names the downloaded file, so an earlier copy is not overwritten
        name = String.valueOf(System.currentTimeMillis());
        Log.d(TAG, "File name : " + name);
        preference = new Preferences(this);
        preference.loadPrefrence();
        pdfViewPager = (PDFViewPager)findViewById(R.id.pdfViewPager);
         rel_pdf = (RelativeLayout)findViewById(R.id.rel_pdf);
         back = (ImageView)findViewById(R.id.back);
         img_download = (ImageView)findViewById(R.id.img_download);
        intent = getIntent();
        file = intent.getStringExtra("link");
        title = intent.getStringExtra("name");
        // A null link is turned into "", so the isEmpty check in the download listener never meets
        // a null.
        if (file == null || file.isEmpty()) {
            file = "";
            pd.dismiss();
        }

            // The pager reports the outcome of its fetch to this activity's onSuccess or
            // onFailure.
            remotePDFViewPager = new RemotePDFViewPager(getApplicationContext(), file, this);
            // onSuccess replaces this adapter, built on the remote path, with one built on the
            // downloaded file.
            pdfPagerAdapter = new PDFPagerAdapter(this, file);
            Log.d(TAG,"FIle load: "+file);

        img_download.setOnClickListener(v -> {
            if(file.isEmpty()){
                Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_LONG).show();
            }
            else{
                try {
                    showDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        back.setOnClickListener(v ->
                finish());
    }

    /**
     * Saves the PDF on a background thread. The arguments are the URL then the file name, in that
     * order. The result tells whether the file holds anything.
     */
    private class DownloadFile extends AsyncTask<String, Void, Boolean> {

                @Override
                protected void onPreExecute() {
                    // progressBar is a field, so each run of the task replaces the dialog it
                    // points to.
                    progressBar = new ProgressDialog(CalenderPdf.this);
                    progressBar.setMessage("Downloading the pdf...");
                    progressBar.show();
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Boolean saved) {
                    progressBar.dismiss();
                    if (saved) {
                        Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_LONG).show();
                    }
                    super.onPostExecute(saved);
                }

                @Override
                protected Boolean doInBackground(String... strings) {
                    String fileUrl = strings[0];
                    String fileName = strings[1];
                    String extStorageDirectory = Commons.getFolderDirectoryForPdf();
                    File folder = new File(extStorageDirectory);
                    // mkdir creates only the last folder level, and it returns false without error
                    // when that folder already exists.
                    folder.mkdir();

                    File pdfFile = new File(folder, fileName);

                    try{
                        // A failure to create the file is only printed, and the download is still
                        // attempted.
                        pdfFile.createNewFile();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                    FileDownloader.downloadFile(fileUrl, pdfFile);
                    // Success means the saved file is not empty; an empty or absent file gives
                    // length 0 and so false, and onPostExecute then shows no message.
                    return pdfFile.length() > 0;
                }
            }

    public void showDialog() throws Exception {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("Want to download the file ?");

        dialogBuilder.setPositiveButton("Ok", (dialog, which) -> {
            // The file name is the time plus ".pdf", e.g. 1700000000000 gives "1700000000000.pdf".
            new DownloadFile().execute(file, name+".pdf");
            dialog.dismiss();
        });

        dialogBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        dialogBuilder.show();
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // destinationPath is the local copy the library saved, so pages are read from disk rather
        // than from the remote link.
        pdfPagerAdapter = new PDFPagerAdapter(this, destinationPath);
        remotePDFViewPager.setAdapter(pdfPagerAdapter);
        rel_pdf.addView(remotePDFViewPager);
        pd.dismiss();
    }

    @Override
    public void onFailure(Exception e) {
        pd.dismiss();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }
}
