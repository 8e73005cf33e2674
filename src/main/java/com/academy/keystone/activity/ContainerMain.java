package com.academy.keystone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.academy.keystone.R;
import com.academy.keystone.fragment.Frag_Calender;
import com.academy.keystone.fragment.Frag_Home;
import com.academy.keystone.fragment.Frag_Message;
import com.academy.keystone.fragment.Frag_UpdateEvent;
import com.academy.keystone.fragment.Frag_UpdateNews;
import com.academy.keystone.fragment.ProfileFragment;
import com.academy.keystone.util.LocaleHelper;
import com.academy.keystone.util.Preferences;

import java.util.function.Supplier;

/**
 * The signed-in host: the shared app bar that the fragments look up, the fragment container and
 * the tabs to the app's top screens.
 */
public class ContainerMain extends AppCompatActivity {

    private final BroadcastReceiver languageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            recreate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preferences preference = new Preferences(this);
        preference.loadPrefrence();
        LocaleHelper.setLocale(this, preference.getLanguage());
        setContentView(R.layout.activity_container);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        tab(R.id.tab_home, Frag_Home::new);
        tab(R.id.img_profile, ProfileFragment::new);
        tab(R.id.tab_news, Frag_UpdateNews::new);
        tab(R.id.tab_events, Frag_UpdateEvent::new);
        tab(R.id.tab_calendar, Frag_Calender::new);
        tab(R.id.tab_messages, Frag_Message::new);

        registerReceiver(languageReceiver, new IntentFilter("Language.changed"));

        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            show(new Frag_Home());
        }
    }

    private void tab(int id, Supplier<Fragment> screen) {
        findViewById(id).setOnClickListener(v -> show(screen.get()));
    }

    /**
     * A top screen replaces whatever the container shows, with no way back to it, under the app
     * bar as the layout first shows it; the screen then sets the bar for itself.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        findViewById(R.id.rel_tool).setVisibility(View.VISIBLE);
        findViewById(R.id.img_profile).setVisibility(View.VISIBLE);
        findViewById(R.id.back).setVisibility(View.GONE);
        findViewById(R.id.ll_setting).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tool_title)).setText(R.string.keystone);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Back on the home screen is the home screen's to answer (it leaves the app); elsewhere it
     * goes back as usual.
     */
    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current instanceof Frag_Home) {
            ((Frag_Home) current).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(languageReceiver);
        super.onDestroy();
    }
}
