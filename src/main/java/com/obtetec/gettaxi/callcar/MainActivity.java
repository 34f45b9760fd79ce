/*
 * The home screen for a new order, opened by Controller when no ride is under way. In map mode
 * ("home_page_mode" = "map" in PickTeam) it opens GmapMainActivity at once and continues with the
 * origin that screen returns (the call-car build opens GmapMainActivityForCallCar instead); in
 * text mode it shows the pickup and destination rows, recent pickups, favourite places and the
 * service and booking-form buttons. A chosen point goes to PlaceActivity for the stops, and the
 * stops go to CallCarActivity for the call. The order being built is the shared DispatchActivity
 * dispatchInfo.
 */
package com.obtetec.gettaxi.callcar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.GmapMainActivityForCallCar;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.adapter.FavoriteAdapter;
import com.obtetec.gettaxi.adapter.FormAdapter;
import com.obtetec.gettaxi.adapter.HistorySimplifyRecyclerAdapter;
import com.obtetec.gettaxi.adapter.ServiceAdapter;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.chatting.activity.ChatRoomListActivity;
import com.obtetec.gettaxi.chatting.utils.ChatManager;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.database.FavoriteDb;
import com.obtetec.gettaxi.databinding.ActivityMainBinding;
import com.obtetec.util.ClickableRecyclerView;
import com.obtetec.util.Triple;

import java.util.ArrayList;

public class MainActivity extends DispatchActivity {
    public static final int REQUEST_MAP = 1;
    public static final int REQUEST_CALL_CAR = 7;
    public static final int REQUEST_PLACE = 8;

    public ActivityMainBinding binding;
    public HistorySimplifyRecyclerAdapter historyAdapter;
    public FavoriteAdapter favoriteAdapter;
    public ServiceAdapter serviceAdapter;
    public FormAdapter formAdapter;
    public TextView textOrigin, textDestination;
    /**
     * Set when GmapMainActivity asked for the text home ("showAutoCompleteList" false), so the map
     * is not reopened while this screen stays.
     */
    public boolean isTextMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!app.isLoginSuccess()) return;
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setListener();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (binding == null) return;
        ChatManager.getInstance().setActivity(this);
        setupChatMsgButton();
        setHistoryList();
        setFavoriteList();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Going home again (Page.PAGE_HOME) starts a new order.
        if (binding != null) init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_MAP:
                if (resultCode != RESULT_OK || data == null) {
                    // Leaving the map home leaves the app.
                    finish();
                    return;
                }
                Address address = (Address) data.getSerializableExtra("address");
                if (address != null) dispatchInfo.setOrigin(address);
                if (data.getBooleanExtra("isCheckOrigin", false)) dispatchInfo.setCheckOrigin(true);
                if (!data.getBooleanExtra("showAutoCompleteList", true)) {
                    isTextMode = true;
                    setPoints();
                    return;
                }
                setPoints();
                // The map hands over the origin; the stops are set next.
                if (dispatchInfo.getOrigin() != null) toPlace(1);
                break;
            case REQUEST_PLACE:
                if (resultCode == RESULT_OK && data != null && data.hasExtra("point")) {
                    ArrayList<Address> point = (ArrayList<Address>) data.getSerializableExtra("point");
                    dispatchInfo.setPoint(point);
                    setPoints();
                    if (dispatchInfo.getOrigin() != null) toCallCar();
                } else if (isMapMode()) {
                    toMap();
                }
                break;
            case REQUEST_CALL_CAR:
                setPoints();
                if (resultCode == RESULT_CANCELED && isMapMode()) toMap();
                break;
        }
    }

    private void setListener() {
        binding.btnChatting.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, ChatRoomListActivity.class);
            intent.putExtra("fromChatRoom", false);
            startActivity(intent);
        });
        binding.logo.setOnClickListener(v -> changePage(Page.PAGE_MENU, null, null));
        binding.imgArrowDown.setOnClickListener(v -> binding.slideLayout.smoothScrollTo(0, binding.viewPoints.getBottom()));
        binding.listHistory.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {
                Triple<Address, String, String> history = historyAdapter.getItem(position);
                dispatchInfo.setOrigin(history.getFirst());
                setPoints();
                toPlace(1);
            }
        });
        binding.listFavorite.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {
                FavoriteBean favorite = favoriteAdapter.getItem(position);
                if (favorite.getAddress() == null) return;
                dispatchInfo.setOrigin(favorite.getAddress());
                setPoints();
                toPlace(1);
            }
        });
        binding.recyclerService.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {
                com.obtetec.gettaxi.data.Service service = serviceAdapter.getItem(position);
                // Type "2" opens an outside viewer, "3" a page id, "4" the in-app web view.
                switch (service.getType()) {
                    case "2":
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(service.getLink())));
                        break;
                    case "3":
                        setPageIdAction(MainActivity.this, 2, service.getLink(), "");
                        break;
                    case "4":
                        MWebView.open(MainActivity.this, service.getName(), service.getLink());
                        break;
                }
            }
        });
        binding.recyclerForm.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {
                String url = formAdapter.getItem(position).getUrl();
                if ("CallTaxi".equals(url)) {
                    toPlace(dispatchInfo.getOrigin() == null ? 0 : 1);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("type", url);
                changePage(Page.PAGE_BOOKING, bundle, null);
            }
        });
    }

    /**
     * Sets up the order (the shared dispatchInfo, made when there is none, as the map home does)
     * with the origin the caller gave (if any), the text rows and lists, then the map in map mode.
     */
    private void init() {
        if (dispatchInfo == null) dispatchInfo = new DispatchInfo();
        Address address = (Address) getIntent().getSerializableExtra("address");
        if (address != null) dispatchInfo.setOrigin(address);
        isTextMode = false;

        binding.listHistory.setLayoutManager(new LinearLayoutManager(this));
        binding.listFavorite.setLayoutManager(new LinearLayoutManager(this));
        binding.listAutocomplete.setLayoutManager(new LinearLayoutManager(this));
        binding.listAutocomplete.setVisibility(View.GONE);
        binding.textNoDbHint.setVisibility(View.GONE);
        // The VVIP badge follows the referral level, as on the pay selection screen.
        binding.imgVvipCert.setVisibility("vvip".equals(getSharedPreferences("Recommend", MODE_PRIVATE).getString("referLevel", "")) ? View.VISIBLE : View.GONE);

        binding.viewPoints.removeAllViews();
        textOrigin = addPointRow(R.string.main_origin_hint, 0);
        textDestination = addPointRow(R.string.main_destination_hint, 1);
        setPoints();
        setServiceList();
        if (isMapMode()) toMap();
    }

    private TextView addPointRow(int hint, final int target) {
        View row = getLayoutInflater().inflate(R.layout.item_callcar_address, binding.viewPoints, false);
        TextView text = row.findViewById(R.id.text_address);
        ((TextView) row.findViewById(R.id.text_memo)).setText(hint);
        row.setOnClickListener(v -> toPlace(target));
        binding.viewPoints.addView(row);
        return text;
    }

    public final boolean isMapMode() {
        return TaxiApp.isCallCar() || !isTextMode && "map".equals(getSharedPreferences("PickTeam", MODE_PRIVATE).getString("home_page_mode", ""));
    }

    private void setPoints() {
        if (textOrigin == null) return;
        Address origin = dispatchInfo.getOrigin();
        Address dest = dispatchInfo.getDestination();
        textOrigin.setText(origin == null ? "" : origin.getLocaleDisplay().length() > 0 ? origin.getLocaleDisplay() : origin.getDisplay());
        textDestination.setText(dest == null ? "" : dest.getLocaleDisplay().length() > 0 ? dest.getLocaleDisplay() : dest.getDisplay());
        binding.textHint.setText(origin == null ? app.getString(R.string.main_origin_hint) : app.getString(R.string.main_destination_hint));
    }

    public final void setHistoryList() {
        ArrayList<Triple<Address, String, String>> list = History.filterHistoryAddr(this, app);
        historyAdapter = new HistorySimplifyRecyclerAdapter(this, list, app);
        binding.listHistory.setAdapter(historyAdapter);
        binding.listHistory.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
    }

    public final void setFavoriteList() {
        FavoriteDb db = new FavoriteDb(this);
        db.open();
        ArrayList<FavoriteBean> list = db.getAll(this);
        db.close();
        favoriteAdapter = new FavoriteAdapter(this);
        favoriteAdapter.setList(list);
        binding.listFavorite.setAdapter(favoriteAdapter);
        binding.listFavorite.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void setServiceList() {
        if (app.getDispatchSettings().getService() == null || app.getDispatchSettings().getService().size() == 0) {
            binding.recyclerService.setVisibility(View.GONE);
            binding.recyclerForm.setVisibility(View.GONE);
            return;
        }
        serviceAdapter = new ServiceAdapter(this, app.getDispatchSettings().getService());
        binding.recyclerService.setAdapter(serviceAdapter);
        if (app.getDispatchSettings().getService(0).getForm() != null) {
            formAdapter = new FormAdapter(this, app.getDispatchSettings().getService(0).getForm());
            binding.recyclerForm.setAdapter(formAdapter);
        }
        binding.recyclerForm.setVisibility(formAdapter != null && formAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public final void toMap() {
        // The call-car build (a preset caller account) has its own map home.
        Intent intent = new Intent(this, TaxiApp.isCallCar() ? GmapMainActivityForCallCar.class : GmapMainActivity.class);
        if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
        startActivityForResult(intent, REQUEST_MAP);
    }

    /**
     * Opens PlaceActivity on the stops with row target focused (0 origin, 1 destination).
     */
    public final void toPlace(int target) {
        ArrayList<Address> point = new ArrayList<>(dispatchInfo.getPoint());
        if (point.size() == 0) point.add(null);
        if (point.size() == 1) point.add(null);
        Intent intent = new Intent(this, PlaceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("point", point);
        bundle.putInt("target", target);
        bundle.putSerializable("disp_msg", dispatchInfo.getDriverText());
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_PLACE);
    }

    public final void toCallCar() {
        Intent intent = new Intent(this, CallCarActivity.class);
        Bundle bundle = new Bundle();
        if (getIntent().getExtras() != null) bundle.putAll(getIntent().getExtras());
        bundle.putSerializable("dispatchInfo", dispatchInfo);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CALL_CAR);
    }

    /**
     * Shown while the autocomplete list has no database result for the pickup text.
     */
    public void showNoDbHint(boolean isShow) {
        binding.textNoDbHint.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The home has no own chat button state: the button is shown only while a chat room of a
     * running work exists.
     */
    public void setupChatMsgButton() {
        binding.btnChatting.setVisibility(app.getWorkList() != null && app.getWorkList().size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The top space above the lists takes 23% of the screen height, or half of that when not
     * isMiddle (2400 px gives 552 or 276 px).
     */
    public void updateViewPager2Height(boolean isMiddle) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = isMiddle ? (int) (dm.heightPixels * 0.23) : (int) (dm.heightPixels * 0.23) / 2;
        ViewGroup.LayoutParams lp = binding.layoutTopSpace.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            binding.layoutTopSpace.setLayoutParams(lp);
        }
    }

    /**
     * After the next layout pass, the scroll area takes what the title bar and top space leave
     * of the main layout.
     */
    public void updateSlideBottomLayoutHeight() {
        binding.layoutMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                binding.layoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams lp = binding.slideLayout.getLayoutParams();
                lp.height = binding.layoutMain.getHeight() - binding.titleBar.getHeight() - binding.layoutTopSpace.getHeight();
                binding.slideLayout.setLayoutParams(lp);
            }
        });
    }
}
