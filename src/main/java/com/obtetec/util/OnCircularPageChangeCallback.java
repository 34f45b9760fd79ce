/*
 * Drives an auto-advancing, wrap-around ad carousel on a ViewPager2: dragging past either end
 * jumps to the other end, and each selected page starts a timer that moves to the next page. Page
 * selection resets that timer, reports an ad event, and restarts video pages. The adapter calls
 * onVideoPrepared once a video's length is known, so the timer can follow the video. Shared state
 * across callbacks is the last scroll state, currentPosition and the single countDownTimer.
 * setPause stops auto-advance until the next selection or video callback.
 */
package com.obtetec.util;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;

import androidx.viewpager2.widget.ViewPager2;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.adapter.AdViewPagerAdapter;
import com.obtetec.gettaxi.asynctask.AdClickEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OnCircularPageChangeCallback extends ViewPager2.OnPageChangeCallback implements AdViewPagerAdapter.OnVideoPreparedListener {
    public ViewPager2 viewPager2;
    public AdViewPagerAdapter adViewPagerAdapter;
    public int viewpagerState;
    public int currentPosition;
    public CountDownTimer countDownTimer;
    public TaxiApp app;
    public String showSource;
    public String action;
    private static final ExecutorService AD_EVENT_EXECUTOR = Executors.newSingleThreadExecutor();

    public OnCircularPageChangeCallback(TaxiApp app, ViewPager2 viewPager2, AdViewPagerAdapter adViewPagerAdapter, String showSource, String action) {
        this.app = app;
        this.viewPager2 = viewPager2;
        this.adViewPagerAdapter = adViewPagerAdapter;
        this.showSource = showSource;
        this.action = action;
        adViewPagerAdapter.setOnVideoPreparedListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (adViewPagerAdapter.getItemCount() == 0) return;

        // While dragging with no offset on the page already current, the user is pulling past an
        // end. With 4 items, pulling before page 0 jumps to page 3, and pulling past page 3 jumps
        // to page 0.
        if (viewpagerState == ViewPager2.SCROLL_STATE_DRAGGING && currentPosition == position && currentPosition == 0 && positionOffsetPixels == 0) { // 滑到第一频道，且继续向右滑
            viewPager2.setCurrentItem(adViewPagerAdapter.getItemCount() - 1, true);
        } else if (viewpagerState == ViewPager2.SCROLL_STATE_DRAGGING && currentPosition == position && currentPosition == adViewPagerAdapter.getItemCount() - 1 && positionOffsetPixels == 0) { // 滑到最后频道，且继续向左滑
            viewPager2.setCurrentItem(0, true);
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        if (adViewPagerAdapter == null || position < 0 || position >= adViewPagerAdapter.getItemCount()) return;

        // currentPosition is updated before the timer starts, so onVideoPrepared can ignore
        // callbacks for pages no longer shown.
        currentPosition = position;
        adViewPagerAdapter.setHaveCarOriginalSize(false, position);

        setCountDownTimer(position);

        sendAdEvent(adViewPagerAdapter.getItem(position).getName(), adViewPagerAdapter.getItem(position).getAdId());//传送参考事件

        if ("video".equals(adViewPagerAdapter.getItem(position).getFormat())) {
            viewPager2.post(() -> adViewPagerAdapter.restartVideoIfNeeded(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        viewpagerState = state;
    }

    /**
     * 依 type 设定停留时间：
     * - video：以影片剩余长度为基准。
     * - 其他：使用 showSeconds（秒转毫秒）。
     * - 若预设 timer 已存在则先停止后再设定。
     */
    public void setCountDownTimer(int position) {
        // At most one timer runs at a time: any previous one is cancelled first, even when the
        // position turns out to be invalid.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (adViewPagerAdapter == null || position < 0 || position >= adViewPagerAdapter.getItemCount()) {
            return;
        }

        if ("video".equals(adViewPagerAdapter.getItem(position).getFormat())) {
            long totalDurationMs = adViewPagerAdapter.getVideoRemainingMs(position);
            // When the remaining length is not yet known (0 or less), no timer starts here.
            // onVideoPrepared starts it later.
            if (totalDurationMs > 0) {
                startPageChangeTimer(position, totalDurationMs);
            }
        } else {
            long secs = adViewPagerAdapter.getItem(position).getShowSeconds();
            if (secs > 0) {
                // 大于 60 按毫秒数值处理，其他按秒数值转毫秒
                long durationMs = secs <= 60 ? secs * 1000 : secs;
                startPageChangeTimer(position, durationMs);
            }
        }
    }

    @Override
    public void onVideoPrepared(int position, long durationMs) {
        // This drops callbacks for a video that is no longer the selected page, so a late callback
        // cannot reset the current page's timer.
        if (position != currentPosition) return;

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        startPageChangeTimer(position, durationMs);
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void startPageChangeTimer(int position, long durationMs) {
        // onTick is empty. Only onFinish matters, which advances the page or refreshes the adapter
        // if it emptied meanwhile.
        countDownTimer = new CountDownTimer(durationMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (adViewPagerAdapter.getItemCount() > 0) {
                    scrollToNext(position);
                } else {
                    adViewPagerAdapter.notifyDataSetChanged();
                }
                countDownTimer = null;
                adViewPagerAdapter.setHaveCarOriginalSize(false, position);
            }
        }.start();
    }

    public void scrollToNext(int position) {
        // Goes to the next page or wraps to 0 after the last. The 10 ms post runs the page change
        // after the timer callback returns, and the change fires onPageSelected, which starts the
        // next timer.
        final int finalPosition = position + 1;
        if (finalPosition < adViewPagerAdapter.getItemCount()) {
            viewPager2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager2.setCurrentItem(finalPosition, true);
                }
            }, 10);
        } else {
            viewPager2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager2.setCurrentItem(0, true);
                }
            }, 10);
        }
    }

    public void sendAdEvent(String adName, String adId) {
        // A Click event is always sent. A Show event is sent only when showSource already has a
        // set in the app map that lacks this ad name, so each ad shows once per source. Only Show
        // events add the name to that set.
        if (action.equals("Click") || (app.getAdClickEventMap().get(showSource) != null && !app.getAdClickEventMap().get(showSource).contains(adName) && showSource != null)) {//未發送過 or 要發特殊/點擊事件
            AdClickEvent adClickEvent = new AdClickEvent(app);
            adClickEvent.executeOnExecutor(AD_EVENT_EXECUTOR,
                    adClickEvent.new Request(adName, adId, showSource, action));//發送事件
            if (action.equals("Show")) //是 show 事件才做記錄
                app.getAdClickEventMap().get(showSource).add(adName);//紀錄有發送過了
        }
    }

    /**
     * This only cancels the timer. Auto-advance resumes on the next page selection or a matching
     * onVideoPrepared.
     */
    public void setPause() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
