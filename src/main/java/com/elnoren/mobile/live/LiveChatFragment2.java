/*
 * Hosts a pager whose first page is a live chat fragment. A second page, an introduction fragment,
 * is added only when the live parameters carry a title or an introduction. Two header tabs switch
 * between the pages and color the selected one. onCreateView must read the arguments before
 * setupViewPager, which builds the pages and the header from hasIntro. Tab clicks are bound last,
 * after the tabs have been found.
 */
package com.elnoren.mobile.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.CoreBaseFragment;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class LiveChatFragment2 extends CoreBaseFragment {
    private View rootView;
    private LiveChatViewPager viewPager;
    private RelativeLayout headView;
    private TextView chatTab;
    private TextView introTab;
    private ImageView underline;
    private LiveParams liveParams;
    private boolean hasIntro;
    /**
     * Shared by reference with TabPagerAdapter, so the contents of this list are the pager's
     * pages.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TitleProvider titleProvider;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_chat, container, false);
        readArguments();
        setupViewPager();
        bindTabClicks();
        return rootView;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // The arguments must hold a LiveParams under the key live_params. A missing bundle or
        // entry makes the reads below fail.
        liveParams = bundle.getParcelable("live_params");

        String title = liveParams.getLiveTitle();
        String liveIntroduce = liveParams.getLiveIntroduce();
        // The introduction page is shown when either the title or the introduction text is
        // non-empty. When both are empty or null, only the chat page exists.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(liveIntroduce)) {
            hasIntro = false;
        } else {
            hasIntro = true;
        }
    }

    private void setupViewPager() {
        viewPager = (LiveChatViewPager) rootView.findViewById(R.id.live_viewpager);
        LiveChatFragment chatFragment = new LiveChatFragment();
        Bundle arg = new Bundle();
        arg.putParcelable("live_params", liveParams);
        chatFragment.setArguments(arg);
        // Cleared first so that a repeated call does not append a second chat page.
        fragments.clear();
        fragments.add(chatFragment);

        if (hasIntro) {
            LiveIntroFragment liveIntroFragment = new LiveIntroFragment();
            Bundle args = new Bundle();
            args.putParcelable("live_params", liveParams);
            liveIntroFragment.setArguments(args);
            fragments.add(liveIntroFragment);
        }

        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), fragments));

        if (hasIntro) {
            viewPager.addOnPageChangeListener(new TabPageChangeListener());
        } else {
            viewPager.addOnPageChangeListener(null);
        }

        headView = (RelativeLayout) rootView.findViewById(R.id.rlo_head_view);
        // Without an introduction the whole tab header is hidden, so no one can see the tab for
        // the missing page 1.
        if (hasIntro) {
            headView.setVisibility(View.VISIBLE);
        } else {
            headView.setVisibility(View.GONE);
        }

        chatTab = (TextView) rootView.findViewById(R.id.tv_live_cxim);
        introTab = (TextView) rootView.findViewById(R.id.tv_live_introduction);
        underline = (ImageView) rootView.findViewById(R.id.underline);
        // Page 0 is selected at first, so the chat tab starts with the tab_live_chat color.
        updateTabColors(R.color.tab_live_chat, R.color.color_333333);

        // The provider is looked up at each call, so a TitleProvider set after this method runs is
        // still used. With none set, the chat page gets an empty string.
        chatFragment.setBarrageDelayProvider(new LiveChatFragment.BarrageDelayProvider() {
            @Override
            public String getBarrageDelay() {
                return titleProvider != null ? titleProvider.getTitle() : "";
            }
        });
    }

    private void bindTabClicks() {
        // Tabs map to pager indices: the chat tab to 0 and the introduction tab to 1.
        chatTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, true);
            }
        });

        introTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
            }
        });
    }

    private void updateTabColors(int chatColor, int introColor) {
        // Takes color resource ids, not color values. The selected tab gets tab_live_chat and the
        // other tab gets color_333333.
        chatTab.setTextColor(getResources().getColor(chatColor));
        introTab.setTextColor(getResources().getColor(introColor));
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Slides the underline sideways by the on-screen gap between the two tabs over 200 ms,
            // and setFillAfter keeps it at the end position. Example: with the chat tab at x=40
            // and the introduction tab at x=400, page 1 moves the underline from 0 to 360 px. Page
            // 0 moves it from 360 back to 0. Both moves are relative to its laid-out place.
            switch (position) {
                case 0:
                    int[] locationSelected = new int[2];
                    chatTab.getLocationOnScreen(locationSelected);
                    int[] locationCancel = new int[2];
                    introTab.getLocationOnScreen(locationCancel);
                    TranslateAnimation translateAnimation
                            = new TranslateAnimation(locationCancel[0] - locationSelected[0], 0,0,0);
                    translateAnimation.setFillAfter(true);
                    translateAnimation.setDuration(200);
                    underline.startAnimation(translateAnimation);
                    updateTabColors(R.color.tab_live_chat, R.color.color_333333);
                    break;
                case 1:
                    int[] loc1 = new int[2];
                    chatTab.getLocationOnScreen(loc1);
                    int[] loc2 = new int[2];
                    introTab.getLocationOnScreen(loc2);
                    translateAnimation = new TranslateAnimation(0, loc2[0] - loc1[0],0,0);
                    translateAnimation.setFillAfter(true);
                    translateAnimation.setDuration(200);
                    underline.startAnimation(translateAnimation);
                    updateTabColors(R.color.color_333333, R.color.tab_live_chat);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Keeps the list it is given without copying it, so getCount and getItem follow any later
     * changes to that list.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> pages;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    /**
     * Consulted on each barrage delay request from the chat page. It may be set before or after
     * the view is created.
     */
    public void setTitleProvider(TitleProvider titleProvider) {
        this.titleProvider = titleProvider;
    }

    public interface TitleProvider {
        String getTitle();
    }
}
