/*
 * Runs the booking screen. It copies the launching intent's extras into public fields, builds one
 * icon tab for each booking setting it recognises, and backs the tabs with a non-swipeable pager
 * whose pages are booking fragments built from those same fields. Tab clicks drive the pager, and
 * its page callbacks do nothing. When a fare id is supplied, an estimate is first fetched in the
 * background; if it succeeds, an estimate fragment is opened on top. Activity results go to the
 * fragment registered through setCurrent, or else to the pager's visible page.
 */
package com.obtetec.gettaxi.booking;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.GetBookingEstimateByFareId;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingEstimate;
import com.obtetec.gettaxi.data.BookingRemind;
import com.obtetec.gettaxi.data.BookingSetting;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.menu.MenuMainPage;
import com.obtetec.gettaxi.menu.MenuOther;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import com.obtetec.util.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookingMainActivity extends MtaxiActivity implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    public MtaxiButton btnPersonal, btnOpenCoupon, btnPay, btnOther, btnBack;
    public TabLayout tabLayout;
    public NonSwipeableViewPager viewPager;
    public FragmentStatePagerAdapter statePagerAdapter;
    /**
     * Index of the tab and page to open first. It is read from the extras (0 when absent) and
     * replaced in setViewPager by the first setting whose type matches bookingRemind.
     */
    public int tabPosition;
    public ArrayList<Address> point = new ArrayList<>();  //上車點
    public String msgCallcar;
    public ArrayList<BookingSetting> bookingSettings = new ArrayList<>();
    /**
     * When non-null, this fragment receives activity results instead of the pager page. setCurrent
     * sets it and every tab selection clears it.
     */
    public BaseFragment currentFragment;
    public boolean isToList, isTourCustom;

    public boolean isBookOnly;// 是否僅預約
    public int addBookingTime;// 增加的時間
    /**
     * bookingRemind is passed into every BookingFragment and picks the starting tab. airportRemind
     * is filled only by selectTabIndex and is what getBookingRemind returns, so that getter and
     * setBookingRemind touch different fields.
     */
    public BookingRemind bookingRemind, airportRemind;
    public int route;
    public String airportTerminal;
    public PayMethod selectedPaymethod;
    public String promoCode;
    public boolean back;
    public String partnerKey;
    public String transactionID;
    public long time;
    public String type;

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        // The result is forwarded to at most one fragment. An explicitly registered fragment takes
        // priority over the pager's current page.
        super.onActivityResult(requestCode, resultCode, data);

        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (statePagerAdapter != null) {
            // instantiateItem returns the fragment the adapter already holds for this position,
            // creating it only if none exists, so the result reaches the page the user is looking
            // at.
            BaseFragment fragment = (BaseFragment) statePagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle is emptied after the superclass has written into it, so a recreated activity
        // receives a savedInstanceState without any keys and everything is rebuilt from the intent
        // extras in init.
        outState.clear();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_main);

        // Order matters: setListener and init both dereference the views looked up in findView.
        findView();
        setListener();
        init();

    }

    private void findView() {
        btnPersonal = findViewById(R.id.btn_personal);
        btnOpenCoupon = findViewById(R.id.btn_open_coupon);
        btnPay = findViewById(R.id.btn_pay);
        btnOther = findViewById(R.id.btn_other);
        btnBack = findViewById(R.id.btn_back);
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports RESULT_OK to the caller on every back press, whatever the user did on
                // this screen.
                setResult(RESULT_OK);
                finish();
            }
        });

        // 開啟我的折價券頁面
        btnOpenCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                changePage(Page.PAGE_COUPON, bundle, null);
            }
        });
        // 開啟其他功能頁面
        btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookingMainActivity.this, MenuOther.class);
                startActivity(intent);
            }
        });
        // 開啟MPay頁面
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(Page.PAGE_MPAY, null, null);
            }
        });

        // 開啟會員頁面
        btnPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookingMainActivity.this, MenuMainPage.class);
                startActivity(intent);
            }
        });
    }

    private void init() {

        // The back button gets the white arrow icon only when the appTypeNew string equals "173".
        // The same test chooses green over red for the tab highlight elsewhere.
        if ("173".equals(app.getString(R.string.appTypeNew))) {
            btnBack.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_left_white, 0, 0, 0);
        }

        // The extras are required: every read below dereferences data without a null check.
        Bundle data = getIntent().getExtras();
        if (data.containsKey("type")) {
            if (data.getString("type").equals("bookingstatelist")) {
                setType(data.getString("type"));
            }
        }
        point = (ArrayList<Address>) data.getSerializable("point");// 上車點位址
        if (point == null) {
            // A missing pickup list becomes an empty list, so fragments never receive null for
            // point.
            point = new ArrayList<>(2);
        }
        msgCallcar = data.getString("msg_callcar", "");
        // bookingSettings must be present, because its size drives the tab loop, the offscreen
        // limit and the adapter count.
        bookingSettings = (ArrayList<BookingSetting>) data.getSerializable("bookingSettings");
        bookingRemind = (BookingRemind) data.getSerializable("bookingRemind");

        data.remove("bookingRemind");

        airportTerminal = data.getString("airportTerminal", "");
        isBookOnly = data.getBoolean("isBookOnly", false);
        addBookingTime = data.getInt("addBookingTime",0);
        tabPosition = data.getInt("tabPosition");
        isToList = data.containsKey("isToList") && data.getBoolean("isToList");
        isTourCustom = data.getBoolean("isTourCustom", false);
        selectedPaymethod = (PayMethod) data.getSerializable("selectedPaymethod");
        back = data.getBoolean("back", false);
        route = data.containsKey("route") ? data.getInt("route") : 0;
        promoCode = data.containsKey("promoCode") ? data.getString("promoCode") : "";
        partnerKey = data.containsKey("PartnerKey") ? data.getString("PartnerKey") : null;
        transactionID = data.containsKey("TransactionID") ? data.getString("TransactionID") : null;
        time = data.containsKey("time") ? data.getLong("time") : 0;

        // Clears any existing tabs so that the indices built below start at 0.
        if (tabLayout.getTabCount() > 0)
            tabLayout.removeAllTabs();

        // A setting gets a tab only if its name contains one of six keywords, checked in this
        // order. Names that match none are skipped, so tab index and pager position line up only
        // when every setting produced a tab.
        for (int i = 0; i < bookingSettings.size(); i++) {
            TabLayout.Tab tab = null;
            TextView tabTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_booking, null);

            if (bookingSettings.get(i).getName().contains("接機")) {
                // Outside Chinese locales (a locale string without "zh"), the label comes from a
                // string resource; otherwise the setting's own name is shown.
                tabTextView.setText(!app.getLocaleStr().contains("zh") ? app.getString(R.string.map_main_form_booking_airport_pickup) : bookingSettings.get(i).getName());
                tabTextView.setTextSize(15f);
                tabTextView.setMaxWidth(10);
                tabTextView.setPadding(-1, 0, -1, 0);
                tabTextView.setCompoundDrawablePadding(-10);
                tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_form_booking_airport_pickup, 0, 0);
                // The tag is the same resource string, and setTabUnSelected and isBookingTour
                // compare against it later to find the tab's kind and icon.
                tab = tabLayout.newTab().setCustomView(tabTextView).setTag(app.getString(R.string.map_main_form_booking_airport_pickup));
            } else if (bookingSettings.get(i).getName().contains("送機")) {
                tabTextView.setText(!app.getLocaleStr().contains("zh") ? app.getString(R.string.map_main_form_booking_airport_seeoff) : bookingSettings.get(i).getName());
                tabTextView.setTextSize(15f);
                tabTextView.setMaxWidth(10);
                tabTextView.setPadding(-1, 0, -1, 0);
                tabTextView.setCompoundDrawablePadding(-10);
                tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_form_booking_airport_seeoff, 0, 0);
                tab = tabLayout.newTab().setCustomView(tabTextView).setTag(app.getString(R.string.map_main_form_booking_airport_seeoff));
            } else if (bookingSettings.get(i).getName().contains("預約")) {
                tabTextView.setText(!app.getLocaleStr().contains("zh") ? app.getString(R.string.map_main_form_booking_general) : bookingSettings.get(i).getName());
                tabTextView.setTextSize(15f);
                tabTextView.setMaxWidth(10);
                tabTextView.setPadding(-1, 0, -1, 0);
                tabTextView.setCompoundDrawablePadding(-10);
                tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_form_booking_general, 0, 0);
                tab = tabLayout.newTab().setCustomView(tabTextView).setTag(app.getString(R.string.map_main_form_booking_general));
            } else if (bookingSettings.get(i).getName().contains("包車")) {
                tabTextView.setText(!app.getLocaleStr().contains("zh") ? app.getString(R.string.map_main_form_booking_tour) : bookingSettings.get(i).getName());
                tabTextView.setTextSize(15f);
                tabTextView.setMaxWidth(10);
                tabTextView.setPadding(-1, 0, -1, 0);
                tabTextView.setCompoundDrawablePadding(-10);
                tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_form_booking_tour, 0, 0);
                tab = tabLayout.newTab().setCustomView(tabTextView).setTag(app.getString(R.string.map_main_form_booking_tour));
            } else if (bookingSettings.get(i).getName().contains("旅遊")) {
                tabTextView.setText(!app.getLocaleStr().contains("zh") ? app.getString(R.string.map_main_form_booking_tour_list) : bookingSettings.get(i).getName());
                tabTextView.setTextSize(15f);
                tabTextView.setMaxWidth(10);
                tabTextView.setPadding(-1, 0, -1, 0);
                tabTextView.setCompoundDrawablePadding(-10);
                tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_form_booking_tour_list, 0, 0);
                tab = tabLayout.newTab().setCustomView(tabTextView).setTag(app.getString(R.string.map_main_form_booking_tour_list));
            } else if (bookingSettings.get(i).getName().contains("快送")) {
                tabTextView.setText(!app.getLocaleStr().contains("zh") ? app.getString(R.string.map_main_form_booking_delivery) : bookingSettings.get(i).getName());
                tabTextView.setTextSize(15f);
                tabTextView.setMaxWidth(10);
                tabTextView.setPadding(-1, 0, -1, 0);
                tabTextView.setCompoundDrawablePadding(-10);
                tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_form_booking_delivery, 0, 0);
                tab = tabLayout.newTab().setCustomView(tabTextView).setTag(app.getString(R.string.map_main_form_booking_delivery));
            }

            if (tab != null)
                tabLayout.addTab(tab);
        }

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // The TabLayout's first child is the strip that holds the tab views, so child i of it
            // is the view for tab i. Each gets a 5-pixel right margin.
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            p.setMargins(0, 0, 5, 0);
            tab.setLayoutParams(p);
            tab.requestLayout();
        }

        tabLayout.setSelectedTabIndicatorColor("173".equals(app.getString(R.string.appTypeNew)) ? getResources().getColor(R.color.green) : getResources().getColor(R.color.btn_invite_red));
        tabLayout.addOnTabSelectedListener(this);

        viewPager.addOnPageChangeListener(this);
        // With the limit set to the page count, the pager keeps every page alive, so switching
        // tabs does not destroy a page the user has started filling in.
        viewPager.setOffscreenPageLimit(bookingSettings.size());
        // Swiping is turned off, so pages change only through tab selection or setCurrentItem.
        viewPager.setPagingEnabled(false);

        String fareId = data.getString("fareId", "");
        // With a fare id, the pager is built only in the estimate callback, after the loading
        // dialog closes. Without one, it is built right away.
        if (fareId != null && fareId.length() > 0) {
            JDialog.showLoading(this);
            getBookingEstimateByFareId(fareId);
        } else {
            setViewPager();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Clears the registered fragment so that later activity results go back to the page being
        // shown.
        currentFragment = null;
        viewPager.setCurrentItem(tab.getPosition());
        setTabSelected(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        setTabUnSelected(tab);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public final void setTabSelected(TabLayout.Tab tab) {
        if (tab.getCustomView() != null) {
            TextView tabTextView = (TextView) tab.getCustomView().findViewById(R.id.tab);
            // Highlights the selected tab's text in the same colour as the tab indicator.
            tabTextView.setTextColor("173".equals(app.getString(R.string.appTypeNew)) ? getResources().getColor(R.color.green) : getResources().getColor(R.color.btn_invite_red));
        }
    }

    public final void setTabUnSelected(TabLayout.Tab tab) {
        if (tab.getCustomView() != null) {
            TextView tabTextView = (TextView) tab.getCustomView().findViewById(R.id.tab);
            // Resets the text to gray and restores the tab's icon by matching its tag. Tabs whose
            // tag matches none of the six strings keep their current icon.
            tabTextView.setTextColor(getResources().getColor(R.color.gray));
            if (tab.getTag() != null) {
                if (tab.getTag().toString().equals(app.getString(R.string.map_main_form_booking_airport_pickup))) {
                    tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_form_booking_airport_pickup, 0, 0);
                } else if (tab.getTag().toString().equals(app.getString(R.string.map_main_form_booking_airport_seeoff))) {
                    tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_form_booking_airport_seeoff, 0, 0);
                } else if (tab.getTag().toString().equals(app.getString(R.string.map_main_form_booking_general))) {
                    tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_form_booking_general, 0, 0);
                } else if (tab.getTag().toString().equals(app.getString(R.string.map_main_form_booking_tour))) {
                    tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_form_booking_tour, 0, 0);
                } else if (tab.getTag().toString().equals(app.getString(R.string.map_main_form_booking_tour_list))) {
                    tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_form_booking_tour_list, 0, 0);
                } else if (tab.getTag().toString().equals(app.getString(R.string.map_main_form_booking_delivery))) {
                    tabTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_form_booking_delivery, 0, 0);
                }
            }
        }
    }

    public final void getBookingEstimateByFareId(String fareId) {
        // The callback runs after the request finishes, whatever the outcome. It always closes the
        // loading dialog and builds the pager before looking at the result, so the screen is
        // usable even when the estimate is null.
        GetBookingEstimateByFareId getBookingEstimateByFareId = new GetBookingEstimateByFareId(new OnTaskCompleted<BookingEstimate>() {
            @Override
            public void onTaskCompleted(BookingEstimate bookingEstimate) {
                JDialog.cancelLoading();
                setViewPager();

                if (bookingEstimate != null) {
                    // A non-empty message means the estimate is not used: it is only shown in a
                    // dismissable note and no estimate page opens.
                    if (bookingEstimate.getMsg() != null && bookingEstimate.getMsg().length() > 0) {
                        JDialog.showDialog(BookingMainActivity.this, app.getString(R.string.note), bookingEstimate.getMsg(), -1,
                                new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }});
                    } else {
                        bookingRemind = bookingEstimate.getBookingRemind();
                        // The pager is rebuilt after bookingRemind is set so that setViewPager can
                        // move tabPosition to the setting whose type matches the remind.
                        setViewPager();

                        // the last setting whose type matches the estimate
                        BookingSetting bookingSetting = null;
                        // The loop does not stop at the first match, so when several settings
                        // share the estimate's type, the last one wins.
                        for (BookingSetting item : bookingSettings) {
                            if (item.getTypes().equals(bookingEstimate.getType())) {
                                bookingSetting = item;
                            }
                        }
                        if (bookingSetting == null) {
                            return;
                        }

                        BookingEstimateFragment estimateFragment = new BookingEstimateFragment();

                        Bundle args = new Bundle();
                        args.putSerializable("bookingEstimate", bookingEstimate);

                        args.putString("bookingType", bookingEstimate.getType());
                        // bookingSetting is non-null here, because an estimate whose type matches
                        // none of the settings opens no estimate page.
                        args.putSerializable("otherFees", bookingSetting.getOtherFees());
                        args.putSerializable("msgTemplate", bookingSetting.getMsgTemplate());
                        args.putInt("selectedCarTypeId", bookingEstimate.getCarTypeId());
                        // The selection arguments start empty and a blank PayMethod is passed, so
                        // the estimate fragment opens with only the fetched estimate, car type and
                        // the setting's fee and message lists.
                        args.putSerializable("selectedOtherFees", null);
                        args.putSerializable("selectedMsgList", null);
                        args.putString("welcomeSignTitle", "");
                        args.putString("welcomeSignMsg", "");
                        args.putSerializable("contact", null);
                        args.putSerializable("paymethod", new PayMethod());
                        estimateFragment.setArguments(args);
                        startFragment(estimateFragment, "bookingEstimateFragment", true);
                    }
                }
            }
        });
        // Each call creates its own single-thread executor, so separate fetches do not wait on
        // each other.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        getBookingEstimateByFareId.executeOnExecutor(executor, getBookingEstimateByFareId.new Request(fareId));
        executor.shutdown();
    }

    public void setGeneral() {
        // 到一般預約
        tabLayout.getTabAt(2).select();
    }

    public void setTourCustom() {
        // 到包車
        isTourCustom = true;
        // Because getItemPosition returns POSITION_NONE, this discards and recreates every page
        // before tab 3 is selected.
        statePagerAdapter.notifyDataSetChanged();
        tabLayout.getTabAt(3).select();
    }

    public void selectTabIndex(Calendar time, ArrayList<Address> point, PayMethod paymethod, String passenger, String baggage, int tabIndex) {
        airportRemind = new BookingRemind();
        airportRemind.setDate(time);
        airportRemind.setPoint(point);
        // Integer.valueOf throws NumberFormatException when passenger or baggage is null or not a
        // whole number, and then no tab is selected.
        airportRemind.setPassengers(Integer.valueOf(passenger));
        airportRemind.setBaggage(Integer.valueOf(baggage));
        airportRemind.setSelectedPaymethod(paymethod);

        tabLayout.getTabAt(tabIndex).select();
    }

    public int getTabIndex() {
        return tabLayout.getSelectedTabPosition();
    }

    public boolean isBookingTour() {
        TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
        // This relies on every tab carrying a tag, which holds for the tabs init creates.
        return tab != null && tab.getTag().toString().equals(app.getString(R.string.map_main_form_booking_tour));
    }

    private void setViewPager() {
        statePagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // The page count equals the number of settings, including any that got no tab.
                return bookingSettings.size();
            }

            @Override
            public BaseFragment getItem(int position) {
                // Position 4 always gets the tour-group page, regardless of that setting's name.
                // Every other position gets a BookingFragment built from the activity fields as
                // they are at the moment the page is created.
                if (position == 4) {
                    return BookingTourGroupFragment.newInstance(route, bookingSettings.get(position), promoCode);
                } else {
                    return BookingFragment.newInstance(point != null ? point : null,
                            bookingSettings.get(position), isToList, msgCallcar,
                            isBookOnly, addBookingTime, bookingRemind, airportTerminal, selectedPaymethod, promoCode, back, time, partnerKey, transactionID);
                }
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes notifyDataSetChanged recreate every page, so pages
                // pick up changed activity fields.
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(statePagerAdapter);

        if (bookingRemind != null) {
            for (int i = 0; i < bookingSettings.size(); i++) {
                BookingSetting item = bookingSettings.get(i);
                // The first setting whose type equals the remind's type decides the start tab. For
                // example, a remind typed like settings[1] sets tabPosition to 1.
                if (bookingRemind.getType().equals(item.getTypes())) {
                    tabPosition = i;
                    break;
                }
            }
        }

        // For example, with 3 tabs, a tabPosition of 0 to 3 passes this check. Position 3 returns
        // no tab, so only the pager moves.
        if (tabPosition - 1 < tabLayout.getTabCount()) {
            TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
            if (tab != null && tab.getCustomView() != null) {
                // The first tab added was selected automatically before the listener was attached.
                // Selecting it again counts as a reselection, which does nothing here, so its text
                // colour is set directly below.
                tab.select();

                TextView tabTextView = (TextView) tab.getCustomView().findViewById(R.id.tab);
                tabTextView.setTextColor("173".equals(app.getString(R.string.appTypeNew)) ? getResources().getColor(R.color.green) : getResources().getColor(R.color.btn_invite_red));
                setTabSelected(tab);
            }
            viewPager.setCurrentItem(tabPosition);
        }
    }

    //Fragment到Fragment
    public void setCurrent(BaseFragment fragment) {
        // Registers the fragment that should receive the next activity results, until another tab
        // is selected.
        currentFragment = fragment;
    }

    public BookingRemind getBookingRemind() {
        return airportRemind;
    }

    public void setBookingRemind(BookingRemind bookingRemind) {
        this.bookingRemind = bookingRemind;
    }
}
