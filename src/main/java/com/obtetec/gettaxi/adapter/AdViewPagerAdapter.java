/*
 * Renders each advertisement in a paged carousel as an image, a video, or an image plus a video,
 * sized by the mode string passed in. Binding chooses setVideoView and/or setImageView. When a
 * video is prepared, setVideoSize, setImgMute and setCountDownTimer run in that order, then
 * playback starts; the countdown updates the remaining-time text and the progress bar and restarts
 * itself when it ends. State such as the size flag, mute flag, pending seek offset, display
 * metrics and last-bound holder is shared across all pages. Maps keyed by adapter position let
 * callers query or resize a specific page.
 */
package com.obtetec.gettaxi.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.danikula.videocache.HttpProxyCacheServer;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.AdvertisementDatas;
import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.callcar.MainActivity;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.gettaxi.view.PlayerVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdViewPagerAdapter extends RecyclerView.Adapter<AdViewPagerAdapter.AdViewPagerAdapterViewHolder>
{
    /**
     * Supplies the video cache proxy and localized strings.
     */
    public TaxiApp app;
    /**
     * Chooses sizing and behaviour: "have_car", "dispatch", "popup", or any other value, which
     * gets a fixed height of 23% of the screen.
     */
    public String mode;
    /**
     * "map" enables setVideosPause/setVideosStart; "carComing" and "onCar" make the audio strip's
     * background transparent.
     */
    public String type;
    /**
     * Passed unchanged to sendAdEvent as the context of a click.
     */
    public String show;
    /**
     * Playback offset in ms saved before a resize. The next onPrepared seeks to it once and resets
     * it to 0, so 0 means no pending seek.
     */
    public int currentPlayPosition;
    /**
     * Target height in pixels that setVideoSize scales video width against; setVideoView assigns
     * it in its dispatch branch.
     */
    public int haveCarOriginalSize;
    /**
     * While true, tapping a shrunken have_car video expands it instead of opening the ad.
     * Shrinking through the resize button clears it.
     */
    public boolean enableHaveCarChangeSize = true;
    /**
     * Size state shared by every page: true means the full 23% height, false means half of that.
     */
    public boolean isHaveCarOriginalSize = false;
    /**
     * Shared mute preference. It starts muted, and setImgMute only makes a video audible when this
     * is false and the size is full.
     */
    public boolean isMute = true;
    public BaseActivity activity;
    public ArrayList<AdvertisementDatas> list;
    /**
     * Re-read on every bind and null before the first bind, which the resize paths check before
     * using it.
     */
    public DisplayMetrics displayMetrics;
    /**
     * The most recently bound holder, which is not necessarily the visible page; used by
     * pause/start and the one-argument resize.
     */
    public AdViewPagerAdapterViewHolder viewHolder;
    /**
     * Filled by setCountDownTimer when a video countdown starts, and cleared per position on
     * recycle.
     */
    public final Map<Integer, MediaPlayer> mediaPlayerMap = new HashMap<>();
    /**
     * Filled on bind so resize and restart calls can reach a page by its adapter position.
     */
    public final Map<Integer, AdViewPagerAdapterViewHolder> viewHolderMap = new HashMap<>();
    public OnVideoPreparedListener onVideoPreparedListener;

    /**
     * Fired once per video preparation with the page position and the countdown length in ms.
     */
    public interface OnVideoPreparedListener {
        void onVideoPrepared(int position, long remainingMs);
    }

    public void setOnVideoPreparedListener(OnVideoPreparedListener listener) {
        this.onVideoPreparedListener = listener;
    }

    /**
     * Returns -1 when no player is registered, the duration is unknown, or the player is in an
     * illegal state. Example: duration 30000 and position 12000 return 18000. If the position has
     * reached the duration, the full duration is returned instead of 0.
     */
    public long getVideoRemainingMs(int position) {
        MediaPlayer player = mediaPlayerMap.get(position);
        if (player == null) return -1;
        try {
            int duration = player.getDuration();
            int currentPosition = player.getCurrentPosition();
            if (duration <= 0) return -1;
            long remainingMs = duration - currentPosition;
            return remainingMs > 0 ? remainingMs : duration;
        } catch (IllegalStateException e) {
            return -1;
        }
    }

    /**
     * The list may be null; getItemCount then reports 0 and binding skips the ad content.
     */
    public AdViewPagerAdapter(TaxiApp app, BaseActivity activity, ArrayList<AdvertisementDatas> list, String mode, String type, String show)
    {
        this.app = app;
        this.mode = mode;
        this.list = list;
        this.type = type;
        this.show = show;
        this.activity = activity;
    }

    /**
     * 更新廣告列表並觸發 UI 更新
     * @param newList 新的廣告列表
     */
    public void updateList(ArrayList<AdvertisementDatas> newList) {
        // notifyDataSetChanged rebinds every page. Entries in the position-keyed maps are not
        // cleared here and are overwritten as pages rebind.
        this.list = newList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AdViewPagerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // 初始化view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad, parent, false);
        return new AdViewPagerAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdViewPagerAdapterViewHolder viewHolder, int position)
    {
        // With a null list, the resize and close listeners below are still attached, but no ad
        // content is bound.
        if(list != null)
        {
            // Recorded as the last-bound holder for the pause, start and one-argument resize
            // calls.
            this.viewHolder = viewHolder;
            // 儲存 ViewHolder 到 Map 中
            viewHolderMap.put(position, viewHolder);

            // 廣告資料
            AdvertisementDatas advertisementDatas = list.get(position);

            // 點擊事件
            viewHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // haveCar 模式的影片為縮小狀態且允許切換大小時，點擊改為切換大小
                        if(mode.equals("have_car") && advertisementDatas.getFormat().equals("video") &&
                           !isHaveCarOriginalSize && enableHaveCarChangeSize)
                        {
                            // Routes the tap through the resize listener, so a shrunken video
                            // expands and toggles the same shared state instead of opening the ad.
                            viewHolder.imgResize.performClick();
                            return;
                        }

                        // 執行廣告跳轉
                        ((MtaxiActivity) activity).setPageIdAction(activity, advertisementDatas.getActionType(), advertisementDatas.getActionTarget(), advertisementDatas.getName());
                        ((MtaxiActivity) activity).sendAdEvent(advertisementDatas.getName(), advertisementDatas.getAdId(), show, "Click");
                    }
                    catch(Exception ignore) { }
                }
            });

            // 螢幕尺寸
            displayMetrics = new DisplayMetrics();
            // Metrics are re-read on each bind so that every size below follows the current
            // display.
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // 有第二廣告
            if(!advertisementDatas.getSecondFormat().isEmpty())
            {
                // The video is set up first and the image second. The visibility choices in
                // setImageView with isBothAd true (video container gone, video view and audio
                // strip shown) are the ones that remain.
                setVideoView(viewHolder, advertisementDatas, displayMetrics, true, position);
                setImageView(viewHolder, advertisementDatas, displayMetrics, true);
            }
            // 無第二廣告
            else
            {
                // A format other than "video" or "image" leaves the holder's views untouched.
                if(advertisementDatas.getFormat().equals("video"))
                {
                    setVideoView(viewHolder, advertisementDatas, displayMetrics, false, position);
                }
                else if(advertisementDatas.getFormat().equals("image"))
                {
                    setImageView(viewHolder, advertisementDatas, displayMetrics, false);
                }
            }
        }

        // The listener is attached in every mode but only acts in have_car.
        viewHolder.imgResize.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(mode.equals("have_car"))
                {
                    // 切換大小狀態
                    if(isHaveCarOriginalSize)
                    {
                        // Shrinking also clears enableHaveCarChangeSize, so later taps on the item
                        // perform the ad action instead of expanding again.
                        isHaveCarOriginalSize = false;
                        enableHaveCarChangeSize = false;
                    }
                    else
                    {
                        isHaveCarOriginalSize = true;
                        enableHaveCarChangeSize = true;
                    }
                    
                    if(displayMetrics != null)
                    {
                        int newHeight;

                        // Example: heightPixels 2000 gives 460 for the large state and 230 for the
                        // small one.
                        if(isHaveCarOriginalSize)
                        {
                            // 大的狀態
                            newHeight = (int) (displayMetrics.heightPixels * 0.23);
                        }
                        else
                        {
                            // 縮小狀態
                            newHeight = (int) (displayMetrics.heightPixels * 0.23) / 2;
                        }

                        // The container, video and image all get the same height so they stay
                        // aligned.
                        ViewGroup.LayoutParams videoLayoutParams = viewHolder.layoutVideoView.getLayoutParams();
                        videoLayoutParams.height = newHeight;
                        viewHolder.layoutVideoView.setLayoutParams(videoLayoutParams);
                        
                        ViewGroup.LayoutParams videoParams = viewHolder.videoView.getLayoutParams();
                        videoParams.height = newHeight;
                        viewHolder.videoView.setLayoutParams(videoParams);
                        
                        ViewGroup.LayoutParams imgParams = viewHolder.imgAd.getLayoutParams();
                        imgParams.height = newHeight;
                        viewHolder.imgAd.setLayoutParams(imgParams);

                        // 控制音訊圖標顯示
                        viewHolder.layoutAudio.setVisibility(isHaveCarOriginalSize ? View.VISIBLE : View.GONE);

                        // 長寬比大於等於 3 的圖片不顯示縮放按鈕
                        viewHolder.imgResize.setVisibility(viewHolder.isSize1_4 ? View.GONE : View.VISIBLE);

                        // MainActivity is updated right away, while GmapMainActivity is updated in
                        // the posted block below.
                        if(activity instanceof MainActivity) {
                            ((MainActivity) activity).updateViewPager2Height(isHaveCarOriginalSize);
                            ((MainActivity) activity).updateSlideBottomLayoutHeight();
                        }

                        // 使用 post() 於下一輪更新 GmapMainActivity 的 ViewPager2 高度與 SlideBottomLayout
                        view.post(() -> {
                            if(activity instanceof GmapMainActivity) {
                                ((GmapMainActivity) activity).updateViewPager2Height(isHaveCarOriginalSize);
                                ((GmapMainActivity) activity).updateSlideBottomLayoutHeight();
                            }
                        });
                    }
                }
            }
        });

        // The close button only appears in popup mode and finishes the host activity.
        viewHolder.btnClose.setVisibility(mode.equals("popup") ? View.VISIBLE : View.GONE);
        viewHolder.btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return (list != null ? list.size() : 0);
    }

    /**
     * 當 ViewHolder 被回收時，取消 CountDownTimer 與進度條動畫
     */
    @Override
    public void onViewRecycled(@NonNull AdViewPagerAdapterViewHolder holder)
    {
        // Stopping the timer and animator keeps their callbacks from writing the old ad's
        // countdown into a holder that is about to show another ad.
        super.onViewRecycled(holder);
        // cancel 掉 CountDownTimer
        if(holder.countDownTimer != null)
        {
            holder.countDownTimer.cancel();
            holder.countDownTimer = null;
        }
        // 取消进度条动画
        if(holder.progressAnimator != null)
        {
            holder.progressAnimator.cancel();
            holder.progressAnimator = null;
        }
        // 清除 Map 中的引用
        int position = holder.getAdapterPosition();
        // A holder without a position reports -1 (NO_POSITION), and the map cleanup is skipped.
        if(position >= 0)
        {
            mediaPlayerMap.remove(position);
            viewHolderMap.remove(position);
        }
    }

    /**
     * Sizes the image view by mode, sets which views are visible, then loads the image with Glide.
     * In have_car mode it also measures the image to decide whether the resize button is shown.
     */
    public final void setImageView(AdViewPagerAdapterViewHolder viewHolder, AdvertisementDatas advertisementDatas, DisplayMetrics displayMetrics, boolean isBothAd)
    {
        // 根據模式設置圖片尺寸和ScaleType
        if(mode.equals("have_car"))
        {
            // 根據 isHaveCarOriginalSize 決定高度：大 = 23%, 小 = 23% / 2
            int imgHeight = isHaveCarOriginalSize ? 
                (int) (displayMetrics.heightPixels * 0.23) : 
                (int) (displayMetrics.heightPixels * 0.23) / 2;
            
            ViewGroup.LayoutParams imgParams = viewHolder.imgAd.getLayoutParams();
            imgParams.height = imgHeight;
            viewHolder.imgAd.setLayoutParams(imgParams);
            viewHolder.imgAd.setScaleType(ImageView.ScaleType.FIT_XY);
            
            // 檢查圖片大小（需要加載圖片後才能檢查）
            // 這裡先設置為false，實際檢查在圖片加載後進行
            viewHolder.isSize1_4 = false;
            // Hidden until the aspect-ratio check further below decides otherwise.
            viewHolder.imgResize.setVisibility(View.GONE);
        }
        else if(mode.equals("dispatch"))
        {
            // 派遣司機頁圖片比例 600*338（寬*高），高度依螢幕寬度計算
            int imgWidth = displayMetrics.widthPixels;
            // Example: widthPixels 1080 gives 1080*338/600 = 608 px high.
            int imgHeight = (imgWidth * 338) / 600;
            ViewGroup.LayoutParams imgParams = viewHolder.imgAd.getLayoutParams();
            imgParams.height = imgHeight;
            viewHolder.imgAd.setLayoutParams(imgParams);
            // FIT_XY 讓圖片充滿 ImageView
            viewHolder.imgAd.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        else if(!mode.equals("popup"))
        {
            // 其他模式（popup 除外）：高度為螢幕高度的 23%
            int imgHeight = (int) (displayMetrics.heightPixels * 0.23);
            ViewGroup.LayoutParams imgParams = viewHolder.imgAd.getLayoutParams();
            imgParams.height = imgHeight;
            viewHolder.imgAd.setLayoutParams(imgParams);
            viewHolder.imgAd.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        
        // With isBothAd, the video view and audio strip stay visible alongside the image.
        viewHolder.imgAd.setVisibility(View.VISIBLE);
        viewHolder.layoutVideoView.setVisibility(View.GONE);
        viewHolder.videoView.setVisibility(isBothAd ? View.VISIBLE : View.GONE);
        viewHolder.layoutAudio.setVisibility(isBothAd ? View.VISIBLE : View.GONE);

        // 預設廣告直接載入
        if(advertisementDatas.name.equals(AdvertisementDatas.AD_DEFAULT_MAP))
        {
            Glide.with(activity).load(advertisementDatas.url).dontAnimate().into(viewHolder.imgAd);
        }
        else
        {
            // offer彈窗：最高不超過螢幕高度的80%，CardView 左右各 15dp 並顯示圓角
            if(mode.equals("popup") && !isBothAd)
            {
                // Example: heightPixels 2000 caps the image at 1600 px. At density 3.0 the margin
                // is 45 px on each side.
                viewHolder.imgAd.setMaxHeight((int) (displayMetrics.heightPixels * 0.8));
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams cardParams = 
                    new androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(
                        androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_PARENT,
                        androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.WRAP_CONTENT);
                int horizontalMargin = (int) (15 * displayMetrics.density); // 15dp
                cardParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
                viewHolder.cardView.setLayoutParams(cardParams);
                viewHolder.cardView.setRadius(30);
            }

            try
            {
                // An "image" ad uses its primary url; otherwise the second url holds the image.
                // The request carries the app's User-Agent header.
                GlideUrl glideUrl = new GlideUrl(advertisementDatas.getFormat().equals("image") ? advertisementDatas.getUrl() : advertisementDatas.getSecondUrl(), new LazyHeaders.Builder().addHeader("User-Agent", TaxiApp.getUserAgent()).build());
                
                // 確定圖片尺寸
                int imgWidth = displayMetrics.widthPixels;
                // These are the dimensions requested from Glide. In have_car mode this is the full
                // 23% height, whatever the displayed size is.
                int imgHeight = mode.equals("dispatch") ? ((imgWidth * 338) / 600) : (int) (displayMetrics.heightPixels * 0.23);
                
                // havecar模式需要先加載圖片來檢查尺寸
                if(mode.equals("have_car"))
                {
                    // A separate 400x400 fitCenter request is used only to measure the aspect
                    // ratio; fitCenter keeps the ratio, so the test below holds. Example: a
                    // 1200x400 image arrives as about 400x133, a ratio of about 3.0, so the resize
                    // button is hidden.
                    RequestBuilder<Bitmap> bitmapRequest = Glide.with(activity)
                            .asBitmap()
                            .load(glideUrl)
                            .override(400, 400)
                            .fitCenter();
                    
                    bitmapRequest.into(new CustomTarget<Bitmap>(400, 400) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // 圖片長寬比大於等於3不顯示縮放按鈕
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            // The height > 0 check prevents a division by zero.
                            viewHolder.isSize1_4 = height > 0 && (double) width / (double) height >= 3.0;
                            viewHolder.imgResize.setVisibility(viewHolder.isSize1_4 ? View.GONE : View.VISIBLE);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
                }
                // This is the request that actually fills imgAd, at the size computed above.
                RequestBuilder<Drawable> drawableRequest = Glide.with(activity)
                        .load(glideUrl)
                        .override(imgWidth, imgHeight)
                        .dontAnimate();
                
                // 派遣司機頁（dispatch模式）不使用placeholder
                if(mode.equals("dispatch"))
                {
                    drawableRequest.into(viewHolder.imgAd);
                }
                else
                {
                    // 其他模式：使用透明placeholder
                    drawableRequest.placeholder(android.R.color.transparent).into(viewHolder.imgAd);
                }
            }
            catch(Exception ignore) {}
        }
    }

    @RequiresApi()
    public final void setVideoView(AdViewPagerAdapterViewHolder viewHolder, AdvertisementDatas advertisementData, DisplayMetrics displayMetrics, boolean isBothAd, int position)
    {
        // Width always matches the screen width; the height depends on the mode.
        ViewGroup.LayoutParams videoViewParams = viewHolder.videoView.getLayoutParams();
        // 根據模式設置影片尺寸
        videoViewParams.width = displayMetrics.widthPixels;

        switch(mode)
        {
            case "popup":
                // 弹窗模式：根据 isBothAd 使用不同的高度
                int popupVideoHeight = (int) (displayMetrics.heightPixels * (isBothAd ? 0.3 : 0.5));
                videoViewParams.height = popupVideoHeight;
                viewHolder.videoView.setLayoutParams(videoViewParams);
                break;
            case "have_car":
                // 根据 isHaveCarOriginalSize 决定高度：大 = 23%, 小 = 23% / 2
                int imgHeight = isHaveCarOriginalSize ? 
                    (int) (displayMetrics.heightPixels * 0.23) : 
                    (int) (displayMetrics.heightPixels * 0.23) / 2;
                videoViewParams.height = imgHeight;
                viewHolder.videoView.setLayoutParams(videoViewParams);
                
                // Fresh ConstraintLayout params replace whatever layoutVideoView had; only the
                // MATCH_PARENT width and this height carry over.
                ViewGroup.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.height = imgHeight;
                viewHolder.layoutVideoView.setLayoutParams(layoutParams);

                // Video pages reset the wide-image flag and always show the resize button in
                // have_car mode.
                viewHolder.isSize1_4 = false;
                viewHolder.imgResize.setVisibility(View.VISIBLE);
                break;
            case "dispatch":
                // 派遣司機頁影片比例600*338（寬*高），高度依螢幕寬度計算
                int videoHeight = (displayMetrics.widthPixels * 338) / 600;
                // Example: widthPixels 1080 stores 608, which setVideoSize later uses as the
                // target height.
                haveCarOriginalSize = videoHeight; // 用於後續按比例計算寬度
                videoViewParams.height = videoHeight;
                viewHolder.videoView.setLayoutParams(videoViewParams);
                // 隱藏縮放按鈕（dispatch模式不顯示）
                viewHolder.imgResize.setVisibility(View.GONE);
                break;
        }

        // 設置影片播放
        HttpProxyCacheServer proxy = app.getProxy();

        viewHolder.layoutVideoView.setVisibility(View.VISIBLE);
        viewHolder.videoView.setVisibility(View.VISIBLE);
        viewHolder.imgAd.setVisibility(isBothAd ? View.VISIBLE : View.GONE);
        viewHolder.imgMute.setVisibility(View.VISIBLE);
        // 進度條
        viewHolder.progressVideo.setVisibility(View.VISIBLE);
        // 初始化進度為0
        android.widget.ProgressBar progressBar = viewHolder.progressVideo;
        // Reset so a recycled holder does not show the previous ad's progress before the countdown
        // starts.
        progressBar.setProgress(0);
        // dispatch 模式或 havecar 大尺寸時顯示音訊區塊
        viewHolder.layoutAudio.setVisibility((mode.equals("dispatch") || isHaveCarOriginalSize) ? View.VISIBLE : View.GONE);
        // 等待上車/進行中背景為透明
        if(type.equals("carComing") || type.equals("onCar"))
        {
            viewHolder.layoutAudio.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        }

        try
        {
            // AUDIOFOCUS_NONE lets playback start without taking audio focus from other apps; this
            // call exists only on API 26 and above.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                viewHolder.videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);

            // The order matters: size, then mute state, then countdown (which registers the player
            // and notifies the listener), then the one-time seek, then start.
            viewHolder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    try
                    {
                        mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);

                        if(mode.equals("have_car") || mode.equals("dispatch"))
                        {
                            setVideoSize(mediaPlayer, viewHolder);
                        }
                        else
                        {
                            // 音訊區塊置於廣告上方，影片接在音訊區塊下方
                            ConstraintSet constraintSet = new ConstraintSet();
                            constraintSet.clone(viewHolder.constraintLayout);
                            constraintSet.connect(R.id.layout_audio, ConstraintSet.TOP, R.id.layout_ad, ConstraintSet.TOP, 20);
                            constraintSet.connect(R.id.layout_video_view, ConstraintSet.TOP, R.id.layout_audio, ConstraintSet.BOTTOM, 20);
                            constraintSet.applyTo(viewHolder.constraintLayout);
                        }

                        // 靜音圖標
                        setImgMute(mediaPlayer, viewHolder);

                        // 廣告時間
                        setCountDownTimer(mediaPlayer, viewHolder, advertisementData, position, true);

                        // This consumes the offset saved by a resize so playback resumes where it
                        // was.
                        if(currentPlayPosition != 0)
                        {
                            viewHolder.videoView.seekTo(currentPlayPosition);
                            currentPlayPosition = 0;
                        }

                        viewHolder.videoView.start();
                    }
                    catch(Exception ignore) { }
                }
            });
            // The path is set after the prepared listener so the listener is already in place when
            // preparation finishes.
            viewHolder.videoView.setVideoPath(proxy.getProxyUrl(advertisementData.getFormat().equals("video") ? advertisementData.getUrl() : advertisementData.getSecondUrl()));
        }
        catch(Exception ignore) { }
    }

    /**
     * 依影片長度或顯示秒數倒數，並更新倒數文字與進度條；倒數結束後重新計時
     */
    public final void setCountDownTimer(MediaPlayer mediaPlayer, AdViewPagerAdapterViewHolder viewHolder, AdvertisementDatas advertisementData, int position, boolean isPrepared)
    {
        // Counts down a length in ms, restarts after each finish, and for video ads drives the
        // countdown text and an animated progress bar.
        long durationMs;

        try
        {
            // A video with a player uses its duration in ms; otherwise getShowSeconds() is used.
            durationMs = advertisementData.getFormat().equals("video") && mediaPlayer != null ? mediaPlayer.getDuration() : advertisementData.getShowSeconds();
        }
        catch(IllegalStateException e)
        {
            // A player in an illegal state gets no timer at all.
            return;
        }

        if(durationMs <= 0 && advertisementData.getFormat().equals("video"))
            durationMs = advertisementData.getShowSeconds();

        // A non-positive length starts no timer and changes nothing on screen.
        if(durationMs > 0)
        {
            // Cancelling first keeps at most one timer running per holder.
            if(viewHolder.countDownTimer != null)
            {
                viewHolder.countDownTimer.cancel();
                viewHolder.countDownTimer = null;
            }
            
            if(advertisementData.getFormat().equals("video"))
            {
                // Example: a duration of 15300 ms shows 16.
                int displaySeconds = (int) Math.ceil(durationMs / 1000.0);
                viewHolder.textMute.setText(app.getString(R.string.video_countdown).replace("@second", String.valueOf(displaySeconds)));

                if(viewHolder.progressAnimator != null)
                {
                    viewHolder.progressAnimator.cancel();
                    viewHolder.progressAnimator = null;
                }
                viewHolder.progressVideo.setProgress(0);

                if(mediaPlayer != null)
                {
                    // Registering here lets getVideoRemainingMs find this page's player.
                    mediaPlayerMap.put(position, mediaPlayer);
                }

                // 通知影片已準備好
                if(isPrepared && onVideoPreparedListener != null)
                {
                    onVideoPreparedListener.onVideoPrepared(position, durationMs);
                }
            }
            
            final long finalDurationMs = durationMs;
            // Ticks once per second; only video ads update the text and progress on each tick.
            viewHolder.countDownTimer = new CountDownTimer(durationMs, 1000)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    if(advertisementData.getFormat().equals("video"))
                    {
                        int displaySeconds = (int) Math.ceil(millisUntilFinished / 1000.0);
                        viewHolder.textMute.setText(app.getString(R.string.video_countdown).replace("@second", String.valueOf(displaySeconds)));

                        // Example: finalDurationMs 15000 and millisUntilFinished 12000 give
                        // (3000*1000)/15000 = 200.
                        int progress = (int) (((finalDurationMs - millisUntilFinished) * 1000) / finalDurationMs);
                        if(viewHolder.progressAnimator != null)
                        {
                            viewHolder.progressAnimator.cancel();
                        }
                        // Animates linearly from the bar's current value to the new one over the
                        // tick interval, so the bar fills smoothly between ticks.
                        viewHolder.progressAnimator = android.animation.ObjectAnimator.ofInt(viewHolder.progressVideo, "progress", viewHolder.progressVideo.getProgress(), progress);
                        viewHolder.progressAnimator.setDuration(1000);
                        viewHolder.progressAnimator.setInterpolator(new LinearInterpolator());
                        viewHolder.progressAnimator.start();
                    }
                }

                @Override
                public void onFinish()
                {
                    // The finished timer is cleared and a new countdown of the re-read length
                    // starts, without notifying the listener again.
                    viewHolder.countDownTimer = null;
                    setCountDownTimer(mediaPlayer, viewHolder, advertisementData, position, false);
                }
            };
            viewHolder.countDownTimer.start();
        }
    }

    /**
     * 設定靜音圖標，點擊切換靜音並請求音訊焦點
     */
    public final void setImgMute(MediaPlayer mediaPlayer, AdViewPagerAdapterViewHolder viewHolder)
    {
        // The initial volume is audible only when not muted and at full size; a shrunken video
        // always starts silent.
        if(!isMute && isHaveCarOriginalSize)
        {
            mediaPlayer.setVolume(1, 1);
            viewHolder.imgMute.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_audio));
        }
        else
        {
            mediaPlayer.setVolume(0, 0);
            viewHolder.imgMute.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_audio_mute));
        }

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The tap toggles the shared mute flag regardless of size. Unmuting requests transient
        // audio focus, and muting abandons it.
        viewHolder.imgMute.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!isMute)
                {
                    mediaPlayer.setVolume(0, 0);
                    viewHolder.imgMute.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_audio_mute));
                    isMute = true;
                    audioManager.abandonAudioFocus(null);
                }
                else
                {
                    mediaPlayer.setVolume(1, 1);
                    viewHolder.imgMute.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_audio));
                    isMute = false;
                    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
            }
        });
    }

    /**
     * 影片的寬度大小
     * return videoWidth = (影片寬度*(設計高度/影片高度))
     * return videoHeight = 設計高度
     */
    public final void setVideoSize(MediaPlayer mediaPlayer, AdViewPagerAdapterViewHolder viewHolder)
    {
        // The listener fires when the player reports the video's dimensions, which is when the
        // scaling below can be computed.
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
        {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
            {
                ViewGroup.LayoutParams videoLayoutParams = viewHolder.videoView.getLayoutParams();
                // Setting the same params again asks the view to lay itself out again.
                viewHolder.videoView.setLayoutParams(videoLayoutParams);

                // 按原始比例換算設計高度下的寬度
                int scaledWidth = (int) (width * ((double) haveCarOriginalSize / height));
                viewHolder.videoView.setVideoSize(scaledWidth, haveCarOriginalSize);

                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(viewHolder.constraintLayout);
                // In have_car mode, the audio strip is pinned to the top-left of the video
                // container, 15 px down and 10 px in.
                if(mode.equals("have_car"))
                {
                    constraintSet.connect(R.id.layout_audio, ConstraintSet.TOP, R.id.layout_video, ConstraintSet.TOP, 15);
                    constraintSet.connect(R.id.layout_audio, ConstraintSet.LEFT, R.id.layout_video, ConstraintSet.LEFT, 10);
                    constraintSet.applyTo(viewHolder.constraintLayout);
                }
            }
        });
    }

    public void setVideosPause()
    {
        // Acts only in map type, and only on the last-bound holder.
        if (type.equals("map") && viewHolder != null && viewHolder.videoView != null)
        {
            viewHolder.videoView.pause();
            // 暫停時不取消計時器
        }
    }

    public void setVideosStart()
    {
        // Acts only in map type, and only on the last-bound holder, mirroring setVideosPause.
        if (type.equals("map") && viewHolder != null && viewHolder.videoView != null)
        {
            viewHolder.videoView.start();
        }
    }

    public AdvertisementDatas getItem(int position)
    {
        // Throws if the list is null or the position is out of range.
        return list.get(position);
    }

    /**
     * 指定位置的影片未播放時恢復播放
     */
    public void restartVideoIfNeeded(int position)
    {
        // Acts only when the page's holder is still in the map and its video is not playing.
        AdViewPagerAdapterViewHolder holder = viewHolderMap.get(position);
        if (holder != null && holder.videoView != null && !holder.videoView.isPlaying()) {
            holder.videoView.resume();
        }
    }

    /**
     * Resizes the last-bound holder. It does nothing when the state is unchanged and saves the
     * playback position for the next onPrepared seek.
     */
    public void setHaveCarOriginalSize(boolean originalSize)
    {
        if(mode.equals("have_car") && viewHolder != null && displayMetrics != null)
        {
            // 如果狀態沒有改變，不執行操作
            if(this.isHaveCarOriginalSize == originalSize)
            {
                return;
            }
            
            this.isHaveCarOriginalSize = originalSize;
            currentPlayPosition = viewHolder.videoView.getCurrentPosition();
            
            // Example: heightPixels 2000 gives 460 for the large state and 230 for the small one.
            int newHeight = isHaveCarOriginalSize ? 
                (int) (displayMetrics.heightPixels * 0.23) : 
                (int) (displayMetrics.heightPixels * 0.23) / 2;
            
            // 使用 post() 在下一輪更新高度
            viewHolder.itemView.post(() -> {
                // 更新视频和图片高度
                ViewGroup.LayoutParams videoLayoutParams = viewHolder.layoutVideoView.getLayoutParams();
                videoLayoutParams.height = newHeight;
                viewHolder.layoutVideoView.setLayoutParams(videoLayoutParams);
                
                ViewGroup.LayoutParams imgLayoutParams = viewHolder.imgAd.getLayoutParams();
                imgLayoutParams.height = newHeight;
                viewHolder.imgAd.setLayoutParams(imgLayoutParams);

                viewHolder.imgResize.setVisibility(viewHolder.isSize1_4 ? View.GONE : View.VISIBLE);
                
                if(activity instanceof MainActivity)
                {
                    ((MainActivity) activity).updateViewPager2Height(isHaveCarOriginalSize);
                    ((MainActivity) activity).updateSlideBottomLayoutHeight();
                }
                if(activity instanceof GmapMainActivity)
                {
                    ((GmapMainActivity) activity).updateViewPager2Height(isHaveCarOriginalSize);
                    ((GmapMainActivity) activity).updateSlideBottomLayoutHeight();
                }
            });
        }
    }
    
    /**
     * 設置特定位置廣告的大小狀態
     */
    public void setHaveCarOriginalSize(boolean originalSize, int position)
    {
        // Unlike the one-argument form there is no unchanged-state check; a position without a
        // bound holder falls back to the last-bound holder.
        if(mode.equals("have_car") && displayMetrics != null)
        {
            // 從 viewHolderMap 中獲取指定位置的 ViewHolder
            AdViewPagerAdapterViewHolder targetViewHolder = viewHolderMap.get(position);
            
            // 如果無法獲取目標位置的 ViewHolder，使用原始方法（fallback）
            if(targetViewHolder == null)
            {
                setHaveCarOriginalSize(originalSize);
                return;
            }

            // 更新狀態
            this.isHaveCarOriginalSize = originalSize;
            // 記錄目標位置廣告的視頻播放位置
            try
            {
                // If the player is in an illegal state, the saved offset becomes 0, so no seek
                // happens.
                currentPlayPosition = targetViewHolder.videoView.getCurrentPosition();
            }
            catch(IllegalStateException e)
            {
                currentPlayPosition = 0;
            }
            
            // Example: heightPixels 2000 gives 460 for the large state and 230 for the small one.
            int newHeight = isHaveCarOriginalSize ? 
                (int) (displayMetrics.heightPixels * 0.23) : 
                (int) (displayMetrics.heightPixels * 0.23) / 2;
            
            // 使用 post() 在下一輪更新高度
            targetViewHolder.itemView.post(() -> {
                // 更新視頻和圖片高度
                ViewGroup.LayoutParams videoLayoutParams = targetViewHolder.layoutVideoView.getLayoutParams();
                videoLayoutParams.height = newHeight;
                targetViewHolder.layoutVideoView.setLayoutParams(videoLayoutParams);
                
                ViewGroup.LayoutParams imgLayoutParams = targetViewHolder.imgAd.getLayoutParams();
                imgLayoutParams.height = newHeight;
                targetViewHolder.imgAd.setLayoutParams(imgLayoutParams);

                targetViewHolder.imgResize.setVisibility(targetViewHolder.isSize1_4 ? View.GONE : View.VISIBLE);

                // The hosts receive the originalSize argument that was passed in.
                if(activity instanceof MainActivity)
                {
                    ((MainActivity) activity).updateViewPager2Height(originalSize);
                    ((MainActivity) activity).updateSlideBottomLayoutHeight();
                }
                if(activity instanceof GmapMainActivity)
                {
                    ((GmapMainActivity) activity).updateViewPager2Height(originalSize);
                    ((GmapMainActivity) activity).updateSlideBottomLayoutHeight();
                }
            });
        }
    }
    
    /**
     * 获取当前是否处于可以切换大小的状态
     */
    public boolean isEnableHaveCarChangeSize()
    {
        // Read by callers to know whether a tap on a shrunken video will expand it.
        return enableHaveCarChangeSize;
    }
    
    /**
     * 获取当前是否处于大的状态
     */
    public boolean isHaveCarOriginalSize()
    {
        // Reports the shared size state that every page uses.
        return isHaveCarOriginalSize;
    }

    /**
     * Holds a page's views together with its own countdown timer, progress animator, and the flag
     * marking an image with a width-to-height ratio of 3 or more.
     */
    public class AdViewPagerAdapterViewHolder extends RecyclerView.ViewHolder
    {
        public ConstraintLayout constraintLayout;
        public ImageView imgAd;
        public ImageView imgMute;
        public ImageView imgResize;
        public TextView textMute;
        public PlayerVideoView videoView;
        public ProgressBar progressVideo;
        public LinearLayout layoutVideoView;
        public LinearLayout layoutAudio;
        public CountDownTimer countDownTimer;
        public ObjectAnimator progressAnimator;
        /**
         * Set by the aspect-ratio check; when true, the resize button stays hidden.
         */
        public boolean isSize1_4 = false;
        public MtaxiButton btnClose;
        public CardView cardView;

        public AdViewPagerAdapterViewHolder(@NonNull View itemView)
        {
            super(itemView);
            // 初始化
            imgAd = itemView.findViewById(R.id.img_ad);
            imgMute = itemView.findViewById(R.id.img_mute);
            imgResize = itemView.findViewById(R.id.img_resize);
            textMute = itemView.findViewById(R.id.text_mute);
            videoView = itemView.findViewById(R.id.video_view_ad);
            // The cast requires layout_video_view to be a LinearLayout in item_ad.
            layoutVideoView = (LinearLayout) itemView.findViewById(R.id.layout_video_view);
            layoutAudio = itemView.findViewById(R.id.layout_audio);
            progressVideo = itemView.findViewById(R.id.progress_video_ad);
            // The root ConstraintLayout that the ConstraintSet calls clone and modify.
            constraintLayout = itemView.findViewById(R.id.layout_video);
            btnClose = itemView.findViewById(R.id.btn_close);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }
}
