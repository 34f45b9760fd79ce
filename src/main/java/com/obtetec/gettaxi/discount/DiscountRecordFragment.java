/*
 * Shows a member's stored-value discount balance and discount tickets in two collapsible lists, in
 * one of three modes chosen by the tab argument: DISCOUNT_RECORD_TAB_USABLE_POINT, where taps
 * select, DISCOUNT_RECORD_TAB_NO_ACTIVE, or any other value, which shows all records. init reads
 * the arguments packed by newInstance, builds both adapters and starts async balance and record
 * requests. Their handlers fill the text views and adapters, and onResume reapplies the tab layout
 * and refetches. The discount handler pages with sn and both ticket handlers with ticketSn: they
 * clear their adapter when it is empty and treat a returned sn of "0" as the end of records. In the
 * usable tab a chosen section or ticket is saved in the BankSetting preferences and, with
 * isClickToFinish, reported through callBackData, where an empty id means the stored-value
 * balance.
 */
package com.obtetec.gettaxi.discount;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.DiscountRecordAdapter;
import com.obtetec.gettaxi.asynctask.GetDiscountBalance;
import com.obtetec.gettaxi.asynctask.GetDiscountRecordP2;
import com.obtetec.gettaxi.asynctask.GetDiscountTicketBalance;
import com.obtetec.gettaxi.asynctask.GetDiscountTicketRecord;
import com.obtetec.gettaxi.asynctask.GetDiscountUsableTicket;
import com.obtetec.gettaxi.bean.PointRecord;
import com.obtetec.gettaxi.bean.PrePayBalanceP2;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.ReverseGeocoding;
import com.obtetec.gettaxi.mPoint.ActivityPointAdd;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.LocationUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Must be created with arguments, as newInstance does, because init reads targetID and other keys
 * from getArguments() without a null check.
 */
public class DiscountRecordFragment extends BaseFragment {

    public ClickableRecyclerView recyclerViewDiscount;
    public ClickableRecyclerView recyclerViewTicket;
    /**
     * Adapter over recordList for stored-value discount records; aloneRecordAdapter below holds
     * tickets over aloneRecordList.
     */
    public DiscountRecordAdapter recordAdapter;
    public DiscountRecordAdapter aloneRecordAdapter;
    public MtaxiButton btnAdd;
    public TextView textDiscountBalance;
    public TextView textDiscountPendingBalance;
    public TextView textDiscountBalanceRecord;
    public TextView textDiscountTicketBalance;
    public TextView textDiscountTicketPendingBalance;
    public TextView textDiscountTicketBalanceRecord;
    public TextView textDiscountLine;
    public TextView textDiscountTicketLine;
    public MtaxiButton btnDiscountSelected;
    public MtaxiButton btnTicketSelected;
    public LinearLayout layoutDiscountUsablePoint;
    public LinearLayout layoutDiscountTicketUsablePoint;
    public LinearLayout layoutDiscountPending;
    public LinearLayout layoutDiscountTicketPending;
    public ConstraintLayout layoutDiscountBalance;
    public ConstraintLayout layoutDiscountTicketBalance;
    public ConstraintLayout layoutCallTaxi;
    public ConstraintLayout layoutToUsable;
    public LinearLayout btnCallTaxi;
    public LinearLayout btnCallPrePayTaxi;
    public ConstraintLayout layoutRecord;
    public LinearLayout layoutDiscount;
    public LinearLayout layoutDiscountTicket;
    public TextView textDiscountDisable;
    public View root;

    /**
     * Reverse-geocoded from the coordinates stored in the PickTeam preferences; stays null until
     * that lookup answers, and the call-taxi buttons pass it along as it is.
     */
    public Address address;
    /**
     * Set by setUserVisibleHint to whether a view already exists; onCreateView skips findView,
     * setListener and init while it is true.
     */
    public boolean isViewShown = false;
    public FusedLocationProviderClient locationClient;
    /**
     * Paging cursor sent with every discount record request and replaced by its responses; empty
     * means first page, so handlers clear their adapter, and a returned "0" means there are no
     * more records.
     */
    public String sn = "";
    /**
     * Same kind of cursor for the ticket list, kept apart from sn.
     */
    private String ticketSn = "";
    private boolean isLoadingRecord;
    private boolean isLoadingTicket;
    private static final ExecutorService REQUEST_EXECUTOR = Executors.newCachedThreadPool();
    public ArrayList<PointRecord> recordList = new ArrayList<>();
    public ArrayList<PointRecord> aloneRecordList = new ArrayList<>();

    /**
     * When true, each selection is also pushed to callBackData, so setCallBackData must have been
     * called first.
     */
    public boolean isClickToFinish;

    /**
     * One of DiscountMainRecordActivity's record tab constants; selects the layout, which requests
     * run and whether header taps select or expand.
     */
    public int tab;
    public String type;
    /**
     * Id of the chosen ticket, where an empty string means the stored-value balance is chosen. It
     * must be non-null before setDiscountSelected runs, which init ensures only when the argument
     * key is present.
     */
    public String selectedTicketId;
    /**
     * When true, init hides both sections and shows textDiscountDisable instead.
     */
    public boolean isLockDiscount;
    public boolean isSelectedDiscount;
    /**
     * Accordion state: the open or closed flags of the two lists, kept in step with their
     * visibility by the setExpend methods.
     */
    public boolean isExpendRecyclerView;
    public boolean isExpendRecyclerViewTicket;
    /**
     * BankSetting preferences, where every selection is saved under the key selectedTicketId.
     */
    public SharedPreferences bankSetting;

    /**
     * Chooses which list the record handlers open after loading; one of the four *_expand keys,
     * and an empty value matches no case and leaves expansion unchanged.
     */
    public String targetID;


    @Override
    public void onResume() {
        super.onResume();
        sn = "";
        ticketSn = "";
        // Opens the discount list first; the usable branch then hides it again, and
        // setDiscountSelected replaces the arrow icon set here with the check icons.
        setExpendRecyclerView(true);
        if(tab == DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT){
            //可以用
            btnAdd.setVisibility(View.VISIBLE);
            recyclerViewDiscount.setVisibility(View.GONE);
            btnDiscountSelected.setVisibility(View.VISIBLE);
            btnTicketSelected.setVisibility(View.VISIBLE);
            layoutCallTaxi.setVisibility(View.VISIBLE);
            setDiscountSelected();

            getDiscountUsableTicket();
        } else if (tab== DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_NO_ACTIVE){
            //已結算
            layoutDiscountUsablePoint.setVisibility(View.INVISIBLE);
            textDiscountLine.setVisibility(View.INVISIBLE);
            layoutDiscountTicketUsablePoint.setVisibility(View.INVISIBLE);
            textDiscountTicketLine.setVisibility(View.INVISIBLE);
            layoutCallTaxi.setVisibility(View.GONE);
            btnDiscountSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_arrow_top_small_light_gray));
            btnTicketSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_arrow_bottom_dark_gray));

            // Only ticket records are reloaded in this tab; the discount list keeps what init
            // loaded.
            getDiscountTicketRecord();

            setExpendRecyclerViewTicket(false);
        }else {
            //全部
            layoutDiscountUsablePoint.setVisibility(View.INVISIBLE);
            layoutDiscountPending.setVisibility(View.INVISIBLE);
            textDiscountLine.setVisibility(View.INVISIBLE);
            textDiscountBalanceRecord.setVisibility(View.VISIBLE);
            layoutCallTaxi.setVisibility(View.GONE);

            layoutDiscountTicketUsablePoint.setVisibility(View.INVISIBLE);
            layoutDiscountTicketPending.setVisibility(View.INVISIBLE);
            textDiscountTicketLine.setVisibility(View.INVISIBLE);
            textDiscountTicketBalanceRecord.setVisibility(View.VISIBLE);
            btnDiscountSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_arrow_top_small_light_gray));
            btnTicketSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_arrow_bottom_dark_gray));

            // Both record requests go out back to back, each carrying its own list's cursor
            // from the first page.
            getDiscountTicketRecord();

            getDiscountRecordP2();

            setExpendRecyclerViewTicket(false);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A non-null view means onCreateView has already run, so a later onCreateView will not
        // bind or wire views again.
        if (this.getView() != null) {
            isViewShown = true;
        } else {
            isViewShown = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated every time, but views are looked up and wired only when
        // isViewShown is false.
        root = inflater.inflate(R.layout.fragment_discount_record, container, false);

        if (!isViewShown) {
            findView();
            setListener();
            init();
        }

        return root;
    }

    /**
     * Binds every view field from root; setListener and init dereference these fields, so this
     * must run before them.
     */
    private void findView() {
        recyclerViewDiscount = root.findViewById(R.id.recyclerView_discount);
        recyclerViewTicket = root.findViewById(R.id.recyclerView_discount_ticket);
        btnAdd = root.findViewById(R.id.btn_add);
        textDiscountDisable = root.findViewById(R.id.text_discount_disable);

        layoutDiscountBalance = root.findViewById(R.id.layout_discount_balance);
        layoutDiscountUsablePoint = root.findViewById(R.id.layout_discount_usable_point);
        textDiscountBalance = root.findViewById(R.id.text_discount_balance);
        textDiscountLine = root.findViewById(R.id.text_discount_line);
        layoutDiscountPending = root.findViewById(R.id.layout_discount_pending);
        textDiscountPendingBalance = root.findViewById(R.id.text_discount_pending_balance);
        textDiscountBalanceRecord= root.findViewById(R.id.text_discount_balance_record);
        btnDiscountSelected =  root.findViewById(R.id.btn_discount_selected);

        layoutDiscountTicket = root.findViewById(R.id.layout_discount_ticket);
        layoutDiscountTicketUsablePoint = root.findViewById(R.id.layout_discount_ticket_usable_point);
        layoutDiscountTicketBalance = root.findViewById(R.id.layout_discount_ticket_balance);
        textDiscountTicketBalance = root.findViewById(R.id.text_discount_ticket_balance);
        textDiscountTicketBalanceRecord = root.findViewById(R.id.text_discount_ticket_balance_record);
        textDiscountTicketLine = root.findViewById(R.id.text_discount_ticket_line);
        layoutDiscountTicketPending = root.findViewById(R.id.layout_discount_ticket_pending_point);
        textDiscountTicketPendingBalance = root.findViewById(R.id.text_discount_ticket_pending_balance);
        btnTicketSelected = root.findViewById(R.id.btn_ticket_selected);

        layoutCallTaxi = root.findViewById(R.id.layout_call_taxi);
        btnCallTaxi = root.findViewById(R.id.btn_call_taxi);
        btnCallPrePayTaxi = root.findViewById(R.id.btn_call_prepay_taxi);
        layoutRecord = root.findViewById(R.id.layout_record);
        layoutDiscount = root.findViewById(R.id.layout_discount);
        layoutToUsable = root.findViewById(R.id.layout_to_usable);
    }

    private void setListener() {
        recyclerViewDiscount.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // 判断是否滑动到了列表的底部
                    recyclerView.canScrollVertically(1);
                }
            }
        });

        // Ticket taps only select in the usable tab; in the other tabs they do nothing.
        recyclerViewTicket.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {
                //可用才能點
                if (tab == DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT) {
                    PointRecord pointRecord = aloneRecordAdapter.getItem(position);
                    // The choice is persisted in BankSetting as well as kept in the field, then
                    // the adapter highlight and check icons are updated to match.
                    bankSetting.edit().putString("selectedTicketId", pointRecord.getTicketId()).apply();
                    selectedTicketId = pointRecord.getTicketId();
                    aloneRecordAdapter.setselectedTicketId(selectedTicketId);
                    isSelectedDiscount = true;
                    setDiscountSelected();
                    if (isClickToFinish) {
                        // Reports the ticket id to the host; callBackData must be set or this
                        // throws a NullPointerException.
                        callBackData.callBackData(selectedTicketId);
                    }
                }
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActivityPointAdd.class);
                Bundle bundle = new Bundle();
                bundle.putString("mode", "5");
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        // Passes address as currently held, which may still be null if reverse geocoding has not
        // answered; the two call buttons differ only in the boolean flag.
        btnCallTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toCallCar(activity, address, false, 7, null);
            }
        });

        btnCallPrePayTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.toCallCar(activity, address, true, 7, null);
            }
        });

        layoutDiscountBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the usable tab a tap selects the stored-value balance, represented by an
                // empty ticket id saved to preferences.
                if(tab == DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT){
                    selectedTicketId = "";
                    bankSetting.edit().putString("selectedTicketId", selectedTicketId).apply();
                    isSelectedDiscount = true;
                    setDiscountSelected();
                    if (isClickToFinish) {
                        callBackData.callBackData(selectedTicketId);
                    }
                }else {
                    // In other tabs the header toggles its list, and only when it has records;
                    // opening it closes the ticket list, so at most one list is open.
                    if(recordAdapter != null && recordAdapter.getItemCount() >0 ){
                        if(isExpendRecyclerView){
                            setExpendRecyclerView(false);
                        }else {
                            setExpendRecyclerView(true);
                            setExpendRecyclerViewTicket(false);
                        }
                    }
                }
            }
        });

        layoutDiscountTicketBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the usable tab the ticket header selects the first ticket, so position 0 wins
                // even if another ticket was chosen before. With no tickets the tap does nothing,
                // because the else branch skips this tab.
                if(tab == DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT && aloneRecordAdapter.getItemCount()>0){
                    PointRecord pointRecord = aloneRecordAdapter.getItem(0);
                    selectedTicketId = pointRecord.getTicketId();
                    bankSetting.edit().putString("selectedTicketId", selectedTicketId).apply();
                    isSelectedDiscount = true;
                    setDiscountSelected();
                    if (isClickToFinish) {
                        callBackData.callBackData(selectedTicketId);
                    }
                }else {
                    if(tab != DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT){
                        if(aloneRecordAdapter!=null && aloneRecordAdapter.getItemCount() >0){
                            if(isExpendRecyclerViewTicket){
                                setExpendRecyclerViewTicket(false);
                            }else {
                                setExpendRecyclerViewTicket(true);
                                setExpendRecyclerView(false);
                            }
                        }
                    }

                }
            }
        });


        // Switches the host to tab index 0 when hosted by DiscountMainRecordActivity; with any
        // other host the tap does nothing.
        layoutToUsable.setOnClickListener(view -> {
            if (activity instanceof DiscountMainRecordActivity){
                ((DiscountMainRecordActivity) activity).setSelect(0);
            }
        });

    }

    /**
     * Reads the arguments, starts the location and data requests, registers the sizing listeners
     * and then applies the tab layout unless the discount is locked.
     */
    private void init() {
        locationClient = LocationServices.getFusedLocationProviderClient(activity);
        bankSetting = activity.getSharedPreferences("BankSetting", Context.MODE_PRIVATE);

        Bundle bundle = getArguments();

        // Missing keys fall back to tab 0, an empty type and false.
        tab = (bundle != null && bundle.containsKey("tab")) ? bundle.getInt("tab") : 0;
        type = (bundle != null && bundle.containsKey("type"))? bundle.getString("type") : "";
        isClickToFinish = (bundle != null && bundle.containsKey("isClickToFinish")) ? bundle.getBoolean("isClickToFinish") : false;

        // Unlike the lines above, this dereferences bundle directly, so arguments are required
        // from here on.
        targetID = bundle.get("targetID") !=null ? bundle.getString("targetID"): "";

        if(bundle.containsKey("selectedTicketId")){
            // A null argument becomes "", meaning the stored-value selection; if the key is
            // absent, selectedTicketId stays null.
            selectedTicketId = bundle.getString("selectedTicketId") !=null ? bundle.getString("selectedTicketId"): "";
        }

        if(bundle.containsKey("isLockDiscount")){
            isLockDiscount = bundle.getBoolean("isLockDiscount") ;
        }
        if(bundle.containsKey("isSelectedDiscount")){
            isSelectedDiscount = bundle.getBoolean("isSelectedDiscount");
        }
        // newInstance never sets showList; when supplied it sets the discount list visibility,
        // which the tab branches below may override.
        if(bundle.containsKey("showList")){
            boolean isShow = bundle.getBoolean("showList");
            recyclerViewDiscount.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }

        // Hidden when hosted by the tab activity; the all-records branch below shows it again.
        if (activity instanceof DiscountMainRecordActivity){
            layoutToUsable.setVisibility(View.GONE);
        }

        getCurrentLocation();

        // Adapters must exist before the requests below return, since their handlers add rows to
        // them.
        initRecordAdapter();
        getDiscountBalance();
        getDiscountTicketBalance();

        // Discount records load in every tab from here; onResume reloads them only in the
        // all-records tab.
        getDiscountRecordP2();

        // Each listener sizes both lists once after the first layout and then removes itself.
        layoutRecord.getViewTreeObserver().addOnGlobalLayoutListener(layoutCallTaxiGlobalFocusChangeListener);
        layoutToUsable.getViewTreeObserver().addOnGlobalLayoutListener(layoutToUsableGlobalFocusChangeListener);
        // Matches the setExpendRecyclerView(true) call that onResume makes right after this.
        isExpendRecyclerView = true;
        // Locked mode hides both sections, though the balance and record requests above have
        // already been issued.
        if (isLockDiscount) {
            layoutDiscount.setVisibility(View.INVISIBLE);
            layoutDiscountTicket.setVisibility(View.INVISIBLE);
            textDiscountDisable.setVisibility(View.VISIBLE);

        }else{
            if(tab == DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT){
                //可以用
                btnAdd.setVisibility(View.VISIBLE);
                recyclerViewDiscount.setVisibility(View.GONE);
                btnDiscountSelected.setVisibility(View.VISIBLE);
                btnTicketSelected.setVisibility(View.VISIBLE);
                layoutCallTaxi.setVisibility(View.VISIBLE);
                setDiscountSelected();

                getDiscountUsableTicket();
            } else if (tab== DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_NO_ACTIVE){
                //已結算
                layoutDiscountUsablePoint.setVisibility(View.INVISIBLE);
                textDiscountLine.setVisibility(View.INVISIBLE);
                layoutDiscountTicketUsablePoint.setVisibility(View.INVISIBLE);
                textDiscountTicketLine.setVisibility(View.INVISIBLE);
                layoutCallTaxi.setVisibility(View.GONE);
                btnDiscountSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_arrow_top_small_light_gray));
                btnTicketSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_arrow_bottom_dark_gray));

                getDiscountTicketRecord();

                setExpendRecyclerViewTicket(false);
            }else {
                //全部
                layoutDiscountUsablePoint.setVisibility(View.INVISIBLE);
                layoutDiscountPending.setVisibility(View.INVISIBLE);
                textDiscountLine.setVisibility(View.INVISIBLE);
                textDiscountBalanceRecord.setVisibility(View.VISIBLE);
                layoutCallTaxi.setVisibility(View.GONE);

                layoutDiscountTicketUsablePoint.setVisibility(View.INVISIBLE);
                layoutDiscountTicketPending.setVisibility(View.INVISIBLE);
                textDiscountTicketLine.setVisibility(View.INVISIBLE);
                textDiscountTicketBalanceRecord.setVisibility(View.VISIBLE);

                // Unlike onResume, this branch shows layoutToUsable again, after the host check
                // above may have hidden it.
                layoutToUsable.setVisibility(View.VISIBLE);
                btnDiscountSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_arrow_top_small_light_gray));
                btnTicketSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_arrow_bottom_dark_gray));

                getDiscountTicketRecord();

                setExpendRecyclerViewTicket(false);
            }
        }
    }

    private void initRecordAdapter() {
        // Both adapters receive the tab and selectedTicketId at construction; later changes reach
        // the ticket adapter through setselectedTicketId.
        recordAdapter = new DiscountRecordAdapter(activity, recordList, tab,DiscountMainRecordActivity.DISCOUNT_TYPE_DISCOUNT ,selectedTicketId);
        recyclerViewDiscount.setAdapter(recordAdapter);
        aloneRecordAdapter = new DiscountRecordAdapter(activity, aloneRecordList, tab,DiscountMainRecordActivity.DISCOUNT_TYPE_TICKET,selectedTicketId);
        recyclerViewTicket.setAdapter(aloneRecordAdapter);
    }

    private void getDiscountBalance() {
        // Requests share one pooled executor whose idle threads end, so requests are not ordered
        // against one another and their handlers may complete in any order.
        new GetDiscountBalance(app, getDiscountBalanceHandler)
                .executeOnExecutor(REQUEST_EXECUTOR);
    }

    public final void getDiscountTicketBalance(){
        new GetDiscountTicketBalance(app, getDiscountTicketBalanceP2Handler)
                .executeOnExecutor(REQUEST_EXECUTOR);
    }

    public final void getDiscountUsableTicket(){
        if (isLoadingTicket) {
            return;
        }
        isLoadingTicket = true;
        new GetDiscountUsableTicket(app, getDiscountTicketHandler)
                .executeOnExecutor(REQUEST_EXECUTOR);
    }

    public final void getDiscountRecordP2() {
        if (isLoadingRecord) {
            return;
        }
        isLoadingRecord = true;
        GetDiscountRecordP2 task = new GetDiscountRecordP2(app, getDiscountRecordP2Handler);
        // Sends the current sn and tab; ticket records page with ticketSn instead.
        task.executeOnExecutor(REQUEST_EXECUTOR,
                task.new Request(
                        String.valueOf(sn), tab));
    }

    public final void getDiscountTicketRecord(){
        if (isLoadingTicket) {
            return;
        }
        isLoadingTicket = true;
        GetDiscountTicketRecord task = new GetDiscountTicketRecord(app,getDiscountTicketRecordHandler);
        task.executeOnExecutor(REQUEST_EXECUTOR,
                task.new Request(
                        String.valueOf(ticketSn), tab));
    }

    public OnTaskCompleted<PrePayBalanceP2> getDiscountBalanceHandler = new OnTaskCompleted<PrePayBalanceP2>() {
        @Override
        public void onTaskCompleted(PrePayBalanceP2 prePay) {
            // A null response shows 0 for both the balance and the pending amount.
            textDiscountBalance.setText(prePay != null ? String.valueOf(prePay.getBalance()) : "0");
            textDiscountPendingBalance.setText(prePay != null ? String.valueOf(prePay.getPendingBalance()) : "0");
            // Outside the usable tab a zero balance hides the discount button; a null response
            // leaves it as it is.
            if(prePay != null && prePay.getBalance() == 0){
                if(tab != DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT){
                    btnDiscountSelected.setVisibility(View.GONE);
                }
            }
        }
    };

    public OnTaskCompleted<PrePayBalanceP2> getDiscountTicketBalanceP2Handler = new OnTaskCompleted<PrePayBalanceP2>() {
        @Override
        public void onTaskCompleted(PrePayBalanceP2 prePay) {
            textDiscountTicketBalance.setText(prePay != null ? String.valueOf(prePay.getBalance()) : "0");
            textDiscountTicketPendingBalance.setText(prePay != null ? String.valueOf(prePay.getPendingBalance()) : "0");

            // Any response shows the ticket button, then in the usable tab a zero balance hides it
            // again, leaving nothing to select.
            if(prePay != null){
                btnTicketSelected.setVisibility(View.VISIBLE);
                if(prePay.getBalance() == 0){
                    if(tab == DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT) {
                        btnTicketSelected.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    public OnTaskCompleted<GetDiscountTicketRecord.Response> getDiscountTicketRecordHandler= new OnTaskCompleted<GetDiscountTicketRecord.Response>(){
        @Override
        public void onTaskCompleted(GetDiscountTicketRecord.Response response) {
            isLoadingTicket = false;
            if (response != null) {
                if (response.isSuccess()) {
                    // An empty ticketSn marks a first-page load, so old rows are cleared before
                    // appending.
                    if(ticketSn.length()==0){
                        aloneRecordAdapter.clear();
                    }
                    // A returned sn of "0" means the end of records: the list is left unchanged
                    // and a toast shows only while the activity is still alive.
                    if(!response.getSn().equals("0")){
                        for(int i=0;i<response.getList().size();i++){
                            aloneRecordAdapter.add(response.getList().get(i));
                        }
                        ticketSn = response.getSn();
                        // targetID forces which list is open; for example "pending_ticket_expand"
                        // closes the discount list and opens the ticket list.
                        switch (targetID){
                            case "record_discount_expand":
                            case "pending_discount_expand":
                                setExpendRecyclerView(true);
                                setExpendRecyclerViewTicket(false);
                                break;

                            case "pending_ticket_expand":
                            case "record_ticket_expand":
                                setExpendRecyclerView(false);
                                setExpendRecyclerViewTicket(true);
                                break;
                        }
                        // An empty ticket list hides its button; otherwise, if the discount
                        // adapter has no rows when this response arrives, the ticket list is
                        // opened instead.
                        if(aloneRecordAdapter.getItemCount() == 0){
                            btnTicketSelected.setVisibility(View.GONE);
                        }else {
                            if(recordAdapter.getItemCount()==0){
                                setExpendRecyclerViewTicket(true);
                            }
                        }
                    }else {
                        if (!activity.isFinishing() && !activity.isDestroy()) {
                            Toast.makeText(activity, app.getString(R.string.mpoint_record_bottom), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    };

    public OnTaskCompleted<GetDiscountRecordP2.Response> getDiscountRecordP2Handler = new OnTaskCompleted<GetDiscountRecordP2.Response>() {
        @Override
        public void onTaskCompleted(GetDiscountRecordP2.Response response) {
            isLoadingRecord = false;
            if (response != null && response.isSuccess()) {
                if(sn.length() == 0){
                    recordAdapter.clear();
                }
                if(!response.getSn().equals("0")){
                    for(int i=0;i<response.getList().size();i++){
                        recordAdapter.add(response.getList().get(i));
                    }
                    sn = response.getSn();
                    switch (targetID){
                        case "record_discount_expand":
                        case "pending_discount_expand":
                            setExpendRecyclerView(true);
                            setExpendRecyclerViewTicket(false);
                            break;

                        case "pending_ticket_expand":
                        case "record_ticket_expand":
                            setExpendRecyclerView(false);
                            setExpendRecyclerViewTicket(true);
                            break;
                    }

                    // Outside the usable tab an empty discount list hides its button and
                    // collapses, and the ticket list opens if it already holds rows; for example 0
                    // discount records and 3 tickets leave only the ticket list open.
                    if(recordAdapter.getItemCount() == 0 && tab != DiscountMainRecordActivity.DISCOUNT_RECORD_TAB_USABLE_POINT){
                        //如果儲蓄點為空,不能點
                        btnDiscountSelected.setVisibility(View.GONE);
                        setExpendRecyclerView(false);

                        if(aloneRecordAdapter.getItemCount()>0){
                            setExpendRecyclerViewTicket(true);
                        }
                    }
                }else {
                    if (!activity.isFinishing() && !activity.isDestroy()) {
                        Toast.makeText(activity, app.getString(R.string.mpoint_record_bottom), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    public OnTaskCompleted<GetDiscountUsableTicket.Response> getDiscountTicketHandler = new OnTaskCompleted<GetDiscountUsableTicket.Response>(){
        @Override
        public void onTaskCompleted(GetDiscountUsableTicket.Response response) {
            isLoadingTicket = false;
            if (response != null){
                if (response.isSuccess()){
                    if(ticketSn.length()==0){
                        aloneRecordAdapter.clear();
                    }
                    if(!response.getSn().equals("0")){
                        // Adds the whole page in one call, then scrollTicketIndex moves the list
                        // to the saved selection.
                        aloneRecordAdapter.addAll(response.getList());
                        ticketSn = response.getSn();
                        scrollTicketIndex();

                        if(aloneRecordAdapter.getItemCount() == 0){
                            btnTicketSelected.setVisibility(View.GONE);
                        }
                    }else {
                        if (!activity.isFinishing() && !activity.isDestroy()) {
                            Toast.makeText(activity, app.getString(R.string.mpoint_record_bottom), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    };

    /**
     * Scans aloneRecordList for a ticket whose id equals selectedTicketId and, 50 ms later,
     * smooth-scrolls the ticket list there; a match at index 3 scrolls to position 3. Every
     * matching index gets its own post, and an empty selection scrolls nothing.
     */
    public final void scrollTicketIndex() {
        if(aloneRecordList != null && aloneRecordList.size()>0){
            // Requires selectedTicketId to be non-null, since its length is read directly.
            if(selectedTicketId.length()>0){
                for(int i=0;i<aloneRecordList.size();i++){
                    if(aloneRecordList.get(i).getTicketId().equals(selectedTicketId)){
                        int ticketIndex = i;
                        int scrollDuration = 50;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerViewTicket.smoothScrollToPosition(ticketIndex);
                            }
                        }, scrollDuration);
                    }
                }
            }

        }
    }

    /**
     * Runs once after layoutRecord's first layout, sizing both lists against layoutCallTaxi; a
     * GONE view measures 0 high, so it subtracts nothing in tabs that hide it.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutCallTaxiGlobalFocusChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            setRecyclerViewHeight(layoutCallTaxi);
            setRecyclerViewTicketHeight(layoutCallTaxi);
            layoutRecord.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    /**
     * Same sizing measured against layoutToUsable, removed from that view's own observer after the
     * first call.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutToUsableGlobalFocusChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            setRecyclerViewHeight(layoutToUsable);
            setRecyclerViewTicketHeight(layoutToUsable);
            layoutToUsable.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };


    /**
     * Fixes the discount list height to what remains of layoutRecord after the headers, the given
     * bottom view, a 40-density margin and layoutCallTaxi.
     */
    public final void setRecyclerViewHeight(View bottomLayout){
        ViewGroup.LayoutParams lp = recyclerViewDiscount.getLayoutParams();

        // The margin is 40 dp. Example at density 3: record 2000, balance 200, ticket section
        // 300, bottom 100, margin 120, call taxi 0 gives 2000 - 200 - 300 - 100 - 120 - 0 = 1280.
        lp.height = layoutRecord.getHeight()
                 - layoutDiscountBalance.getHeight()
                 - layoutDiscountTicket.getHeight()
                 - bottomLayout.getHeight()
                 - (int) (Resources.getSystem().getDisplayMetrics().density * 40)
                - layoutCallTaxi.getHeight();

        recyclerViewDiscount.setLayoutParams(lp);

    }


    //這邊要扣除動態的高度
    public final void setRecyclerViewTicketHeight(View bottomLayout){
        // Same calculation for the ticket list, subtracting the whole discount section instead of
        // the ticket section and using a 20-density margin, which is 60 px at density 3.
        ViewGroup.LayoutParams lp = recyclerViewTicket.getLayoutParams();

        lp.height = layoutRecord.getHeight()
                 - layoutDiscount.getHeight()
                 - layoutDiscountTicketBalance.getHeight()
                 - bottomLayout.getHeight()
                 - (int) (Resources.getSystem().getDisplayMetrics().density * 20)
                - layoutCallTaxi.getHeight();

        recyclerViewTicket.setLayoutParams(lp);

    }

    @SuppressLint("MissingPermission")
    private void getCurrentLocation() {
        // Returns without geocoding when neither fine nor coarse location permission is granted,
        // so address stays null.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 未擁有權限
            return;
        }
        // Coordinates come from the PickTeam preferences, falling back to LocationUtil's default
        // point, and are kept as strings until parsed in the success callback.
        String latitude = app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("default_latitude", String.valueOf(LocationUtil.getDefaultLatLng().latitude));
        String longitude = app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).getString("default_longitude", String.valueOf(LocationUtil.getDefaultLatLng().longitude));

        // The listener is tied to the activity, so Play services drops it when the activity stops;
        // on success the stored coordinates, not the returned Location, are reverse-geocoded into
        // address.
        locationClient.getLastLocation()
                .addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        LatLng latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                        LatLng[] latLngArray = new LatLng[]{latLng};
                        new ReverseGeocoding(app, new OnTaskCompleted<ReverseGeocoding.Response>() {
                            @Override
                            public void onTaskCompleted(ReverseGeocoding.Response response) {
                                if (response != null) {
                                    address = response.getAddress();
                                }
                            }
                        }, app.getMapApiSetting().getType()).executeOnExecutor(Executors.newSingleThreadExecutor(), latLngArray);
                    }
                });
    }

    /**
     * Packs the arguments init reads; type and showList are never set here, so init uses their
     * defaults.
     */
    public static DiscountRecordFragment newInstance(int index, boolean isClickToFinish, String selectedTicketId,boolean isLockDiscount,boolean isSelectedDiscount,String targetID) {
        Bundle bundle = new Bundle();
        bundle.putInt("tab", index);
        bundle.putBoolean("isClickToFinish", isClickToFinish);
        bundle.putString("selectedTicketId", selectedTicketId);
        bundle.putBoolean("isLockDiscount",isLockDiscount);
        bundle.putBoolean("isSelectedDiscount",isSelectedDiscount);
        bundle.putString("targetID",targetID);

        DiscountRecordFragment f = new DiscountRecordFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * A red check marks the chosen side: an empty selectedTicketId marks the stored-value balance,
     * any other id marks the ticket section, and with no selection both are gray. The same buttons
     * also show expand arrows, so a later setExpend call replaces these check icons.
     */
    public void setDiscountSelected(){
        if (isSelectedDiscount) {
            if (selectedTicketId.equals("")) {
                btnDiscountSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_check_small_red));
                btnTicketSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_check_small_gray));
            } else {
                btnDiscountSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_check_small_gray));
                btnTicketSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_check_small_red));
            }
            // Keeps the ticket adapter's highlighted row in step with the check icons.
            aloneRecordAdapter.setselectedTicketId(selectedTicketId);
        } else {
            btnDiscountSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_check_small_gray));
            btnTicketSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_check_small_gray));
        }
    }
    /**
     * Opens or closes the discount list and sets the arrow icon; opening still shows nothing when
     * recordAdapter is empty, although isExpendRecyclerView becomes true.
     */
    public final void setExpendRecyclerView(boolean isOpen){
        Animation animation = AnimationUtils.loadAnimation(activity,R.anim.grow_from_top);
        animation.reset();
        if(isOpen){
            isExpendRecyclerView = true;
            recyclerViewDiscount.setVisibility(recordAdapter.getList().size() >0 ? View.VISIBLE : View.GONE);
            btnDiscountSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_arrow_top_small_light_gray));
        }else {
            isExpendRecyclerView = false;
            recyclerViewDiscount.setVisibility(View.GONE);
            btnDiscountSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_arrow_bottom_dark_gray));
        }
    }
    /**
     * Ticket counterpart, which on opening shows the list even when it has no rows.
     */
    public final void setExpendRecyclerViewTicket(boolean isOpen){
        Animation animation = AnimationUtils.loadAnimation(activity,R.anim.grow_from_top);
        animation.reset();
        if(isOpen){
            isExpendRecyclerViewTicket = true;
            recyclerViewTicket.setVisibility(View.VISIBLE);
            btnTicketSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_arrow_top_small_light_gray));
        }else {
            isExpendRecyclerViewTicket = false;
            recyclerViewTicket.setVisibility(View.GONE);
            btnTicketSelected.setBackground(activity.getResources().getDrawable(R.drawable.ic_arrow_bottom_dark_gray));
        }
    }

    /**
     * Receives the selected id; an empty string means the stored-value balance was chosen.
     */
    public interface CallBackData {
        void callBackData(String id);
    }

    public CallBackData callBackData;

    /**
     * Must be called before any selection when isClickToFinish is true.
     */
    public void setCallBackData(CallBackData callBackData) {
        this.callBackData = callBackData;
    }
}
