/*
 * Shows the chosen payment method as an icon and a label, with a change link that can be hidden.
 * One group of setters is keyed by PayMethod.getPayUi codes and another by MPayMethodItem type and
 * code. Both reach setCreditCardView for cards, which finds the selected card through shared
 * preferences and PayDB. The ESigningAction and CreditCardAction callbacks run only inside those
 * setters, so they must be registered first. They report when an e-signing method is shown and
 * which card, possibly null, was found. Touches dim the whole view while it is pressed.
 */
package com.obtetec.gettaxi.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.bean.PayCardBean;
import com.obtetec.gettaxi.data.MPayMethodItem;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.pay.PayDB;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 付款方式畫面
 */
public class PayMethodView extends LinearLayout {

    public ImageView imgPaymethod;
    public TextView textPaymethod;
    public TextView textChangPaymethod;

    public PayMethodView(Context context) {
        super(context);
        init();
    }

    public PayMethodView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PayMethodView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout into this view itself, so the three child lookups work only after the
     * inflate call; every constructor runs this.
     */
    public final void init() {
        View.inflate(getContext(), R.layout.view_paymethod, this);
        imgPaymethod = findViewById(R.id.img_paymethod);
        textPaymethod = findViewById(R.id.text_pay_method);
        textChangPaymethod = findViewById(R.id.text_change_paymethod);
    }

    public void setPaymethod(PayMethod payMethod) {
        setPaymethod(payMethod, true);
    }

    /**
     * An unknown ui code reaches default and leaves the icon and label as the previous call set
     * them; code 100 is handled the same as 0.
     */
    public void setPaymethod(PayMethod payMethod, boolean isChanged) {
        textChangPaymethod.setVisibility(isChanged? VISIBLE: GONE);
        switch (payMethod.getPayUi()) {
            case 0: // 現金
            case 100:
                imgPaymethod.setImageResource(R.drawable.ic_cash_payment);
                textPaymethod.setText(payMethod.getTitle());
                break;
            case 1: // 信用卡
                // Passes no app, so on this path the third-party logo sizing in setCreditCardView
                // receives null.
                setCreditCardView(null);
                break;
            case 2: //紙本認證單
                imgPaymethod.setImageResource(R.drawable.ic_paper_sign_payment_copy);
                textPaymethod.setText(payMethod.getTitle());
                break;
            case 3:
                imgPaymethod.setImageResource(R.drawable.ic_paper_sign_payment);
                textPaymethod.setText(payMethod.getTitle());
                break;
            case 4:
                imgPaymethod.setImageResource(R.drawable.ic_electronic_sign_payment);
                textPaymethod.setText(payMethod.getTitle());
                // Fires the e-signing callback after the icon and title are set.
                setESigningBillView();
                break;
            case 5:
                imgPaymethod.setImageResource(R.drawable.ic_mpoint_payment);
                textPaymethod.setText(payMethod.getTitle());
                break;
            default:
                break;
        }
    }

    public void setPaymethod(MPayMethodItem item, TaxiApp app) {
        setPaymethod(item, true, null, app);
    }

    public void setPaymethod(MPayMethodItem item, PayCardBean payCard, TaxiApp app) {
        setPaymethod(item, true, payCard, app);
    }

    /**
     * Type 2 updates the views only for code mpoint, and an unknown type changes nothing except
     * the visibility of the change link.
     */
    public void setPaymethod(MPayMethodItem item, boolean isChanged, PayCardBean payCard, TaxiApp app) {
        textChangPaymethod.setVisibility(isChanged? VISIBLE: GONE);
        if (item != null) {
            switch (item.getmType()) {
                case 0 // 現金
                        : {
                    imgPaymethod.setImageResource(R.drawable.ic_cash_payment);
                    textPaymethod.setText(item.getmTitle());
                    break;
                }
                case 2 // MPOINT
                        : {
                    switch (item.getmCode()) {
                        case "mpoint":
                            imgPaymethod.setImageResource(R.drawable.ic_mpoint_payment);
                            textPaymethod.setText(item.getmTitle());
                            break;
                    }
                    break;
                }
                case 1: { // 信用卡
                    setCreditCardView(app);
                    break;
                }
                // Types 3 and 6 share one branch keyed by code. Any code other than reimburse or
                // discount is shown as electronic signing and fires the e-signing callback.
                case 3:
                case 6: {
                    switch (item.getmCode()) {
                        case "reimburse":
                            imgPaymethod.setImageResource(R.drawable.ic_reimburse_payment);
                            // UiHelper builds the reimburse label from the title and the given
                            // card, which is null when the call came through the two-argument
                            // overload.
                            textPaymethod.setText(UiHelper.setPayMethodCardLast4(item.getmTitle(), payCard, app));
                            break;
                        case "discount":
                            imgPaymethod.setImageResource(R.drawable.ic_discount_payment);
                            textPaymethod.setText(item.getmTitle());
                            break;
                        default:
                            imgPaymethod.setImageResource(R.drawable.ic_electronic_sign_payment);
                            setESigningBillView();
                            textPaymethod.setText(item.getmTitle());
                    }
                }
            }
        } else {
            // With no item, app must be non-null, because the label text comes from app.getString.
            imgPaymethod.setImageResource(R.color.transparent);
            textPaymethod.setText(app.getString(R.string.mpay_new_credit_card));
        }
    }

    public void setCreditCardView(TaxiApp app) {
        // The card lookup and the callback at the end both run on every call, so each setter that
        // reaches a card branch reads the preferences and the database again.
        PayCardBean payCard = getSelectedCreditCard();
        if (payCard != null) {
            switch (payCard.getCardType()) {
                case "MASTER":
                    imgPaymethod.setImageResource(R.drawable.ic_master_card_payment);
                    // The label is the card's memo when it is non-empty, otherwise the bank name,
                    // then a dash and the last four characters of the card number. A card number
                    // shorter than four characters makes substring throw.
                    textPaymethod.setText(String.format("%s-%s", payCard.getMemoInfo() != null && payCard.getMemoInfo().length() != 0 ? payCard.getMemoInfo() : payCard.getBankName(), payCard.getCardNum().substring(payCard.getCardNum().length() - 4)));
                    break;
                case "VISA":
                    imgPaymethod.setImageResource(R.drawable.ic_visa_payment);
                    textPaymethod.setText(String.format("%s-%s", payCard.getMemoInfo() != null && payCard.getMemoInfo().length() != 0 ? payCard.getMemoInfo() : payCard.getBankName(), payCard.getCardNum().substring(payCard.getCardNum().length() - 4)));
                    break;
                case "JCB":
                    imgPaymethod.setImageResource(R.drawable.ic_jcb_payment);
                    textPaymethod.setText(String.format("%s-%s", payCard.getMemoInfo() != null && payCard.getMemoInfo().length() != 0 ? payCard.getMemoInfo() : payCard.getBankName(), payCard.getCardNum().substring(payCard.getCardNum().length() - 4)));
                    break;
                case "AE":
                    imgPaymethod.setImageResource(R.drawable.ic_american_express_payment);
                    // AE cards show the last five characters instead of four: memo Work with a
                    // number ending in 12345 gives Work-12345.
                    textPaymethod.setText(String.format("%s-%s", payCard.getMemoInfo() != null && payCard.getMemoInfo().length() != 0 ? payCard.getMemoInfo() : payCard.getBankName(), payCard.getCardNum().substring(payCard.getCardNum().length() - 5)));
                    break;
                case "ANDROIDPAY":
                    imgPaymethod.setImageResource(R.drawable.ic_google_pay_mark_800_gray);
                    textPaymethod.setText(payCard.getCardNum());
                    break;
                case "ThirdPay":
                    // A ThirdPay card whose number is androidpay reuses the wallet mark. Any other
                    // card loads a logo named after the part of the bank name that follows the
                    // last slash, and downloads it first when that file is missing.
                    if ("androidpay".equals(payCard.getCardNum())) {
                        imgPaymethod.setImageResource(R.drawable.ic_google_pay_mark_800_gray);
                    } else {
                        String logoName = payCard.getBankName().substring(payCard.getBankName().lastIndexOf('/') + 1);
                        if (!UiHelper.isFileExist(getContext(), logoName)) {
                            UiHelper.downloadPNG(getContext(), payCard.getBankName(), logoName);
                        }
                        // Any failure while decoding or sizing the logo is swallowed, which leaves
                        // the previous icon in place.
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // ARGB_8888 keeps every channel, so the decoded logo carries
                            // its shape and its colors.
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap bitmap = BitmapFactory.decodeFile(getContext().getFilesDir() + "/" + logoName, options);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getContext().getResources(), bitmap);
                            imgPaymethod.setImageDrawable(UiHelper.setDrawableSize(app, bitmapDrawable));
                        } catch (Exception e) {
                        }
                    }
                    textPaymethod.setText(payCard.getMemoInfo());
                    break;
                default:
                    break;
            }
        } else {
            // Resource 0 clears the icon when no card is found.
            imgPaymethod.setImageResource(0);
            textPaymethod.setText(getContext().getString(R.string.mpay_confirm_paymethod_credit_card_none));
        }

        // The callback receives the card even when it is null, so listeners must handle the case
        // where there is no card.
        if (creditCardAction != null) {
            creditCardAction.setCreditCard(payCard);
        }
    }

    public final void setESigningBillView() {
        if (eSigningAction != null) {
            eSigningAction.setESigningBill();
        }
    }

    /**
     * Returns null when no id is stored under BankSetting. Otherwise it looks the id up among
     * creditcard entries in PayDB and, if that fails, asks UiHelper for a selected card. The
     * database is opened before these lookups and closed after them.
     */
    public PayCardBean getSelectedCreditCard() {
        PayCardBean payCard = null;

        String selectedCardId = getContext().getSharedPreferences("BankSetting", Context.MODE_PRIVATE).getString("id", "");
        SharedPreferences preferences = getContext().getSharedPreferences("ThirdPaySetting", Context.MODE_PRIVATE);;

        if (!selectedCardId.equals("")) {
            PayDB db = new PayDB(getContext());
            db.open();
            payCard = db.getCreditCardByIdInTypes(getContext().getSharedPreferences("BankSetting", Context.MODE_PRIVATE).getString("id", ""), new ArrayList<>(Arrays.asList("creditcard")));
            if (payCard == null) {
                payCard = UiHelper.getSelectedCreditCard(getContext(), new ArrayList<>(Arrays.asList("")));
                // A fallback card with this exact number is replaced by the stored card whose
                // number is androidpay.
                if (payCard != null && "gluck-02".equals(payCard.getCardNum())) {
                    payCard = db.getCreditCardByNum("androidpay");
                }
            }
            db.close();
            // A ThirdPay card counts as selected only while ThirdPaySetting holds true under the
            // card's number. Otherwise null is returned, and the caller shows that as no card.
            if (payCard != null && "ThirdPay".equals(payCard.getCardType())) {
                if (preferences.getBoolean(payCard.getCardNum(), false)) {
                    return payCard;
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
        return payCard;
    }

    public ESigningAction eSigningAction;

    public void seteSigningAction(ESigningAction eSigningAction) {
        this.eSigningAction = eSigningAction;
    }

    public CreditCardAction creditCardAction;

    public void setCreditCardAction(CreditCardAction creditCardAction) {
        this.creditCardAction = creditCardAction;
    }

    public interface ESigningAction {
        void setESigningBill();
    }

    public interface CreditCardAction {
        void setCreditCard(PayCardBean payCard);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pressing dims the view to 30% opacity, and release or cancel restores full opacity;
        // returning the super result keeps normal click handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.3f);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setAlpha(1);
                break;
        }
        return super.onTouchEvent(event);
    }


}
