/*
 * Displays a list of benefit advertisements and reports show and click events to the host
 * MtaxiActivity. After the view is created it sizes the list, attaches the click handler and calls
 * getMainPage. getMainPage uses the ad benefits cached in app ad settings when there are any;
 * otherwise it shows built-in defaults and fetches ads in the background. An optional
 * OnLoadingListener hears onLoading at the start and onFinish whenever a list is ready, which can
 * happen twice when defaults are shown before the fetch returns. Each setListAd call replaces the
 * adapter and sends one Show event per item.
 */
package com.obtetec.gettaxi.menu;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.adapter.MainMenuAdAdapter;
import com.obtetec.gettaxi.asynctask.GetAdvertisementData;
import com.obtetec.gettaxi.bean.AdvertisementDatas;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.util.ClickableRecyclerView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainMenuAdFragment extends BaseFragment {

    private static final ExecutorService AD_EXECUTOR = Executors.newSingleThreadExecutor();

    public View root;
    public TaxiApp app;
    public ClickableRecyclerView listAd;
    public MainMenuAdAdapter adAdapter;
    public OnLoadingListener loadingListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_main_menu_ad, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getMainPage and setListAd read ad settings through this field, so neither may run before
        // this assignment.
        app = (TaxiApp) requireContext().getApplicationContext();
        findView();
        setListener();
        init();
    }

    private void findView() {
        listAd = root.findViewById(R.id.list_ad);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = listAd.getLayoutParams();
        if (layoutParams != null) {
            // The list height is half the screen height, so a display 1920 px tall gives 960 px;
            // if the view has no layout params yet, the size is left alone.
            layoutParams.height = (int) (dm.heightPixels * 0.5);
            listAd.setLayoutParams(layoutParams);
        }
        // Declares that content changes do not resize the list, which matches the fixed height set
        // above; with the item animator removed, new items appear without change animations.
        listAd.setHasFixedSize(true);
        listAd.setItemAnimator(null);
    }

    private void setListener() {
        listAd.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {
                try {
                    // Reads from the current adapter, so a click before setListAd has built one
                    // ends in the catch block and is ignored, as is any other failure while
                    // routing the ad.
                    AdvertisementDatas ad = adAdapter.getItem(position);
                    ((MtaxiActivity) activity).setPageIdAction(activity, ad.getActionType(), ad.getActionTarget(), ad.getName());
                    ((MtaxiActivity) activity).sendAdEvent(ad.getName(), ad.getAdId(), "Benefit", "Click");
                } catch (Exception e) {
                }
            }
        });
    }

    private void init() {
        getMainPage();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Lets a host show and hide its own loading indicator around getMainPage.
     */
    public interface OnLoadingListener {
        void onLoading();

        void onFinish();
    }

    public final void getMainPage() {
        if (loadingListener != null) {
            loadingListener.onLoading();
        }
        // With no activity attached nothing is loaded; onLoading has already been sent by this
        // point.
        if (activity == null) {
            return;
        }

        if (app.getAdSettings().getAdBenefit() != null && app.getAdSettings().getAdBenefit().size() > 0) {
            if (loadingListener != null) {
                loadingListener.onFinish();
            }
            setListAd(app.getAdSettings().getAdBenefit());
        } else {
            ArrayList<AdvertisementDatas> defaultDatas = AdvertisementDatas.DefaultHaveCar(activity, "benefit");
            // Defaults are shown only when the list is non-empty and its first entry is not named
            // defaultHaveCarMap; in either case the fetch below still runs.
            if (!defaultDatas.isEmpty() && !"defaultHaveCarMap".equals(defaultDatas.get(0).getName())) {
                if (loadingListener != null) {
                    loadingListener.onFinish();
                }
                setListAd(defaultDatas);
            }
            GetAdvertisementData getAdvertisementData = new GetAdvertisementData(app, activity, new OnTaskCompleted<ArrayList<AdvertisementDatas>>() {
                @Override
                public void onTaskCompleted(ArrayList<AdvertisementDatas> result) {
                    if (loadingListener != null) {
                        loadingListener.onFinish();
                    }
                    // The callback ignores result and rereads the benefit list from app ad
                    // settings, so defaults already on screen stay when that list is still empty.
                    if (app.getAdSettings().getAdBenefit() != null && app.getAdSettings().getAdBenefit().size() > 0) {
                        setListAd(app.getAdSettings().getAdBenefit());
                    }
                }
            });
            // The request is tagged before_ride and runs on a shared single-thread executor.
            getAdvertisementData.executeOnExecutor(AD_EXECUTOR, getAdvertisementData.new Request("before_ride"));
        }
    }

    public final void setListAd(ArrayList<AdvertisementDatas> datas) {
        if (activity != null) {
            // datas must not be null; an empty list or a fragment that is no longer added leaves
            // the current adapter untouched.
            if (datas.size() > 0 && isAdded()) {
                adAdapter = new MainMenuAdAdapter(app, requireContext());
                listAd.setAdapter(adAdapter);
                adAdapter.setList(datas);
                for (AdvertisementDatas ad : datas) {
                    ((MtaxiActivity) activity).sendAdEvent(ad.getName(), ad.getAdId(), "Benefit", "Show");
                }
            }
        }
    }

    public void setLoadingListener(OnLoadingListener onLoadingListener) {
        this.loadingListener = onLoadingListener;
    }
}
