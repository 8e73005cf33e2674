/*
 * Shows one news item opened from a push notification, using the "type_id" extra as the news id.
 * onCreate wires the views and click handlers, then calls news_details. That response fills the
 * title, HTML body, counters, date and like icon, reveals the page and then calls
 * news_comments_list to show a short comment preview. The like and share taps post further
 * requests whose responses overwrite the shown counts. news_id, is_like and link_show are shared
 * between the network callbacks and the click handlers, so the handlers act on whatever the latest
 * response left there.
 */
package com.academy.keystone.pushnoti.pushActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.AllComment;
import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.adapter.CommentAdapter;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;
import com.academy.keystone.util.Preferences;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_NewsDetails extends AppCompatActivity {
	WebView txt_descri;
	TextView txt_title, textView1, time,text_comment;
	EditText chat_input_msg;
	RecyclerView recycler_comm;
	ProgressDialog pd;
	GlobalClass globalClass;
	String TAG = "NewsDetails", news_id;
	Preferences preference;
	CommentAdapter commentAdapter;
	ArrayList<HashMap<String, String>> Array_news_list;
	ImageView chat_send_msg, img_like, back, img_profile_new;
	Intent intent;
	LinearLayout ll_comment, ll_like, ll_share;
	/**
	 * 0 means not liked and 1 means liked; it starts at 0 and is later set from "is_liked" by
	 * optInt, which also yields 0 when that key is missing or not a number.
	 */
	int is_like;
	/**
	 * Stays null until the details response sets it, so a share tap before then only shows the
	 * empty-link toast.
	 */
	String link_show;
	TextView txt_like, txt_share;
	RelativeLayout rel_mainview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details);
		globalClass = (GlobalClass) getApplicationContext();
		preference = new Preferences(this);
		preference.loadPrefrence();
		txt_descri = (WebView) findViewById(R.id.txt_descri);
		txt_title = (TextView) findViewById(R.id.txt_title);
		textView1 = (TextView) findViewById(R.id.textView1);
		time = (TextView) findViewById(R.id.time);
		chat_input_msg = (EditText) findViewById(R.id.chat_input_msg);
		recycler_comm = (RecyclerView) findViewById(R.id.recycler);
		chat_send_msg = (ImageView) findViewById(R.id.chat_send_msg);
		img_like = (ImageView) findViewById(R.id.img_like);
		back = (ImageView) findViewById(R.id.button2);
		img_profile_new = (ImageView) findViewById(R.id.img_profile_new);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_like = (LinearLayout) findViewById(R.id.ll_like);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		txt_like = (TextView) findViewById(R.id.title25);
		txt_share = (TextView) findViewById(R.id.title29);
		text_comment = (TextView) findViewById(R.id.title21);
		rel_mainview = (RelativeLayout) findViewById(R.id.rel_mainview);
		// Kept invisible until the details callback reaches the point where it makes the page
		// visible.
		rel_mainview.setVisibility(View.INVISIBLE);
		Array_news_list = new ArrayList<HashMap<String, String>>();
		// Intent
		intent = getIntent();
		// Can be null when the extra is absent; it is still sent as the "news_id" parameter in
		// every request.
		news_id = intent.getStringExtra("type_id");
		textView1.setText(R.string.news_details);
		WebSettings settings = txt_descri.getSettings();
		// The cache mode makes the WebView skip its cache and always load from the network.
		txt_descri.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		txt_descri.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDefaultFontSize(14);
		settings.setFantasyFontFamily("lato_medium");
		txt_descri.getSettings().setLoadWithOverviewMode(true);
		// JavaScript is enabled because the description is server-supplied HTML loaded into this
		// WebView.
		txt_descri.getSettings().setJavaScriptEnabled(true);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		recycler_comm.setLayoutManager(layoutManager);
		ll_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		ll_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AllComment receives the id under the key "news_id", not "type_id" as this screen
				// does.
				Intent intent = new Intent(getApplicationContext(), AllComment.class);
				intent.putExtra("news_id", news_id);
				startActivity(intent);
			}
		});
		// Share click
		ll_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs a non-empty link for the current language; otherwise only a toast
				// is shown.
				if (link_show != null && !link_show.equals("")) {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					String shareBody = link_show;
					sendIntent.setType("text/plain");
					String shareSub = "News";
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_via)));
					// The share is counted as soon as the chooser opens, whether or not the user
					// then picks a target.
					news_shares(news_id);
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.link_is_empty), Toast.LENGTH_LONG).show();
				}
			}
		});
		// Like Click
		ll_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon and is_like flip at once, before the server answers. Both branches call
				// the same news_like endpoint, so the server decides between like and unlike. Any
				// is_like value other than 0 or 1 makes the tap do nothing.
				if (is_like == 0) {
					img_like.setImageResource(R.mipmap.love);
					news_like(news_id);
					is_like = 1;
				} else {
					if (is_like == 1) {
						img_like.setImageResource(R.mipmap.hear_t);
						news_like(news_id);
						is_like = 0;
					}
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(Act_NewsDetails.this, ContainerMain.class);
				// CLEAR_TOP brings back an existing ContainerMain on the back stack and drops the
				// activities above it; finish() also removes this screen.
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				finish();
			}
		});
		// Only details is requested here, because the comment list is requested from the details
		// callback so that it loads after the page.
		news_details();
	}
	/*
	 * news_comments_list
	 * */
	private void news_comments_list() {
		// The list is emptied when the request is sent, not when the answer arrives, so the
		// response rebuilds it from scratch.
		Array_news_list.clear();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.news_comments_list, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "news_comments_list Response: " + response.toString());
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.optString("status");
					String message = jsonObject.optString("message");
					// Only status "1" is treated as success; any other status shows the server's
					// message as a toast.
					if (status.equals("1")) {
						JSONArray jsonArray = jsonObject.getJSONArray("comments_list");
						if (jsonArray != null) {
							for (int i = 0; i <= jsonArray.length() - 1; i++) {
								JSONObject c = jsonArray.getJSONObject(i);
								String comments = c.optString("comments");
								String addedOn = c.optString("addedOn");
								String user_email = c.optString("user_email");
								String user_id = c.optString("user_id");
								String role_ids = c.optString("role_ids");
								String group_ids = c.optString("group_ids");
								String department_ids = c.optString("department_ids");
								String fname = c.optString("fname");
								String lname = c.optString("lname");
								String profile_image = c.optString("profile_image");
								String roles = c.optString("roles");
								String departments = c.optString("departments");
								String user_image_url = c.optString("user_image_url");
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("comments", comments);
								map.put("addedOn", addedOn);
								map.put("user_email", user_email);
								map.put("user_id", user_id);
								map.put("role_ids", role_ids);
								map.put("group_ids", group_ids);
								map.put("department_ids", department_ids);
								map.put("fname", fname);
								map.put("lname", lname);
								// A combined display name; if both parts are empty it becomes a
								// single space.
								map.put("name", fname + " " + lname);
								map.put("profile_image", profile_image);
								map.put("roles", roles);
								map.put("departments", departments);
								map.put("user_image_url", user_image_url);
								// A full image path made by plain concatenation, for example
								// "base/" + "a.png" gives "base/a.png"; nothing is added between
								// the two parts.
								map.put("complete_profile_image", user_image_url + profile_image);
								Array_news_list.add(map);
							}
							// Show at most three comments here
							if (Array_news_list.size() < 3) {
								commentAdapter = new CommentAdapter(Array_news_list, getApplicationContext(), news_id,Array_news_list.size());
								recycler_comm.setAdapter(commentAdapter);
							} else {
								commentAdapter = new CommentAdapter(Array_news_list, getApplicationContext(), news_id,3);
								recycler_comm.setAdapter(commentAdapter);
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("news_id", news_id);
				// Logs the outgoing parameters for this comment request.
				Log.d(TAG, "login param: " + params);
				return params;
			}
		};
		// Adding request to request queue
		GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_login");
		//Adding timeout for request
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
	/*
	 * news_details
	 * */
	private void news_details() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.news_details, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "news_details Response: " + response.toString());
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.optString("status");
					String message = jsonObject.optString("message");
					String news_image_url = jsonObject.optString("news_image_url");
					Log.d(TAG, "Message: " + message);
					// On status "1" the page is filled in. Otherwise the server's message is
					// shown, but the page is still made visible and comments are still requested
					// below.
					if (status.equals("1")) {
						JSONObject c = jsonObject.getJSONObject("details");
						String title = c.optString("title");
						String title_cn = c.optString("title_cn");
						String total_likes = c.optString("total_likes");
						String total_comments = c.optString("total_comments");
						String total_share = c.optString("total_share");
						// Sets the shared like state that the like handler later toggles.
						is_like = c.optInt("is_liked");
						String is_commented = c.optString("is_commented");
						String groups = c.optString("groups");
						String description = c.optString("description");
						String description_cn = c.optString("description_cn");
						String link = c.optString("link");
						String link_cn = c.optString("link_cn");
						String addedOn = c.optString("addedOn");
						// "en" selects the English fields; every other language selects the "_cn"
						// title, description and link.
						if (globalClass.getAppLanguage().equals("en")) {
							txt_title.setText(title);
							// The HTML is loaded from a string with no base URL, so relative links
							// in it have nothing to resolve against.
							txt_descri.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
							link_show = link;
						} else {
							txt_title.setText(title_cn);
							txt_descri.loadDataWithBaseURL(null, description_cn, "text/html", "utf-8", null);
							link_show = link_cn;
						}
						if (is_like == 0) {
							img_like.setImageResource(R.mipmap.hear_t);
						} else {
							img_like.setImageResource(R.mipmap.love);
						}
						txt_share.setText(total_share);
						txt_like.setText(total_likes);
						text_comment.setText(total_comments);
						// Changes the server's "yyyy-MM-dd HH:mm:ss" timestamp into a "yyyy/MM/dd"
						// date; if parsing fails, the time view keeps its old text.
						SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
						SimpleDateFormat spf1 = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
						try {
							Date newDate = spf.parse(addedOn);
							String date_1 = spf1.format(newDate);
							time.setText(date_1);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// If the response has no "comments_list" array, getJSONArray throws and
						// the outer catch runs. The main view then stays hidden and no comment
						// request is made.
						JSONArray jsonArray = jsonObject.getJSONArray("comments_list");
						if (jsonArray != null) {
							for (int i = 0; i <= jsonArray.length() - 1; i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								String comments = json.optString("comments");
								String addedOn1 = json.optString("addedOn");
								String user_email = json.optString("user_email");
								String user_id = json.optString("user_id");
								String role_ids = json.optString("role_ids");
								String group_ids = json.optString("group_ids");
								String department_ids = json.optString("department_ids");
								String fname = json.optString("fname");
								String lname = json.optString("lname");
								String profile_image = json.optString("profile_image");
								String roles = json.optString("roles");
								String departments = json.optString("departments");
								String user_image_url = json.optString("user_image_url");
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					}
					rel_mainview.setVisibility(View.VISIBLE);
					// The comment request is chained here so it starts only after a details
					// response has been parsed without an exception.
					news_comments_list();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("news_id", news_id);
				// The user id goes with the news id so that the server can report "is_liked" for
				// this user.
				params.put("user_id", globalClass.getId());
				Log.d(TAG, "Details " + params);
				return params;
			}
		};
		// Adding request to request queue
		GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_login");
		//Adding timeout for request
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
	/*
	 * news_shares
	 * */
	private void news_shares(final String news_id) {
		// The parameter has the same name as the field, and the share handler passes that field,
		// so both hold the same id.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.news_shares, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "news_shares Response: " + response.toString());
				try {
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.optString("status");
					String message = jsonObject.optString("message");
					String total_share = jsonObject.optString("total_share");
					if (status.equals("1")) {
						// The server's total replaces the shown share count instead of adding one
						// to it locally.
						txt_share.setText(total_share);
					} else {
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("news_id", news_id);
				Log.d(TAG, "login param: " + params);
				return params;
			}
		};
		// Adding request to request queue
		GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_login");
		//Adding timeout for request
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
	/*
	* news_like
	* */
	public void news_like(String id) {
		String url = AppConfig.news_like;
		// The like request carries the news id and the current user id, the same pair the details
		// request sends.
		HashMap<String, String> postDataParams = new HashMap<>();
		postDataParams.put("news_id", id);
		postDataParams.put("user_id", globalClass.getId());
		Log.d(TAG, "Like: " + postDataParams);
		new PostDataParser(getApplicationContext(), url, postDataParams, true, new PostDataParser.OnVolleyViewClickListener() {
			@Override
			public void onVolleyViewClick(JSONObject data) {
				// A null result is ignored, so the label and the already-flipped icon stay as they
				// are.
				if (data != null) {
					try {
						Log.d("TAGGG", "data = " + String.valueOf(data));
						String status = data.optString("status");
						String message = data.optString("message");
						String like_count = data.optString("like_count");
						if (status.equals("1")) {
							// On success the server's like_count replaces the label. On failure
							// only a toast appears, and is_like and the icon stay flipped.
							txt_like.setText(like_count);
						} else {
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
