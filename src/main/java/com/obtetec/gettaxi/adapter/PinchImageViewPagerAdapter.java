/*
 * Feeds a ViewPager with zoomable tutorial images, one PinchImageView per TutorialGallery entry.
 * Each page view is itself the key object the pager tracks, so isViewFromObject is an identity
 * check and destroyItem removes that same view. Glide loads the image from the entry's URL, or a
 * bundled drawable when the URL lacks http. Load errors are swallowed, which leaves the page
 * blank. Taps are reported to the listener together with the page position.
 */
package com.obtetec.gettaxi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.obtetec.gettaxi.OnViewClickListener;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.TutorialGallery;
import com.obtetec.gettaxi.view.PinchImageView;

import java.util.ArrayList;

public class PinchImageViewPagerAdapter extends PagerAdapter {
    public ArrayList<TutorialGallery> tutorialGalleryArrayList;
    public Activity activity;
    public OnViewClickListener listener;
    /**
     * Points at the last page that was instantiated, then at the current page once setPrimaryItem
     * runs.
     */
    public PinchImageView pinchImageView;

    public void setItemClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    public PinchImageViewPagerAdapter(Activity activity, ArrayList<TutorialGallery> tutorialGalleryArrayList) {
        this.tutorialGalleryArrayList = tutorialGalleryArrayList;
        this.activity = activity;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Any object not found in the list yields POSITION_NONE, which makes the pager drop and
        // rebuild that page on notifyDataSetChanged.
        int position = tutorialGalleryArrayList.indexOf (object);
        if (position == -1) {
            return POSITION_NONE;
        } else {
            return position;
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup viewGroup, int position) {
        pinchImageView = new PinchImageView (activity);
        try{
            if (tutorialGalleryArrayList.get (position).getImgUrl ().contains ("http")) {
                Glide.with(activity).load(tutorialGalleryArrayList.get(position).getImgUrl()).into (pinchImageView);
            }else{
                Glide.with(activity).load(R.drawable.ic_ebill_info).into(pinchImageView);
            }
        }
        catch (Exception e){
        }
        viewGroup.addView (pinchImageView);
        pinchImageView.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // listener is set only through setItemClickListener, so it must be supplied before
                // a page can be tapped.
                listener.onItemClickListener (v, position);
            }
        });

        return pinchImageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView ((View) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The image is loaded again every time the pager calls this for the current page.
        pinchImageView = (PinchImageView)object;
        try{
            if (tutorialGalleryArrayList.get (position).getImgUrl ().contains ("http")) {
                Glide.with(activity).load(tutorialGalleryArrayList.get(position).getImgUrl()).into (pinchImageView);
            }else{
                Glide.with(activity).load(R.drawable.ic_ebill_info).into(pinchImageView);
            }
        }
        catch (Exception e){
        }
    }

    @Override
    public int getCount() {
        return tutorialGalleryArrayList.size ();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
