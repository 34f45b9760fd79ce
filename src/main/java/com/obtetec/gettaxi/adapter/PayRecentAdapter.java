/*
 * Fills the recent payment record list, one CreditLogBean per row, by putting each bean's fields
 * into localized string templates through their @-placeholders. getView inflates
 * item_recent_record only for a new row and stores its seven views in a ViewTag, which later calls
 * read back from the view's tag. The work id can be copied to the clipboard from both the
 * long-pressed id text and the copy button.
 */
package com.obtetec.gettaxi.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.CreditLogBean;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ArrayListAdapter;
import com.obtetec.util.CrashUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayRecentAdapter extends ArrayListAdapter<CreditLogBean> {
  public class ViewTag {
    public TextView textDate;
    public TextView textEcid;
    public TextView textFare;
    public TextView textMvpn;
    public TextView textCarNo;
    public TextView textStatus;
    public MtaxiButton btnCopy;

    public ViewTag(TextView textDate, TextView textEcid, TextView textFare, TextView textMvpn, TextView textCarNo, TextView textStatus, MtaxiButton btnCopy) {
      this.textDate = textDate;
      this.textEcid = textEcid;
      this.textFare = textFare;
      this.textMvpn = textMvpn;
      this.textCarNo = textCarNo;
      this.textStatus = textStatus;
      this.btnCopy = btnCopy;
    }
  }

  public PayRecentAdapter(Context context, ArrayList<CreditLogBean> beanList){
    super(context, beanList);
  }

  @Override
  public View getView(int pos, View v, ViewGroup parent) {
    ViewTag viewTag;

    if (v == null) {
      v = LayoutInflater.from(context).inflate(R.layout.item_recent_record, parent, false);
      viewTag = new ViewTag((TextView)v.findViewById(R.id.text_date),
          (TextView)v.findViewById(R.id.text_ecid),
          (TextView)v.findViewById(R.id.text_fare),
          (TextView)v.findViewById(R.id.text_mvpn),
          (TextView)v.findViewById(R.id.text_car_no),
          (TextView)v.findViewById(R.id.text_status),
          (MtaxiButton) v.findViewById(R.id.btn_copy));
      v.setTag(viewTag);
    } else {
      viewTag = (ViewTag) v.getTag();
    }

    final CreditLogBean bean = this.getItem(pos);

    try {
      // Pulls out of the trade date only the yyyy-MM-dd HH:mm:ss timestamp that follows the label
      // in the pattern. Parsing it and formatting it again with the same pattern checks that it is
      // a real date before it replaces @date.
      Pattern deductionTimePattern = Pattern.compile("扣款:(\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2})");
      Matcher matcher = deductionTimePattern.matcher(bean.getTradeDate());
      if (matcher.find()) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN);
        Date date = simpleDateFormat.parse(matcher.group(1));
        String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN).format(date);
        String text = context.getString(R.string.mpay_record_date).replace("@date", dateString);
        viewTag.textDate.setText(text);
      }
    } catch (Exception e) {
      // A parse failure or a null trade date ends up here; the rest of the row is still filled,
      // and the raw trade date is logged with the exception.
      CrashUtil.logException(e, "PayRecentRecordAdapter", bean.getTradeDate());
    }

    viewTag.textEcid.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View view) {
        ClipboardManager clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text label", bean.getWorkId());
        clipBoard.setPrimaryClip(clip);
        // Returning false leaves the long press unconsumed, so other handling of the event still
        // runs after the copy.
        return false;
      }
    });
    viewTag.textEcid.setText(context.getString(R.string.mpay_record_ecid).replace("@ecid", bean.getWorkId()));
    viewTag.textFare.setText(context.getString(R.string.mpay_record_fare).replace("@fare", bean.getAmt()));
    viewTag.textMvpn.setText(context.getString(R.string.mpay_record_mvpn).replace("@mvpn", bean.getCarNo()));
    // The car licence line is hidden with GONE when the licence is empty and made visible again
    // otherwise, because a recycled row may carry either state.
    if (bean.getCarLicenseNum().length() > 0) {
      viewTag.textCarNo.setVisibility(View.VISIBLE);
      viewTag.textCarNo.setText(context.getString(R.string.mpay_record_car_no).replace("@carno", bean.getCarLicenseNum()));
    } else {
      viewTag.textCarNo.setVisibility(View.GONE);
    }
    // Newlines in the trade state are removed before substitution, so a state of "OK\nDone" shows
    // as "OKDone".
    viewTag.textStatus.setText(context.getString(R.string.mpay_record_status).replace("@status", bean.getTradeState().replace("\n","")));

    // Copies the same work id as the long press on the id text.
    viewTag.btnCopy.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ClipboardManager clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text label", bean.getWorkId());
        clipBoard.setPrimaryClip(clip);
      }
    });

    return v;
  }
}
