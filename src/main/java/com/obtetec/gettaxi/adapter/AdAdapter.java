/*
 * Binds advertisement rows that show a video, an image, or a video with an image, sized from the
 * screen metrics and the mode ("dispatch", "have_car" or "popup"). onBindViewHolder picks the path
 * from the item's format and second format. setVideoView loads the video through the app's caching
 * proxy and, once the player is prepared, applies sizing, mute state, the countdown and any saved
 * seek position before starting playback. The resize toggle, mute flag, resume position, single
 * countdown timer and haveCarOriginalSize are held on the adapter, so every row and every rebind
 * shares them; setVideoView writes haveCarOriginalSize and setVideoSize reads it.
 */
package com.obtetec.gettaxi.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.danikula.videocache.HttpProxyCacheServer;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.AdvertisementDatas;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.gettaxi.view.PlayerVideoView;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.util.ArrayList;

public class AdAdapter extends ArrayListRecyclerAdapter<AdvertisementDatas, AdAdapter.ViewHolder> {

    public TaxiApp app;
    public String type;
    /**
     * Overwritten on every bind, so it refers to the most recently bound holder rather than to any
     * particular row.
     */
    public ViewHolder viewHolder;
    public String mode;
    /**
     * At most one timer is live: setCountDownTimer cancels the previous one before starting a new
     * one, so binding another row stops the earlier row's countdown.
     */
    public CountDownTimer countDownTimer;
    /**
     * Playback position in milliseconds saved by the resize click. It is 0 when nothing is
     * pending, and onPrepared consumes it and resets it to 0.
     */
    public int currentPlayPosition;
    /**
     * Pixel height given to the video view in have_car or dispatch mode. setVideoSize uses it as
     * the target height. Popup mode does not update it.
     */
    public int haveCarOriginalSize;
    public AudioManager audioManager;

    //有車是否要放大
    public boolean enableHaveCarChangeSize = true;

    //有車用原大小顯示
    public boolean isHaveCarOriginalSize = true;

    //預設靜音
    public boolean isMute = true;

    //是否適用於導覽
    public boolean isGuide = false;

    public BaseActivity activity;


    //mode = {dispatch, have_car, popup}

    public AdAdapter(TaxiApp app, BaseActivity activity, ArrayList<AdvertisementDatas> list, String mode, String type, boolean isGuide) {
        super(activity, list);
        // `context` is the inherited field set by the super call, so this line has to follow it.
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.app = app;
        this.mode = mode;
        this.type = type;
        this.activity = activity;
        this.isGuide = isGuide;

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ad, parent, false);
        return new ViewHolder(view);
    }

    @RequiresApi
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {

        // With a null list nothing is laid out, but the click listeners and close-button
        // visibility below are still applied.
        if (list != null) {
            this.viewHolder = viewHolder;
            AdvertisementDatas ad = getItem(position);
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

            //判斷是否有副媒體格式
            if (ad.getSecondFormat().length() == 0) {
                // With no second format, only "video" and "image" are handled; any other format
                // leaves the row's views as a reused holder had them.
                if (ad.getFormat().equals("video")) {
                    setVideoView(viewHolder, ad, dm, false, position);
                } else if (ad.getFormat().equals("image")) {
                    setImageView(viewHolder, ad, dm, false);
                }
            } else {
                // Both paths run, video first. setImageView then sets the video view and the audio
                // layout to VISIBLE, so in this case the audio layout shows even when setVideoView
                // hid it for the shrunk size.
                setVideoView(viewHolder, ad, dm, true, position);
                setImageView(viewHolder, ad, dm, true);
            }
        }

        viewHolder.imgResize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One second is added to the current position, so the rebound video resumes
                // slightly ahead. For example, 4200 ms is saved as 5200 and then sought to in
                // onPrepared.
                currentPlayPosition = viewHolder.videoView.getCurrentPosition() + 1000;

                // Both flags are flipped together, so this listener keeps them equal. Shrinking
                // also forces mute through setImgMute.
                if (isHaveCarOriginalSize) {
                    isHaveCarOriginalSize = false;
                    enableHaveCarChangeSize = false;
                } else {
                    isHaveCarOriginalSize = true;
                    enableHaveCarChangeSize = true;
                }

                // Rebinds every row, which reruns setVideoView and reloads the video. The saved
                // position is applied when the player prepares again.
                notifyDataSetChanged();
            }
        });

        // Set on every bind because holders are reused. Only popup mode shows the close button.
        viewHolder.btnClose.setVisibility(mode.equals("popup") ? View.VISIBLE : View.GONE);

        viewHolder.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        viewHolder.btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    public final void setImageView(ViewHolder viewHolder, AdvertisementDatas ad, DisplayMetrics dm, boolean isSecond) {

        ViewGroup.LayoutParams params = viewHolder.imgAd.getLayoutParams();
        params.width = dm.widthPixels;

        if (mode.equals("have_car")) {
            // The height is 23% of the screen, halved when shrunk. On a 2000 px tall screen that
            // gives 460 or 230. When heightPixels is 0 or less it falls back to 450 regardless of
            // the toggle.
            int mapHeight = dm.heightPixels > 0 ? isHaveCarOriginalSize ? (int) (dm.heightPixels * 0.23) : (int) (dm.heightPixels * 0.23) / 2 : 450;
            params.height = mapHeight;
            //有車判斷是否要顯示可放大圖案
            viewHolder.imgResize.setVisibility(isHaveCarOriginalSize ? View.GONE : View.VISIBLE);
        }

        // In modes other than have_car, only the width changes and the height keeps its layout
        // value.
        viewHolder.imgAd.setLayoutParams(params);
        viewHolder.imgAd.setVisibility(View.VISIBLE);

        // A plain image hides the video and the audio controls. With a second format, both stay
        // visible beside the image.
        viewHolder.videoView.setVisibility(isSecond ? View.VISIBLE : View.GONE);
        viewHolder.layoutAudio.setVisibility(isSecond ? View.VISIBLE : View.GONE);

        //判斷是否為預設有車地圖
        if (ad.name.equals(AdvertisementDatas.AD_DEFAULT_MAP)) {
            // The default map is loaded straight from ad.url without the User-Agent header used
            // below.
            Glide.with(context)
                    .load(ad.url)
                    .into(viewHolder.imgAd);
        } else {
            try {
                // An "image" format uses the main URL. Otherwise the image is the second format,
                // so the second URL is used. Any exception is swallowed and the image view keeps
                // its previous content.
                GlideUrl url = new GlideUrl(ad.getFormat().equals("image") ? ad.getUrl() : ad.getSecondUrl(), new LazyHeaders.Builder()
                        .addHeader("User-Agent", TaxiApp.getUserAgent()).build());

                Glide.with(context)
                        .load(url)
                        .into(viewHolder.imgAd);
            } catch (Exception e) {
            }
        }

        // This only ever shows the skip button; nothing in this adapter hides it again.
        if (isGuide) {
            viewHolder.btnSkip.setVisibility(View.VISIBLE);
        }

    }


    @RequiresApi
    public final void setVideoView(ViewHolder viewHolder, AdvertisementDatas ad, DisplayMetrics dm, boolean isSecond, int position) {

        ViewGroup.LayoutParams params = viewHolder.videoView.getLayoutParams();
        params.width = dm.widthPixels;

        switch (mode) {
            case "have_car":
                // Same 23% rule as setImageView, without the 450 fallback. The result is stored so
                // that setVideoSize can scale the video width against it.
                params.height = isHaveCarOriginalSize ? (int) (dm.heightPixels * 0.23) : (int) (dm.heightPixels * 0.23) / 2;
                //setVideoSize使用
                haveCarOriginalSize = params.height;
                //有車判斷是否要顯示可放大圖案
                viewHolder.imgResize.setVisibility(isHaveCarOriginalSize ? View.GONE : View.VISIBLE);
                break;
            case "dispatch":
                // Dispatch uses 40% of the screen height, for example 800 px on a 2000 px screen.
                params.height = (int) (dm.heightPixels * 0.4);
                //setVideoSize使用
                haveCarOriginalSize = params.height;
                break;
            case "popup":
                // Popup uses half the screen height, or 30% when an image shares the row.
                // setVideoSize is not used in this mode.
                params.height = (int) (dm.heightPixels * (isSecond ? 0.3 : 0.5));
                break;
            default:
                break;
        }

        viewHolder.videoView.setLayoutParams(params);

        HttpProxyCacheServer proxy = app.getProxy();

        viewHolder.videoView.setVisibility(View.VISIBLE);    //影片顯示

        viewHolder.imgAd.setVisibility(isSecond ? View.VISIBLE : View.GONE); //是否顯示第二格式(圖片)

        viewHolder.imgMute.setVisibility(View.VISIBLE);  //顯示靜音圖示

        // The mute controls appear only at the original size. When a second-format image is
        // present, setImageView runs afterwards and overrides this.
        viewHolder.layoutAudio.setVisibility(isHaveCarOriginalSize ? View.VISIBLE : View.GONE);

        if ((type.equals("carComing") || type.equals("onCar"))) {
            viewHolder.layoutAudio.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        try {

            // A "video" format plays the main URL; otherwise the video is the second format. The
            // URL passes through HttpProxyCacheServer, so playback is served from its local cache
            // proxy.
            viewHolder.videoView.setVideoPath(proxy.getProxyUrl(ad.getFormat().equals("video") ? ad.getUrl() : ad.getSecondUrl()));

            // Oreo 以上播放時不要求音訊焦點
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later, this keeps the video from taking audio focus away from
                // other apps when it starts.
                viewHolder.videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
            }

            // Sizing, the countdown and seeking need a prepared player, because duration and video
            // dimensions are only known then. Errors inside the callback are swallowed and the
            // video does not start.
            viewHolder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);

                        //有車與派車的廣告依影片尺寸調整
                        if (mode.equals("have_car") || mode.equals("dispatch")) {
                            // This only registers a listener; the resize happens when the player
                            // reports its video size.
                            setVideoSize(mp, viewHolder);
                        } else {
                            //其他廣告將靜音圖片與影片調整為下方顯示
                            ConstraintSet constraintSet = new ConstraintSet();
                            // The current constraints are cloned and the audio block is
                            // re-anchored 20 px below the top of layout_ad, with the video placed
                            // under it.
                            constraintSet.clone(viewHolder.constraintLayout);

                            constraintSet.connect(
                                    R.id.layout_audio,
                                    ConstraintSet.TOP,
                                    R.id.layout_ad,
                                    ConstraintSet.TOP,
                                    20);

                            constraintSet.connect(
                                    R.id.layout_video_view,
                                    ConstraintSet.TOP,
                                    R.id.layout_audio,
                                    ConstraintSet.BOTTOM,
                                    20);

                            constraintSet.applyTo(viewHolder.constraintLayout);
                        }


                        //控制靜音
                        setImgMute(mp, viewHolder);

                        //設定倒數計時器
                        setCountDownTimer(mp, viewHolder, ad, position);

                        //恢復先前的播放位置
                        if (currentPlayPosition != 0) {
                            // The seek happens before start. Resetting to 0 makes later prepares
                            // play from the beginning.
                            viewHolder.videoView.seekTo(currentPlayPosition);
                            currentPlayPosition = 0;
                        }


                        //正式播放廣告
                        viewHolder.videoView.start();


                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {
        }


    }

    public final void setCountDownTimer(MediaPlayer mediaPlayer, ViewHolder viewHolder, AdvertisementDatas ad, int position) {
        // For video this is the player's duration in milliseconds; otherwise it is
        // ad.getShowSeconds(). Either value is passed to CountDownTimer as milliseconds.
        int durationMs = ad.getFormat().equals("video") ? mediaPlayer != null ? mediaPlayer.getDuration() : ad.getShowSeconds() : ad.getShowSeconds();

        // A zero or negative value (MediaPlayer reports -1 when the duration is unknown) starts no
        // timer and leaves any existing one running.
        if (durationMs > 0) {

            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            countDownTimer = new CountDownTimer(durationMs, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Only video ads update the text; an image timer ticks without visible effect.
                    if (ad.getFormat().equals("video")) {
                        // Remaining time comes from the real playback position, so seeks are
                        // reflected. Integer division truncates: a 15000 ms duration at position
                        // 3400 shows 11.
                        int secondsLeft = (durationMs - viewHolder.videoView.getCurrentPosition()) / 1000;
                        viewHolder.textMute.setText(context.getString(R.string.video_countdown).replace("@second", String.valueOf(secondsLeft)));
                    }
                }

                @Override
                public void onFinish() {
                    cancel();
                }
            }.start();
        }
    }

    public final void setImgMute(MediaPlayer mediaPlayer, ViewHolder viewHolder) {
        //判斷是否使用者有點過靜音
        if (isMute || !isHaveCarOriginalSize) {
            mediaPlayer.setVolume(0f, 0f);
            viewHolder.imgMute.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_audio_mute));
        } else {
            mediaPlayer.setVolume(1f, 1f);
            viewHolder.imgMute.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_audio));
        }

        // The click flips the shared isMute flag but changes volume only on this row's player.
        viewHolder.imgMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMute) {
                    mediaPlayer.setVolume(0f, 0f);
                    viewHolder.imgMute.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_audio_mute));
                    isMute = true;
                    //設為靜音
                    audioManager.abandonAudioFocus(null);
                } else {
                    mediaPlayer.setVolume(1f, 1f);
                    viewHolder.imgMute.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_audio));
                    isMute = false;
                    // Unmuting requests transient audio focus on the music stream so that other
                    // playback yields while the ad is audible.
                    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                }
            }
        });
    }

    public final void setVideoSize(MediaPlayer mediaPlayer, ViewHolder viewHolder) {

        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                ViewGroup.LayoutParams layoutParams = viewHolder.videoView.getLayoutParams();
                // The unchanged params are re-applied, which requests a new layout pass.
                viewHolder.videoView.setLayoutParams(layoutParams);
                int videoViewHeight = haveCarOriginalSize;
                // Width is scaled to keep the aspect ratio at the fixed height. A 1920×1080 video
                // at height 460 gives 1920 × 460 / 1080 = 817. A reported height of 0 makes the
                // double division infinite or NaN before the int cast.
                int videoViewWidth = (int) (width * ((double) haveCarOriginalSize / height));
                viewHolder.videoView.setVideoSize(videoViewWidth, videoViewHeight);

                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(viewHolder.constraintLayout);

                // Only have_car pins the audio block to the video's top-left corner, 15 px down
                // and 10 px in. Dispatch keeps the XML placement.
                if (mode.equals("have_car")) {
                    //靜音區塊對齊影片左上角
                    constraintSet.connect(
                            R.id.layout_audio,
                            ConstraintSet.TOP,
                            R.id.layout_video,
                            ConstraintSet.TOP,
                            15);

                    constraintSet.connect(
                            R.id.layout_audio,
                            ConstraintSet.LEFT,
                            R.id.layout_video,
                            ConstraintSet.LEFT,
                            10);

                    constraintSet.applyTo(viewHolder.constraintLayout);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgAd, imgMute, imgResize;
        public TextView textMute;
        public PlayerVideoView videoView;
        public LinearLayout layoutAudio;
        public ConstraintLayout constraintLayout;
        public MtaxiButton btnClose, btnSkip;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgAd = itemView.findViewById(R.id.img_ad);
            imgMute = itemView.findViewById(R.id.img_mute);
            imgResize = itemView.findViewById(R.id.img_resize);
            textMute = itemView.findViewById(R.id.text_mute);
            videoView = itemView.findViewById(R.id.video_view_ad);
            layoutAudio = itemView.findViewById(R.id.layout_audio);
            // `constraintLayout` is the layout_video container, and every ConstraintSet edit in
            // this adapter clones it and applies back to it.
            constraintLayout = itemView.findViewById(R.id.layout_video);
            btnClose = itemView.findViewById(R.id.btn_close);
            btnSkip = itemView.findViewById(R.id.btn_skip);
        }
    }

}
