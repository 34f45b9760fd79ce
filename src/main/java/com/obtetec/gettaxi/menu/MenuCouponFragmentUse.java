/*
 * Shows the signed-in member's coupons in a scrolling list and loads them only once the fragment
 * is both built and visible. onCreateView binds the views, wires a scroll listener, creates the
 * adapter and then calls lazyLoad. lazyLoad either reuses the coupon list held by TaxiApp or
 * starts a GetCouponV8 task. The task's result comes back through getCouponV8Handler, which
 * refills the adapter and toggles the empty-state text.
 */
package com.obtetec.gettaxi.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.LazyFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.CouponDetailAdapter;
import com.obtetec.gettaxi.asynctask.GetCouponV8;
import com.obtetec.gettaxi.bean.PayCouponBean;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MenuCouponFragmentUse extends LazyFragment {
  public View child;
  public TaxiApp app;
  public ClickableRecyclerView couponRecyclerView;
  public CouponDetailAdapter couponAdapter;
  public TextView textDesc;

  @Override
  public View onCreateView(
          LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState
  ) {
    // Inflate the layout for this fragment
    child = inflater.inflate(R.layout.menu_coupon_fragment_use, container, false);
    app = (TaxiApp) getActivity().getApplicationContext();

    findView();
    setListener();
    init();
    return child;
  }
  private void findView() {
    couponRecyclerView = (ClickableRecyclerView) child.findViewById(R.id.recyclerView_coupon);
    textDesc = (TextView) child.findViewById(R.id.text_desc);
  }
  private void setListener() {
    couponRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Positive dy means the list moved down; canScrollVertically(1) returning false means the
        // bottom is reached, so the notice is shown on every downward scroll event at the end.
        if (dy > 0) {
          if (!couponRecyclerView.canScrollVertically(1)) {
            Toast.makeText(activity, app.getString(R.string.mpoint_record_bottom), Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
  }
  public ArrayList<PayCouponBean> couponList = new ArrayList();
  public boolean isPrepared;
  private void init() {
    // isPrepared must be set before lazyLoad runs, or its guard would skip loading on first
    // creation.
    isPrepared = true;
    initCouponAdapter();
    lazyLoad();
  }
  private void initCouponAdapter() {
    couponAdapter = new CouponDetailAdapter(activity, couponList, true);
    couponRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
    couponRecyclerView.setAdapter(couponAdapter);
  }
  @Override
  public void lazyLoad() {
    // Both flags are needed: isPrepared means the views and adapter exist, and isVisible comes
    // from LazyFragment, so a hidden page does not load.
    if (isPrepared && isVisible) {
      // Guests are sent to the login flow and get no coupon request.
      if (app.getMemberProfile().isGuest()) {
        UiHelper.loginLaterAct(getActivity(), false);
        return;
      }
      // The cached list is reused only if it has more than one entry and "last_get_coupon" is
      // under 180000 ms old; for example, a value written 100 s ago gives 100000 < 180000, so the
      // cache is used. Anything older, or a missing key read as 0, triggers a fresh request.
      if (app.getCouponList() != null &&
              app.getCouponList().size() > 1 &&
              System.currentTimeMillis() - app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getLong("last_get_coupon", 0) < 180000
      ) {
        couponAdapter.addAll(app.getCouponList());
      } else {
        getCouponV8();
      }
    }
  }
  public OnTaskCompleted<ArrayList<PayCouponBean>> getCouponV8Handler = new OnTaskCompleted<ArrayList<PayCouponBean>>() {
    @Override
    public void onTaskCompleted(ArrayList<PayCouponBean> payCoupons) {
      JDialog.cancelLoading();
      // A null result is treated as a failed request; the dialog's button calls finish().
      if (payCoupons != null) {
        couponAdapter.clear();
        couponAdapter.addAll(payCoupons);
        app.setCouponList(couponList);
      } else if (isAdded() && activity != null) {
        JDialog.showDialog(
                activity,
                app.getString(R.string.note),
                app.getString(R.string.no_resp),
                app.getString(R.string.iknow),
                null,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                  }
                }, false, null, -1
        );
      }
      // The empty-state text is shown whenever the adapter holds no items, whether the request
      // succeeded or failed.
      textDesc.setVisibility(
              couponAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE
      );
    }
  };
  public final void getCouponV8() {
    // The loading dialog is skipped when the host activity is finishing or destroyed; the request
    // is still sent.
    if (! activity.isDestroy() && ! activity.isFinishing()) {
      JDialog.showLoading(activity, app.getString(R.string.waiting));
    }
    GetCouponV8 task = new GetCouponV8(app, getCouponV8Handler);
    // Each call creates a new single-thread executor, so separate calls do not queue behind one
    // another.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    task.executeOnExecutor(
            executor,
            task.new Request("", "C", "0")
    );
    executor.shutdown();
  }
}
