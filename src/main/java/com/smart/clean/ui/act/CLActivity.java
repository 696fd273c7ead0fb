/*
 * Shows a lock-style screen that can be started from any context as a new task. Its ViewPager
 * holds an empty first page and a ChargingLockFragment second page, and it opens on the second.
 * Swiping to the first page finishes the activity with a fade. The back key is swallowed, and
 * window flags let the screen appear over the keyguard with the display kept on.
 */
package com.smart.clean.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bubble.shooter.casual.game.booster.R;
import com.smart.clean.ui.fragment.ChargingLockFragment;

public class CLActivity extends BActivity implements ViewPager.OnPageChangeListener {
    protected ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when context is not an activity, such as a service or a
     * receiver.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CLActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onAttachedToWindow() {
        Window win = getWindow();

        // SHOW_WHEN_LOCKED and DISMISS_KEYGUARD let the window appear over the lock screen, and
        // KEEP_SCREEN_ON stops the display timing out while it is shown.
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_charging_lock);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new LockPagerAdapter(getSupportFragmentManager());

        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        // Set after setAdapter so the page exists. Opening on page 1 leaves page 0 reachable only
        // by swiping toward it.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate.
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and never reaches super, so swiping to page 0 is the way this screen
        // closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        com.smart.utils.log.Logger.debug("CLActivity", "onPageSelected position:" + pos);
        // Swiping to the empty first page unlocks the screen
        if (pos == 0) {
            com.smart.utils.log.Logger.debug("CLActivity", "unlock screen");
            // overridePendingTransition straight after finish replaces the default exit animation
            // with the fades.
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Page 0 only inflates f_empty; selecting it is what triggers finish in onPageSelected.
     */
    public static class EmptyFragment extends Fragment {

        public static Fragment newInstance() {
            return new EmptyFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.f_empty, container, false);
        }
    }

    public class LockPagerAdapter extends FragmentPagerAdapter {
        /**
         * Each page's fragment is created lazily once and then reused. FragmentPagerAdapter calls
         * getItem only when no fragment for that position is already in the manager.
         */
        private Fragment emptyFragment;
        private Fragment cleanFragment;

        public LockPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Exactly two pages, so any other position reaching getItem throws.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (emptyFragment == null) {
                        emptyFragment = EmptyFragment.newInstance();
                    }
                       return emptyFragment;

                case 1:
                    if (cleanFragment == null) {
                        cleanFragment = ChargingLockFragment.newInstance();
                    }
                    return cleanFragment;

                default:
                    throw new IllegalStateException("Invalid position :" + position);
            }
        }
    }
}
