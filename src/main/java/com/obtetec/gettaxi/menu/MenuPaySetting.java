/*
 * Shows the signed-in user's payment settings: a list of third-party payment switches, plus
 * separate lists of personal and company credit cards read from the local PayDB. onCreate binds
 * the views, then the listeners, then loads data through setListCard. setListCard rebuilds every
 * adapter from scratch and is called again whenever a card is added, edited, inserted or deleted,
 * so the lists are never patched in place. The new-card and edit screens are started for result
 * with request codes 110 and 111, and onActivityResult refreshes only on the result codes it
 * checks. A test button, shown for five hard-coded phone numbers, opens a dialog that inserts
 * fixed sample cards or deletes all cards.
 */
package com.obtetec.gettaxi.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.PayCardAdapter;
import com.obtetec.gettaxi.adapter.ThirdPaySwitchAdapter;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.data.ThirdPay;
import com.obtetec.gettaxi.pay.PayDB;
import com.obtetec.gettaxi.pay.PayEditCreditCard;
import com.obtetec.gettaxi.pay.PayNewCreditCard;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.ArrayList;

/**
 * 付款方式設定
 *
 */
public class MenuPaySetting extends ModuleActivity
{
    public MtaxiButton btnBack;
    public MtaxiButton btnNewCard;
    public MtaxiButton btnTest;
    public ListView listPersonCard;
    public ListView listCompanyCard;
    public ListView listThirdPay;
    public TextView textTitle;
    /**
     * Both adapters are replaced on every refresh by setCreditCardList, so the item click handlers
     * always read from the newest list.
     */
    public PayCardAdapter personCardAdapter;
    public PayCardAdapter companyCardAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When the login check fails the method returns before setContentView, so this instance
        // has no layout, views or listeners.
        if (!app.isLoginSuccess())
            return;
        
        setContentView(R.layout.activity_menu_pay_setting);
        
        // Order matters: setListener and init dereference the view fields that findView assigns,
        // so calling either first would throw a NullPointerException.
        findView();
        setListener();
        init();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
    }
    
    private void findView()
    {
        btnBack = (MtaxiButton) findViewById(R.id.btn_back);
        btnNewCard = (MtaxiButton) findViewById(R.id.btn_new_card);
        listPersonCard = (ListView) findViewById(R.id.list_person_card);
        listCompanyCard = (ListView) findViewById(R.id.list_company_card);
        listThirdPay = (ListView) findViewById(R.id.list_third_pay);
        textTitle = (TextView) findViewById(R.id.text_title);
        btnTest = (MtaxiButton) findViewById(R.id.btn_test);
    }
    
    /**
     * 註冊監聽事件
     */
    private void setListener()
    {
        // Builds a seven-button dialog: buttons one to five each insert one fixed sample card,
        // button six deletes every card and button seven only closes it. Every database action
        // repeats the phone check from init, so no data changes for other accounts.
        btnTest.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MenuPaySetting activity = MenuPaySetting.this;
                String title = app.getString(R.string.mpay_new_credit_card_test_mode);
                String msg = app.getString(R.string.mpay_new_credit_card_test_mode_msg);
                String button1Str = app.getString(R.string.mpay_new_credit_card_test_mode_add_diable_card);
                DialogInterface.OnClickListener button1Listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Each button opens its own PayDB and closes it afterwards; setListCard
                        // opens further PayDB instances of its own while this one is still open.
                        PayDB payDB = new PayDB(MenuPaySetting.this);
                        // The card is inserted only when no card with this number is stored and
                        // the phone is one of the five hard-coded numbers; when either condition
                        // fails, the else toast is shown instead.
                        payDB.open();
                        
                        // 測試模式
                        if (payDB.getCreditCardByNum("4052881121301") == null && (app.getPhone().equals("0900000001") || app.getPhone().equals("0900000002") || app.getPhone().equals("0900000003") || app.getPhone().equals("0900000004") || app.getPhone().equals("0900000005"))) {
                            payDB.insertCreditCard(PayCardBean.disableTest());
                            Toast.makeText(MenuPaySetting.this, "已新增不可用卡*1301", Toast.LENGTH_LONG).show();
                            // Refreshing right after the insert rebuilds the card lists, so the
                            // new card appears without leaving the screen.
                            setListCard();
                        }
                        else {
                            Toast.makeText(MenuPaySetting.this, "不可用卡*1301 已存在", Toast.LENGTH_LONG).show();
                        }
                        
                        payDB.close();
                        
                        dialog.dismiss();
                    }
                };
                
                String button2Str = app.getString(R.string.mpay_new_credit_card_test_mode_add_enable_card);
                DialogInterface.OnClickListener button2Listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        PayDB payDB = new PayDB(MenuPaySetting.this);
                        // Same check, insert and refresh steps as the first button, keyed on a
                        // different card number and sample bean.
                        payDB.open();
                        
                        // 測試模式
                        if (payDB.getCreditCardByNum("4052881121232") == null && (app.getPhone().equals("0900000001") || app.getPhone().equals("0900000002") || app.getPhone().equals("0900000003") || app.getPhone().equals("0900000004") || app.getPhone().equals("0900000005"))) {
                            payDB.insertCreditCard(PayCardBean.test());
                            Toast.makeText(MenuPaySetting.this, "已新增可用卡*1232", Toast.LENGTH_LONG).show();
                            setListCard();
                        }
                        else {
                            Toast.makeText(MenuPaySetting.this, "可用卡*1232 已存在", Toast.LENGTH_LONG).show();
                        }
                        
                        payDB.close();
                        
                        dialog.dismiss();
                    }
                };
                
                String button3Str = app.getString(R.string.mpay_new_credit_card_test_mode_add_enable_card);
                DialogInterface.OnClickListener button3Listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        PayDB payDB = new PayDB(MenuPaySetting.this);
                        payDB.open();
                        
                        // 測試模式
                        if (payDB.getCreditCardByNum("4052881121406") == null && (app.getPhone().equals("0900000001") || app.getPhone().equals("0900000002") || app.getPhone().equals("0900000003") || app.getPhone().equals("0900000004") || app.getPhone().equals("0900000005"))) {
                            payDB.insertCreditCard(PayCardBean.test2());
                            Toast.makeText(MenuPaySetting.this, "已新增可用卡*1406", Toast.LENGTH_LONG).show();
                            setListCard();
                        }
                        else {
                            Toast.makeText(MenuPaySetting.this, "可用卡*1406 已存在", Toast.LENGTH_LONG).show();
                        }
                        
                        payDB.close();
                        
                        dialog.dismiss();
                    }
                };
                
                String button4Str = app.getString(R.string.mpay_new_credit_card_test_mode_add_company_diable_card);
                DialogInterface.OnClickListener button4Listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        PayDB payDB = new PayDB(MenuPaySetting.this);
                        payDB.open();
                        
                        // 測試模式
                        if (payDB.getCreditCardByNum("4052881121302") == null && (app.getPhone().equals("0900000001") || app.getPhone().equals("0900000002") || app.getPhone().equals("0900000003") || app.getPhone().equals("0900000004") || app.getPhone().equals("0900000005"))) {
                            payDB.insertCreditCard(PayCardBean.disableCompanyTest());
                            Toast.makeText(MenuPaySetting.this, "已新增可用卡*1302", Toast.LENGTH_LONG).show();
                            setListCard();
                        }
                        else {
                            Toast.makeText(MenuPaySetting.this, "可用卡*1302 已存在", Toast.LENGTH_LONG).show();
                        }
                        
                        payDB.close();
                        
                        dialog.dismiss();
                    }
                };
                
                String button5Str = app.getString(R.string.mpay_new_credit_card_test_mode_add_company_enable_card);
                DialogInterface.OnClickListener button5Listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        PayDB payDB = new PayDB(MenuPaySetting.this);
                        // Same pattern again; the existence check by card number keeps repeated
                        // taps from inserting duplicates.
                        payDB.open();
                        
                        // 測試模式
                        if (payDB.getCreditCardByNum("4052881121233") == null && (app.getPhone().equals("0900000001") || app.getPhone().equals("0900000002") || app.getPhone().equals("0900000003") || app.getPhone().equals("0900000004") || app.getPhone().equals("0900000005"))) {
                            payDB.insertCreditCard(PayCardBean.testCompany());
                            Toast.makeText(MenuPaySetting.this, "已新增可用卡*1233", Toast.LENGTH_LONG).show();
                            setListCard();
                        }
                        else {
                            Toast.makeText(MenuPaySetting.this, "可用卡*1233 已存在", Toast.LENGTH_LONG).show();
                        }
                        
                        payDB.close();
                        
                        dialog.dismiss();
                    }
                };
                
                String button6Str = app.getString(R.string.mpay_new_credit_card_test_mode_remove_all_card);
                DialogInterface.OnClickListener button6Listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        PayDB payDB = new PayDB(MenuPaySetting.this);
                        // Unlike the insert buttons there is no existence check: for a matching
                        // phone every card is deleted and the lists are rebuilt. For any other
                        // phone the handler only closes the database and the dialog.
                        payDB.open();
                        
                        // 測試模式
                        if (app.getPhone().equals("0900000001") || app.getPhone().equals("0900000002") || app.getPhone().equals("0900000003") || app.getPhone().equals("0900000004") || app.getPhone().equals("0900000005")) {
                            payDB.deleteCreditCard();
                            Toast.makeText(MenuPaySetting.this, "已刪除全部卡", Toast.LENGTH_LONG).show();
                            setListCard();
                        }
                        
                        payDB.close();
                        
                        dialog.dismiss();
                    }
                };
                
                String button7Str = app.getString(R.string.cancel);
                DialogInterface.OnClickListener button7Listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                };
                
                // The fourth argument -1 is passed unchanged to JDialog.showDialog, followed by
                // label and listener pairs in button order.
                JDialog.showDialog(activity, title, msg, -1, button1Str, button1Listener, button2Str, button2Listener, button3Str, button3Listener, button4Str, button4Listener, button5Str, button5Listener, button6Str, button6Listener, button7Str, button7Listener);
            }
        });
        
        // 返回
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // finish returns to the caller without setting a result.
                finish();
            }
        });
        
        // 新增
        btnNewCard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toSetCreditCard();
            }
        });
        
        // A person card that carries a lock message shows it first. The editor opens only from the
        // acknowledge button of that notice.
        listPersonCard.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // getItem reads the adapter that is current at click time; setCreditCardList
                // replaces it on each refresh.
                final PayCardBean selectCard = personCardAdapter.getItem(position);
                
                // 開啟Dialog顯示此卡狀態
                if ((selectCard.getLockMsg() != null) && (selectCard.getLockMsg().length() > 0)) {
                    // A null or empty lock message skips this notice and goes straight to the
                    // editor in the else branch.
                    JDialog.showDialog(MenuPaySetting.this, app.getString(R.string.note), selectCard.getLockMsg(), -1, //
                        app.getString(R.string.understand), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The card bean travels as a Serializable extra under the key
                                // edit_card. Request code 111 routes the return to the refresh
                                // check in onActivityResult.
                                Intent intent = new Intent(MenuPaySetting.this, PayEditCreditCard.class);
                                Bundle extra = new Bundle();
                                extra.putSerializable("edit_card", selectCard);
                                intent.putExtras(extra);
                                startActivityForResult(intent, 111);
                            }
                        });
                }
                else {
                    
                    // 編輯
                    Intent intent = new Intent(MenuPaySetting.this, PayEditCreditCard.class);
                    Bundle extra = new Bundle();
                    extra.putSerializable("edit_card", selectCard);
                    intent.putExtras(extra);
                    startActivityForResult(intent, 111);
                }
            }
        });
        
        // Company cards open the editor directly, with no lock-message check.
        listCompanyCard.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                final PayCardBean selectCard = companyCardAdapter.getItem(position);
                
                // 編輯
                Intent intent = new Intent(MenuPaySetting.this, PayEditCreditCard.class);
                Bundle extra = new Bundle();
                extra.putSerializable("edit_card", selectCard);
                intent.putExtras(extra);
                startActivityForResult(intent, 111);
            }
        });
    }
    
    /**
     * 初始化資料
     */
    private void init()
    {
        // 設定卡片列表
        setListCard();
        // A toPage extra of toSetCredit jumps straight to the new-card screen after the lists are
        // first filled. equals is called on the literal, so a missing extra simply counts as
        // false.
        if ("toSetCredit".equals(getIntent().getStringExtra("toPage"))) {
            toSetCreditCard();
        }
        
        // The test button is made visible only for these five numbers; nothing in this class hides
        // it again.
        if (app.getPhone().equals("0900000001") || app.getPhone().equals("0900000002") || app.getPhone().equals("0900000003") || app.getPhone().equals("0900000004") || app.getPhone().equals("0900000005")) {
            btnTest.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 設定列表
     */
    public final void setListCard()
    {
        // 設定第三方支付
        ThirdPaySwitchAdapter adapter;
        // Only third-party entries whose getIsShow value is exactly the string 1 are listed, and a
        // fresh adapter is built on each call.
        ArrayList<ThirdPay> arrayList = new ArrayList<ThirdPay>();
        for (ThirdPay beanItem : app.getPaySettings().getThirdPay()) {
            if (beanItem.getIsShow().equals("1")) {
                arrayList.add(beanItem);
            }
        }
        adapter = new ThirdPaySwitchAdapter(this, arrayList);
        listThirdPay.setAdapter(adapter);
        UiHelper.setListViewHeightWrapContent(listThirdPay);

        // 刷新付款方式
        PayDB payDB = new PayDB(MenuPaySetting.this);
        payDB.open();
        payDB.getCreditCardList("ThirdPay");
        payDB.close();
        
        // The company list is built before the person list, and each call runs its own database
        // query.
        setCreditCardList(true);
        setCreditCardList(false);
    }
    
    /**
     * 設定刷卡列表
     * 
     * @param companyItem
     */
    private void setCreditCardList(boolean companyItem)
    {
        ArrayList<String> payCodeList;
        ArrayList<PayCardBean> payList;
        
        // 設定付款卡片列表
        payCodeList = new ArrayList<String>();
        // Only the creditcard pay code is queried. The second argument to getCreditCardListByTypes
        // is 8 for the company list and 0 for the person list.
        payCodeList.add("creditcard");
        PayDB payDB = new PayDB(MenuPaySetting.this);
        payDB.open();
        payList = payDB.getCreditCardListByTypes(payCodeList, companyItem ? 8 : 0);
        payDB.close();
        
        // The selected card's number, or an empty string when getCreditCard returns null, goes to
        // both adapters as their last argument.
        PayCardBean bean = getCreditCard();
        String cardNum = "";
        if (bean != null) {
            cardNum = bean.getCardNum();
        }
        
        if (companyItem) {
            companyCardAdapter = new PayCardAdapter(app, this, payList, "", false, cardNum);
            listCompanyCard.setAdapter(companyCardAdapter);
            setListViewHeight(listCompanyCard,companyCardAdapter); 
            
            // textTitle follows the company list. Only a non-null empty list hides it; a null list
            // falls into the else branch and shows it.
            if ((payList != null) && (payList.size() == 0)) {
                textTitle.setVisibility(View.GONE);
            }
            else {
                textTitle.setVisibility(View.VISIBLE);
            }
        }
        else {
            personCardAdapter = new PayCardAdapter(app, this, payList, "", false, cardNum);
            listPersonCard.setAdapter(personCardAdapter);
            setListViewHeight(listPersonCard,personCardAdapter); 
        }
    }
    
    /**
     * 手動調整listView高度
     * 
     * @param listView
     */
    private void setListViewHeight(ListView listView, PayCardAdapter mAdapter)
    { 
        // The height is summed from each row measured with unspecified size specs and is then
        // written into the layout params, so the list is sized to hold all its rows.
        listView.setAdapter(mAdapter);
        int totalHeight = 0; 
        // Each row adds its measured height plus half the system display density plus one. The
        // compound += truncates to int each time: with density 3.0 and rows measuring 100 px, the
        // total runs 102, 204, 306 for three rows.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View listItem = mAdapter.getView(i, null, listView); 
            listItem.measure(0, 0); 
            // 計算子項View 的寬高 
            totalHeight += listItem.getMeasuredHeight() + Resources.getSystem().getDisplayMetrics().density * 0.5 + 1;
            // 統計所有子項的總高度 
        }  
        
        // The count is read after setAdapter, so an empty adapter leaves the height at 0 and the
        // list takes no space.
        listView.getLayoutParams().height = totalHeight;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request 110 comes from toSetCreditCard and refreshes only on RESULT_OK. Request 111
        // comes from the card click handlers and refreshes only when the editor returns 11 or 12.
        // Any other result leaves the lists unchanged.
        switch (requestCode) {
            case 110:// 新增返回
                if (resultCode == RESULT_OK) {
                    // 刷新付款方式
                    setListCard();
                }
                break;
            case 111:// 編輯返回
                if ((resultCode == 12) || (resultCode == 11)) {
                    // 刷新付款方式
                    setListCard();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * 跳轉設定付款頁
     */
    public final void toSetCreditCard()
    {
        Intent intent = new Intent(this, PayNewCreditCard.class);
        // Request code 110 ties the return to the RESULT_OK check in onActivityResult.
        startActivityForResult(intent, 110);
    }
    
    /**
     * 取得刷卡
     * 
     * @return PayCardBean
     */
    private PayCardBean getCreditCard()
    {
        PayDB payDB;
        PayCardBean payCardBean;
        
        // Opens a PayDB on the application context and closes it after
        // UiHelper.getSelectedCreditCard. That call receives the app and a one-item list holding
        // creditcard; a null result leaves cardNum empty in setCreditCardList.
        payDB = new PayDB(app);
        payDB.open();
        ArrayList<String> types = new ArrayList<String>();
        types.add("creditcard");
        payCardBean = UiHelper.getSelectedCreditCard(app, types);
        payDB.close();
        
        return payCardBean;
    }
}
