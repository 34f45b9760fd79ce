/*
 * Shows the taxi assigned to the focused work order, lists all work orders kept by the app, and
 * offers hurry, cancel, share and call-more actions. onCreate binds views, sets listeners and runs
 * init, which fills the car panel through initCarInfo and the grid through setWorkList. Polling
 * and detail callbacks from MtaxiActivity call these two methods again to refresh the screen.
 * initCarInfo copies app.getFocusWork() into the work field, which the hurry, cancel, arrival time
 * and QR code code all read, so it must run before any of them. When there is no focus work or no
 * car info, the screen hands off through changeView.
 */
package com.obtetec.gettaxi;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.obtetec.gettaxi.adapter.WorkRecyclerAdapter;
import com.obtetec.gettaxi.asynctask.DoDispatch;
import com.obtetec.gettaxi.asynctask.HurryCar;
import com.obtetec.gettaxi.asynctask.WorkIdCancel;
import com.obtetec.gettaxi.data.CarInfo;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class CarComingForCallCar extends MtaxiActivity {
    public MtaxiButton btnHelp;
    public MtaxiButton btnMenu;
    public MtaxiButton btnPay;
    public MtaxiButton btnOther;
    public MtaxiButton btnHurry;
    public MtaxiButton btnCancel;
    public TextView textCarBrand;
    public TextView textCarNo;
    public TextView textArriveTime;
    public ClickableRecyclerView listWork;
    public MtaxiButton btnMoreWork;
    public WorkRecyclerAdapter adapter;
    /**
     * Copy of the app's focus work, set in initCarInfo; the hurry and cancel dialogs and
     * setArriveTime read it, not the work tapped in the list.
     */
    public Work work;
    public ImageView imgShareWidQR;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_driving_for_call_car);

        // Without a login the method stops before findView, so views, listeners and the adapter
        // are never bound.
        if (!app.isLoginSuccess()) {
            return;
        }

        findView();
        setListener();
        init();
    }

    /**
     * polling 有新工單取回
     */
    @Override
    public void onWorkListChange() {
        super.onWorkListChange();
        // Rebuilds the grid from app.getWorkList() so that work orders added by polling show up.
        setWorkList();
    }

    /**
     * polling取回狀態
     */
    @Override
    public void onGetState(Work gotWork) {
        super.onGetState(gotWork);
        // The adapter is refreshed first and then the car panel, because the focused work's state
        // may have changed its colour and arrival text.
        adapter.notifyDataSetChanged();
        initCarInfo();
    }

    /**
     * 先依工單狀態更新處理狀態，再交由父類處理
     */
    @Override
    public void onFocusWorkGetState() {

        // Brings the process state in line with the work state for states 2, 3 and 4 before the
        // parent handles the change; other states leave the process state as it was.
        switch (work.getState()) {
            case 2:
                if (work.getProcessState() != 2) {
                    work.setProcessState(2);
                }
                break;
            case 3:
                if (work.getProcessState() != 3) {
                    work.setProcessState(3);
                }
                break;
            case 4:
                if (work.getProcessState() != 4) {
                    work.setProcessState(4);
                }
                break;
        }
        super.onFocusWorkGetState();
    }

    /**
     * 工單明細更新
     */
    @Override
    public void onDetailUpdate(Work updateWork) {
        super.onDetailUpdate(updateWork);
        adapter.notifyDataSetChanged();
        initCarInfo();
    }

    private void findView() {
        btnHelp = findViewById(R.id.btn_help);
        btnMenu = findViewById(R.id.btn_personal);    // 功能選單
        btnPay = findViewById(R.id.btn_pay);
        btnOther = findViewById(R.id.btn_other);
        btnHurry = findViewById(R.id.btn_hurry);
        btnCancel = findViewById(R.id.btn_cancel);
        textCarBrand = findViewById(R.id.text_car_brand);
        textCarNo = findViewById(R.id.text_car_no);
        textArriveTime = findViewById(R.id.text_arrive_time);
        listWork = findViewById(R.id.list_work);
        btnMoreWork = findViewById(R.id.btn_more_work);
        imgShareWidQR = findViewById(R.id.img_share_wid_qr);
    }

    private void setListener() {
        // 回快速叫車
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focusing an empty Work and calling changeView leaves this car screen for the
                // view that matches a work with no state.
                app.setFocusWork(new Work());
                changeView();
            }
        });

        // 至功能選單功能
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(Page.PAGE_MENU, null, null);
            }
        });

        // 叫車清單點選
        listWork.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View v, int position, int action) {
                // Action 0 is a tap on a work item and action 1 goes to callMoreCar; other action
                // values do nothing.
                if (action == 0) {
                    // This local shadows the work field; inside the callback below,
                    // CarComingForCallCar.this.work still means the displayed work.
                    Work work = adapter.getItem(position);
                    // State 1 is a work still waiting for dispatch: with stored dispatch info it
                    // is sent again through DoDispatch, and without it a new call starts.
                    if (work.getState() == 1) {
                        DispatchInfo dispatchInfo = work.getDispatchInfo();
                        if (dispatchInfo == null) {
                            callMoreCar();
                        } else {
                            new DoDispatch(app, result -> {
                                // 異動工單列表、focusWork
                                app.setFocusWork(CarComingForCallCar.this.work);
                                removeWorkByWorkId(work.getWorkId());
                                startPollingAllWorkState();
                                setWorkList();
                            }, 1).executeOnExecutor(
                                    Executors.newSingleThreadExecutor(), dispatchInfo);
                        }
                    } else {
                        app.setFocusWork(work);
                        // States 2 to 4 have a car, so this screen refreshes in place; any other
                        // state needs a different view from changeView.
                        if (app.getFocusWork().getState() == 2 || app.getFocusWork().getState() == 3 || app.getFocusWork().getState() == 4) {
                            setWorkList();
                            initCarInfo();
                        } else {
                            changeView();
                        }
                    }
                } else if (action == 1) {
                    callMoreCar();
                }
            }
        });

        btnHurry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; only OK sends HurryCar for the displayed work, and
                // its result is ignored.
                JDialog.showDialog(CarComingForCallCar.this,
                        null,
                        "是否催車",
                        -1,
                        app.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new HurryCar(app, new OnTaskCompleted<String>() {
                                    @Override
                                    public void onTaskCompleted(String result) {
                                    }
                                }).executeOnExecutor(Executors.newSingleThreadExecutor(), work.getWorkId());
                            }
                        },
                        app.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 找到車3分鐘內與之後的取消訊息不同
                String message = System.currentTimeMillis() - work.getDispatchState().
                        getCarFoundTime() < 180000L ? app.getDispatchSettings().
                        getCancelMsg() : app.getDispatchSettings().getLateCancelMsg();

                JDialog.showDialog(
                        CarComingForCallCar.this
                        , app.getString(R.string.slide_cancel_call)
                        , message
                        , -1
                        , app.getString(R.string.call_car_call_taxi_cancel)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new WorkIdCancel(app, CarComingForCallCar.this, new OnTaskCompleted<WorkIdCancel.Response>() {
                                    @Override
                                    public void onTaskCompleted(WorkIdCancel.Response result) {
                                        // Only a status of exactly "OK" counts as success;
                                        // anything else offers to call the service phone.
                                        if ("OK".equals(result.getStatus())) {
                                            String workId = work.getWorkId();
                                            // 取消工單
                                            removeWorkByWorkId(workId);
                                            changeView();
                                            // 操作成功存到資料庫
                                            HistoryDb hisDb = new HistoryDb(CarComingForCallCar.this);
                                            // The database is opened, updated and closed around a
                                            // single call, so no handle is kept on this activity.
                                            hisDb.open();
                                            hisDb.setCancel(workId);
                                            hisDb.close();
                                        } else {
                                            JDialog.showDialog(
                                                    CarComingForCallCar.this,
                                                    null,
                                                    "取消失敗，請直撥 " + work.getDispatchState().getServicePhone() + " 取消叫車。",
                                                    -1,
                                                    app.getString(R.string.slide_call_cs),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // 執行撥打電話
                                                            if (checkPhonePermission()) {
                                                                UiHelper.doDialAction(CarComingForCallCar.this, work.getDispatchState().getServicePhone(), "9");
                                                            } else {
                                                                requestPhonePermission(902);
                                                            }
                                                        }
                                                    },
                                                    app.getString(R.string.cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                        }
                                    }
                                }).executeOnExecutor(Executors.newSingleThreadExecutor(), work.getWorkId());
                            }
                        }
                        , app.getString(R.string.call_car_call_taxi_no_cancel)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
            }
        });

        btnMoreWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callMoreCar();
            }
        });
    }

    private void init() {
        // These two buttons are never used on this screen, so they are hidden once here.
        btnOther.setVisibility(View.GONE);
        btnPay.setVisibility(View.GONE);
        adapter = new WorkRecyclerAdapter(this, false);
        // Work items appear three to a row.
        listWork.setLayoutManager(new GridLayoutManager(this, 3));
        listWork.setAdapter(adapter);
        // initCarInfo runs before setWorkList and needs the adapter already built, since later
        // callbacks notify it.
        initCarInfo();
        setWorkList();
    }

    /**
     * Hides the call-more button once the work count reaches the configured maximum, then loads
     * the focus work into the work field and fills the car panel. Display mode "plate" shows
     * brand, colour and plate number; any other mode shows the taxi label, brand and getCarNo5.
     * The state picks the colour and arrival text: 2 found, 3 arrived, 4 waiting three minutes.
     * For any other state the text keeps the normal colour and the arrival line is not updated. It
     * ends by drawing the share QR code.
     */
    public final void initCarInfo() {
        // 叫車數已達app.getDispatchSettings().getCallCarInfo().getMaxCar()移除'繼續叫車'按鈕
        btnMoreWork.setVisibility(app.getDispatchSettings().getCallCarInfo() != null && app.getWorkList().size() >= app.getDispatchSettings().getCallCarInfo().getMaxCar() ? View.GONE : View.VISIBLE);

        work = app.getFocusWork();
        // With no focus work or no car info there is nothing to show, so focus is cleared and
        // changeView picks another screen.
        if (work == null) {
            app.setFocusWork(null);
            changeView();
            return;
        }
        CarInfo car = work.getCarInfo();
        if (car == null) {
            app.setFocusWork(null);
            changeView();
            return;
        }

        int color = ContextCompat.getColor(this, R.color.text_normal);
        if ("plate".equals(car.getDrvDisplay())) {
            textCarBrand.setText(String.format("%s %s", car.getCarBrand(), car.getCarColor()));
            // An empty plate or getCarNo5 gives a blank line instead of a label with no value.
            textCarNo.setText(car.getCarId().length() > 0 ? String.format("%s %s", app.getString(R.string.car_coming_car_no), car.getCarId()) : "");
        } else {
            textCarBrand.setText(String.format("%s %s", app.getString(R.string.slide_taxi), car.getCarBrand()));
            textCarNo.setText(car.getCarNo5().length() > 0 ? String.format("%s %s", app.getString(R.string.car_coming_driver_mvpn), car.getCarNo5()) : "");
        }
        switch (work.getState()) {
            case 2:
                color = ContextCompat.getColor(this, R.color.work_state_found);
                setArriveTime();
                break;
            case 3:
                textArriveTime.setText("車輛已到，請上車");
                color = ContextCompat.getColor(this, R.color.work_state_arrive);
                break;
            case 4:
                textArriveTime.setText("車到3分鐘，請快上車");
                color = ContextCompat.getColor(this, R.color.work_state_hurry);
                break;
        }

        textCarBrand.setTextColor(color);
        textCarNo.setTextColor(color);
        textArriveTime.setTextColor(color);

        encoderShareWidQ();
    }

    public final void setArriveTime() {
        // Remaining time is car-found time plus getCarDelay minutes, converted to ms, minus now,
        // then divided by 60000 and rounded up. Example: a 5-minute delay with 150 seconds gone
        // leaves 150000 ms, and 150000 / 60000 gives 3.
        int leftMinute = (int) Math.ceil((work.getDispatchState().getCarFoundTime() + work.getDispatchState().getCarDelay() * 1000 * 60 - System.currentTimeMillis()) / (1000 * 60.0));
        // A car that is late or exactly due still shows 1 minute, never 0 or a negative count.
        if (leftMinute < 1) {
            leftMinute = 1;
        }
        textArriveTime.setText(String.format(Locale.TAIWAN, "%d分鐘到", leftMinute));
    }

    /**
     * Copies the app's work map into a new list for the adapter, so the adapter never holds the
     * map's own values view. When the car-boarding expiry setting is on, works in state 5 or 6 are
     * first removed, both from the map and through removeWorkByWorkId. A null work list gives the
     * adapter an empty list; a null CallCarInfo skips the removal.
     */
    public final void setWorkList() {
        ArrayList<Work> list = new ArrayList<>();
        if (app.getWorkList() != null) {
            if (app.getDispatchSettings().getCallCarInfo() != null) {
                // 上車逾期時，移除狀態為5、6的工單
                if (app.getDispatchSettings().getCallCarInfo().isOnCarExpire()) {
                    Iterator<Map.Entry<String, Work>> iter = app.getWorkList().entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, Work> set = iter.next();
                        Work order = set.getValue();
                        if (order.getState() == 5) {
                            // Removing through the iterator is what lets the loop change the map
                            // while it walks over it; the helper call then handles the rest of the
                            // removal.
                            iter.remove();
                            removeWorkByWorkId(order.getWorkId());
                        } else if (order.getState() == 6) {
                            iter.remove();
                            removeWorkByWorkId(order.getWorkId());
                        }
                    }
                }
            }
            list = new ArrayList<>(app.getWorkList().values());
        }
        adapter.setList(list);
    }

    /**
     * Builds a share link by replacing "wid" in the configured share URL with the work id, encodes
     * it as a 250 by 250 QR bitmap, and lets Glide put it into the image view. Every occurrence of
     * "wid" in the template is replaced, so the template must hold that text only where the id
     * belongs. The image view is made visible before encoding, and any exception is caught here
     * and goes no further.
     */
    private void encoderShareWidQ() {
        //生成QR碼
        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        try {
            // 分享乘車URL
            String shareUrl = app.getDispatchSettings().getShareUrl().replace("wid", work.getWorkId());
            imgShareWidQR.setVisibility(View.VISIBLE);
            Bitmap bitmap = barcodeEncoder.encodeBitmap(shareUrl, BarcodeFormat.QR_CODE, 250, 250);
            Glide.with(this)
                    .load(bitmap)
                    .into(imgShareWidQR);
        } catch (Exception e) {
        }
    }
}
