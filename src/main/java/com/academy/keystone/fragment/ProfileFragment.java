/*
 * Shows and edits the signed-in user's profile inside the host activity. When the view is created,
 * user_profile_details fetches the portal's record, fills the fields and copies the name and
 * picture into GlobalClass. Tapping the picture opens a content picker; the chosen Uri is
 * previewed and held in pickedImage until Save. Save sends a multipart form through Retrofit and,
 * on status "1", clears the picked image and fetches the details again. onResume sets the host's
 * shared app bar for this screen.
 */
package com.academy.keystone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.academy.keystone.R;
import com.academy.keystone.model.ResponseAPI;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.LocaleHelper;
import com.academy.keystone.util.PostDataParser;
import com.academy.keystone.util.Preferences;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Okio;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The signed-in user's profile: shows what the portal holds for them and saves their edits of the
 * name, phone and picture. The host's ll_setting leads from here to the settings.
 */
public class ProfileFragment extends Fragment {

    /**
     * Request code that links the picker's result back in onActivityResult; results carrying any
     * other code are ignored.
     */
    private static final int PICK_IMAGE = 1;

    ImageView img_profile, back, img_user;
    LinearLayout ll_setting;
    TextView tool_title, txt_email;
    EditText edt_fname, edt_lname, edt_phone;
    Button btn_save;
    GlobalClass globalClass;
    Preferences preference;
    /**
     * Null until a picture is picked, and reset after a successful save so the next save sends no
     * file part.
     */
    Uri pickedImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_profile, container, false);
        globalClass = (GlobalClass) requireActivity().getApplicationContext();
        preference = new Preferences(requireActivity());
        preference.loadPrefrence();
        LocaleHelper.setLocale(requireActivity(), preference.getLanguage());

        // Host views of the shared app bar; onResume sets them for this screen.
        tool_title = requireActivity().findViewById(R.id.tool_title);
        // These three are looked up in the host activity's layout, not this fragment's, so they
        // exist only while hosted by an activity that has them.
        img_profile = requireActivity().findViewById(R.id.img_profile);
        back = requireActivity().findViewById(R.id.back);
        ll_setting = requireActivity().findViewById(R.id.ll_setting);
        img_user = view.findViewById(R.id.img_user);
        txt_email = view.findViewById(R.id.txt_email);
        edt_fname = view.findViewById(R.id.edt_fname);
        edt_lname = view.findViewById(R.id.edt_lname);
        edt_phone = view.findViewById(R.id.edt_phone);
        btn_save = view.findViewById(R.id.btn_save);

        // Settings replace this screen without a back-stack entry; their back brings a new profile.
        ll_setting.setOnClickListener(v -> requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new SettingFragment())
                .commit());

        img_user.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, PICK_IMAGE);
        });

        btn_save.setOnClickListener(v -> user_profile_update());

        // Runs on every view creation, so returning from settings, which builds a new profile,
        // fetches again.
        user_profile_details();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume because the host's show() resets the bar before committing this
        // fragment, so these settings come after that reset.
        tool_title.setText(R.string.my_profile);
        img_profile.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
        ll_setting.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result with no data keeps the earlier choice, if any.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            pickedImage = data.getData();
            // Preview only: nothing is uploaded until Save is pressed.
            Picasso.get().load(pickedImage).into(img_user);
        }
    }

    /**
     * Shows the details the portal holds and keeps the session's name and picture in step.
     */
    public void user_profile_details() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", globalClass.getId());
        new PostDataParser(globalClass, AppConfig.user_profile_details, params, true, object -> {
            if (object == null) {
                return;
            }
            Log.d("TAGGG", "user_profile_details data = " + object);
            JSONObject user = object.optJSONObject("user_details");
            // A status other than "1", or a reply without user_details, shows the message and
            // leaves the fields as they were.
            if (!object.optString("status").equals("1") || user == null) {
                Toast.makeText(globalClass, object.optString("message"), Toast.LENGTH_LONG).show();
                return;
            }
            edt_fname.setText(user.optString("fname"));
            edt_lname.setText(user.optString("lname"));
            edt_phone.setText(user.optString("phone"));
            txt_email.setText(user.optString("user_email"));

            globalClass.setFname(user.optString("fname"));
            globalClass.setLname(user.optString("lname"));
            globalClass.setP_image(user.optString("profile_image"));
            // The full picture address joins the reply's base with the file name, for example "u/"
            // + "p.png" gives "u/p.png".
            globalClass.setProfil_pic(object.optString("user_image_url") + user.optString("profile_image"));
            preference.savePrefrence();
            Picasso.get().load(globalClass.getProfil_pic()).placeholder(R.drawable.ic_profile)
                    .error(R.drawable.ic_profile).into(img_user);
        });
    }

    /**
     * Sends the edits as a multipart form; the picked picture goes as the "file" part, and no file
     * part is sent when none was picked.
     */
    public void user_profile_update() {
        MultipartBody.Part file = null;
        if (pickedImage != null) {
            // The whole picture is read into memory and the stream is closed by
            // try-with-resources. On any failure the file part stays null, and the form goes
            // without a picture.
            try (InputStream in = requireActivity().getContentResolver().openInputStream(pickedImage)) {
                byte[] bytes = Okio.buffer(Okio.source(in)).readByteArray();
                file = MultipartBody.Part.createFormData("file", pickedImage.getLastPathSegment(),
                        RequestBody.create(MediaType.parse("image/*"), bytes));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A new client is built on each save. Its callbacks run on the main executor, so the
        // toasts and the follow-up user_profile_details run on the main thread.
        IApis apis = new Retrofit.Builder()
                .baseUrl(AppConfig.URL_DEV)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ContextCompat.getMainExecutor(globalClass))
                .build()
                .create(IApis.class);
        // The form carries, in this order: the user id, the trimmed first and last names, the
        // current picture file name from the last details load, and the trimmed phone.
        apis.uploadImage(file, text(globalClass.getId()), text(edt_fname.getText().toString().trim()),
                text(edt_lname.getText().toString().trim()), text(globalClass.getP_image()),
                text(edt_phone.getText().toString().trim())).enqueue(new Callback<ResponseAPI>() {
            @Override
            public void onResponse(Call<ResponseAPI> call, Response<ResponseAPI> response) {
                ResponseAPI reply = response.body();
                // Retrofit leaves the body null for a non-successful HTTP response, so server
                // errors end here with a generic toast.
                if (reply == null) {
                    Toast.makeText(globalClass, "Something went wrong", Toast.LENGTH_LONG).show();
                    return;
                }
                if (globalClass.getAppLanguage().equals("en")) {
                    Toast.makeText(globalClass, reply.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(globalClass, reply.getMessage_cn(), Toast.LENGTH_LONG).show();
                }
                // Written as "1".equals so that a missing status simply counts as failure.
                if ("1".equals(reply.getStatus())) {
                    pickedImage = null;
                    user_profile_details();
                }
            }

            @Override
            public void onFailure(Call<ResponseAPI> call, Throwable t) {
                Log.e("TAGGG", "user_profile_update: " + t);
                // Reached on network errors or when the reply cannot be converted; the fields keep
                // the user's edits.
                Toast.makeText(globalClass, "Connection Error", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each plain value goes as its own text/plain form part.
     */
    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }
}
