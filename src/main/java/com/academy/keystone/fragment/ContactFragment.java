/*
 * Shows the school's contact details, passed in through the fragment arguments, and posts a
 * contact form to the server. onCreateView binds the form views from its own layout and the
 * toolbar views from the host activity. It fills the address, LinkedIn link, Instagram text and QR
 * image, and wires the back and send buttons. The send button checks name, email and message in
 * that order before SubmitContact posts all four fields. A progress dialog stays up until the
 * reply or error arrives, and the arguments bundle must be set before the view is created, since
 * every detail is read from it.
 */
package com.academy.keystone.fragment;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.academy.keystone.R;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ContactFragment extends Fragment {

    View view;
    Toolbar toolbar;
    AppBarLayout appbarLayout;
    EditText edit_name, edit_mail, edit_mobile, edit_message;
    ImageView qr_code;
    TextView txt_phone, txt_address, txt_linked, txt_insta, txt_email;
    RelativeLayout rl_login;
    ProgressDialog progressDialog;
    GlobalClass globalClass;
    ImageView img_profile, back;
    TextView tool_title;
    String main_email_to, main_insta, linkedin, address1, address2, w_chat, phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.contact_us, container, false);
        // The toolbar, app bar, title, profile image and back button belong to the host activity's
        // layout, not this fragment's, so they are looked up through getActivity() and are shared
        // with other screens.
        toolbar = getActivity().findViewById(R.id.toolbar);
        globalClass = (GlobalClass) getActivity().getApplicationContext();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        appbarLayout = getActivity().findViewById(R.id.appbarLayout);
        appbarLayout.setVisibility(View.VISIBLE);
        tool_title = getActivity().findViewById(R.id.tool_title);
        img_profile = getActivity().findViewById(R.id.img_profile);
        back = getActivity().findViewById(R.id.back);

        edit_name = view.findViewById(R.id.edt_name);
        txt_email = view.findViewById(R.id.txt_email);
        edit_mail = view.findViewById(R.id.edit_email);
        edit_mobile = view.findViewById(R.id.edit_mobile);
        edit_message = view.findViewById(R.id.edit_message);


        qr_code = view.findViewById(R.id.qr_code);
        txt_phone = view.findViewById(R.id.txt_phone);
        rl_login = view.findViewById(R.id.rl_login);
        txt_address = view.findViewById(R.id.txt_address);

        txt_linked = view.findViewById(R.id.txt_linked);
        txt_insta = view.findViewById(R.id.txt_insta);

        // Hides the profile image and shows the back button for this screen; onResume applies the
        // same state again.
        img_profile.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
        tool_title.setText(R.string.connect_us);

        // Each key is read with Bundle.getString, so a key absent from the bundle gives null for
        // that field.
        main_email_to = getArguments().getString("main_email_to");
        main_insta = getArguments().getString("main_insta");
        linkedin = getArguments().getString("linkedin");
        address2 = getArguments().getString("address2");
        address1 = getArguments().getString("address1");
        phone = getArguments().getString("phone");
        w_chat = getArguments().getString("w_chat");
        String city = getArguments().getString("city");
        String state = getArguments().getString("state");
        String country = getArguments().getString("country");

        txt_email.setText(getActivity().getResources().getString(R.string.contact_emails));
        txt_phone.setText(getActivity().getResources().getString(R.string.contact_number));
        // Joins the five parts with a comma and a space; for example address1 "A1", address2 "A2",
        // city "C", state "S" and country "N" give "A1, A2, C, S, N".
        txt_address.setText(address1 + ", " + address2 + ", " + city + ", " + state + ", " + country);

        // API 24 and later take a flags argument, so FROM_HTML_MODE_COMPACT is passed there, while
        // older versions use the one-argument form; either way the LinkedIn value becomes the
        // anchor's href.
        if (Build.VERSION.SDK_INT >= 24) {
            txt_linked.setText(Html.fromHtml(("<a href='" + linkedin + "'>Sample School LinkedIn account</a>"), Html.FROM_HTML_MODE_COMPACT));
        } else {
            txt_linked.setText(Html.fromHtml(("<a href='" + linkedin + "'>Sample School LinkedIn account</a>")));
        }
        // Without this movement method the anchor would be drawn as a link but would not respond
        // to taps.
        txt_linked.setMovementMethod(LinkMovementMethod.getInstance());
        txt_insta.setText(main_insta);
        // Loads the image at the w_chat address into the QR view, showing the load placeholder
        // until it arrives.
        Picasso.get().load(w_chat).placeholder(R.mipmap.load).into(qr_code);

        back.setOnClickListener(v -> {

            FragmentManager fm = getFragmentManager();

            // Pops the previous fragment when the back stack holds one; with an empty stack the
            // tap only logs.
            if (fm.getBackStackEntryCount() > 0) {

                Log.i("MainActivity", "popping backstack");

                fm.popBackStack();

            } else {
                Log.i("MainActivity", "nothing on backstack, calling super");

            }

        });

        rl_login.setOnClickListener(v -> {

            String name = edit_name.getText().toString().trim();
            String email_id = edit_mail.getText().toString().trim();
            String phone = edit_mobile.getText().toString().trim();
            String message = edit_message.getText().toString().trim();

            // With no network the tap does nothing. Otherwise name, email and message are checked
            // in that order, and only the first empty one shows its toast; phone may be left empty
            // and is still sent.
            if (globalClass.isNetworkAvailable()) {

                if (!edit_name.getText().toString().isEmpty()) {

                    if (!edit_mail.getText().toString().isEmpty()) {

                        if (!edit_message.getText().toString().isEmpty()) {

                            SubmitContact(name, email_id, phone, message);
                        } else {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.enter_message), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.enter_mail_id), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.enter_name), Toast.LENGTH_LONG).show();
                }

            }


        });

        return view;
    }

    private void SubmitContact(final String name, final String email_id, final String phone, final String message) {

        // The dialog is dismissed at the start of both the success and the error callback, before
        // any parsing, so a malformed reply still clears it.
        progressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.contact_us, response -> {

            Log.d("SampleSchool", "contact_us Response: " + response);
            progressDialog.dismiss();
            Gson gson = new Gson();
            try {
                JSONObject jsonObject = new JSONObject(response);
                JsonObject gsonObject = gson.fromJson(response, JsonObject.class);

                // optString gives an empty string for a missing key, so a reply without a status
                // is handled as a failure and still shows message1.
                String success = jsonObject.optString("status");
                String message1 = jsonObject.optString("message1");
                Log.d("SampleSchool", "Message: " + message1);
                // Only status "1" clears the four fields, so after a failure the user can resend
                // without retyping.
                if (success.equals("1")) {

                    Toast.makeText(getActivity(), message1, Toast.LENGTH_LONG).show();
                    edit_mail.setText("");
                    edit_message.setText("");
                    edit_mobile.setText("");
                    edit_name.setText("");


                } else {

                    Toast.makeText(getActivity(), message1, Toast.LENGTH_LONG).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            Log.e("SampleSchool", "DATA NOT FOUND: " + error.getMessage());
            progressDialog.dismiss();

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("email", email_id);
                params.put("phone", phone);
                params.put("message", message);

                Log.d("SampleSchool", "login param: " + params);

                return params;
            }

        };
        // 20-second timeout and no retry, set before the request is queued, so a slow reply never
        // makes Volley send the same contact POST again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar views are shared with the activity, so the title and buttons are set again
        // each time this screen resumes, for example after returning from another fragment; here
        // the title is literal text rather than the string resource.
        img_profile.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
        tool_title.setText("CONNECT US");
    }

}
