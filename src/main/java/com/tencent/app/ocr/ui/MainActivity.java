/*
 * Main screen that holds two pages, home and mine, in a ViewPager kept in step with a TabLayout of
 * custom tab views. Tab taps move the pager through ViewPagerOnTabSelectedListener. Swipes select
 * the matching tab and switch the status bar font, dark on home and light on mine. At creation it
 * also requests storage read and write permissions: on the googleplay channel always, on other
 * channels only once AppPrefs reports agreement.
 */
package com.tencent.app.ocr.ui;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.app.ocr.R;

import com.tbruyelle.rxpermissions3.RxPermissions;
import app.platform.AppConfig;
import app.platform.AppPrefs;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    public final RxPermissions permissions = new RxPermissions(this);

    /**
     * Read once when the activity object is constructed, then compared case-insensitively with
     * "googleplay".
     */
    public final String channel = AppConfig.getMetaData("CHANNEL");

    /**
     * Inflated with no parent and filled with the given label and icon resources; each tab uses
     * one as its custom view.
     */
    public View createTabView(int textId, int iconId) {
        View view = getLayoutInflater().inflate(R.layout.activity_main_tab_item, null);
        ImageView imageView = view.findViewById(R.id.icon);
        imageView.setImageResource(iconId);
        TextView textView = view.findViewById(R.id.text);
        textView.setText(textId);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        setContentView(R.layout.activity_main);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(HomeFragment.newInstance());
        fragments.add(MineFragment.newInstance());

        ViewPager viewPager = findViewById(R.id.viewPager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state, so MineFragment.onResume, and with it refreshUi, runs when that page becomes
        // current. The adapter returns the instances created above in list order, so position 0 is
        // home and 1 is mine.
        viewPager.setAdapter(
                new FragmentPagerAdapter(getSupportFragmentManager(),
                        FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                    @Override
                    public int getCount() {
                        return fragments.size();
                    }

                    @NonNull
                    @Override
                    public Fragment getItem(int position) {
                        return fragments.get(position);
                    }
                });


        TabLayout tabLayout = findViewById(R.id.tab);
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.home,
                R.drawable.tab_item_home)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.string.mine,
                R.drawable.tab_item_mine)));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab here lets the tab strip follow swipes; the tab listener then
                // asks the pager for the page it already shows.
                tabLayout.selectTab(tabLayout.getTabAt(position));
                switch (position) {
                    case 0:
                        ImmersionBar.with(MainActivity.this).statusBarDarkFont(true).init();
                        break;
                    case 1:
                        ImmersionBar.with(MainActivity.this).statusBarDarkFont(false).init();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The permission result is subscribed with no handlers, so no outcome is acted on by this
        // screen.
        Observable<Boolean> requester = null;
        if ("googleplay".equalsIgnoreCase(channel)) {
            requester = permissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            if (AppPrefs.isAgree()) {
                requester = permissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if (requester != null) {
            requester.subscribe();
        }
    }
}
