/*
 * Presents a swipeable gallery of tutorial pages passed in through the intent, with a page
 * indicator and tap actions for each page. init loads the list, and only a non-empty list gets an
 * adapter. setViewPager then attaches a page-change listener that rewrites the indicator and a
 * click listener that acts on a page's mode and link. The list field is shared by the adapter and
 * both listeners, so it must be set before setViewPager runs.
 */
package com.obtetec.gettaxi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.obtetec.gettaxi.adapter.PinchImageViewPagerAdapter;
import com.obtetec.gettaxi.data.TutorialGallery;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.util.ArrayList;

public class ActivityTutorialGallery extends AppCompatActivity {

    /**
     * Pages to show, taken from the "help_gallery" extra and indexed by pager position in both
     * listeners.
     */
    public ArrayList<TutorialGallery> list;
    public PinchImageViewPagerAdapter viewPagerAdapter;
    public MtaxiButton btnClose;
    public ViewPager viewPager;
    public TextView textIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_gallery);
        findView();
        setListener();
        init();
    }

    public final void findView(){
        btnClose = findViewById(R.id.btn_close);
        viewPager = findViewById(R.id.view_pager_help);
        textIndicator = findViewById(R.id.text_indicator);
    }

    private void setListener(){
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init(){
        list = (ArrayList<TutorialGallery>) getIntent().getSerializableExtra("help_gallery");
        if( list == null || list.size() == 0 ) finish();
        else{
            String indicator = getString(R.string.help_gallery_indicator);
            indicator = indicator.replace("@num",String.valueOf(1));
            indicator = indicator.replace("@total",String.valueOf(list.size()));
            textIndicator.setText(indicator);
            setViewPager();
        }
    }

    public final void setViewPager(){
        viewPagerAdapter = new PinchImageViewPagerAdapter(this,list);
        viewPager.setAdapter(viewPagerAdapter);
        setViewPagerScrolled();
        setViewPagerClick();
    }

    public final void setViewPagerScrolled() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                String indicator = getString(R.string.help_gallery_indicator);
                // Positions are zero-based, so selecting position 2 of 5 shows 3 for @num and 5
                // for @total.
                indicator = indicator.replace("@num",String.valueOf(position+1));
                indicator = indicator.replace("@total",String.valueOf(list.size()));
                textIndicator.setText(indicator);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public final void setViewPagerClick(){
        viewPagerAdapter.setItemClickListener(new OnViewClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                TutorialGallery tutorial = list.get(position);
                // Pages without a mode ignore taps. The mode text is parsed as an integer, and
                // only 2, 3 and 4 do anything, each only when the link is non-empty.
                if( tutorial.getMode() == null || tutorial.getMode().length() <= 0 ) return;
                int mode = Integer.valueOf(tutorial.getMode());
                switch ( mode ){
                    case 2:
                        if( tutorial.getLink().length() > 0 ) startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tutorial.getLink())));
                        break;
                    // Mode 2 hands the link to any app that can view it. Mode 3 asks the Chrome
                    // package specifically, in a new task. Mode 4 passes the page name and link to
                    // MWebView.open.
                    case 3:
                        if( tutorial.getLink().length() > 0 ) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(tutorial.getLink()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage("com.android.chrome");
                            startActivity(intent);
                        }
                        break;
                    case 4:
                        if( tutorial.getLink().length() > 0 ) MWebView.open(ActivityTutorialGallery.this,tutorial.getName(),tutorial.getLink());
                        break;
                }
            }
        });
    }
}
