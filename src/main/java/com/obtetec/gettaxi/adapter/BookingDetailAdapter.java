/*
 * Binds booking-order detail rows into a RecyclerView and turns taps on their buttons into app
 * actions. Each row shows a colored title, content text and an optional action button.
 * onBindViewHolder fills the row from a TextArray, hides the button, then shows and tags it when
 * the row carries a BookingOrderDetailButton. The click listener reads that button back from the
 * tag and hands it to setDetailButtonAction. That method switches on the button's action string
 * and shows a dialog, opens a link or web view, changes page, or calls back into the BookingDetail
 * screen given to the constructor.
 */
package com.obtetec.gettaxi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.booking.BookingDetail;
import com.obtetec.gettaxi.booking.BookingPhotoList;
import com.obtetec.gettaxi.data.BookingOrderDetail;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.JDialog;

import java.util.ArrayList;

public class BookingDetailAdapter extends ArrayListRecyclerAdapter<BookingOrderDetail.TextArray, BookingDetailAdapter.VH> {

    /**
     * Holds the three row views, looked up once per inflated row so that binding does not search
     * the layout again.
     */
    public class VH extends RecyclerView.ViewHolder {
        public TextView textTitle;
        public TextView textContent;
        public MtaxiButton btnAction;

        public VH(View itemView) {
            super(itemView);

            textTitle = (TextView) itemView.findViewById(R.id.text_title);
            textContent = (TextView) itemView.findViewById(R.id.text_content);
            btnAction = (MtaxiButton) itemView.findViewById(R.id.btn_action);
        }
    }

    /**
     * Screen that owns this list; most button actions in setDetailButtonAction are handed to it.
     */
    public BookingDetail bookingDetail;

    public BookingDetailAdapter(Context context, ArrayList<BookingOrderDetail.TextArray> data, BookingDetail bookingDetail) {
        super(context, data);
        this.bookingDetail = bookingDetail;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_order_detail, parent, false);
        return new VH(itemView);
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        BookingOrderDetail.TextArray textArray = getItem(position);
        // Any exception is swallowed, for example Color.parseColor rejecting a malformed color
        // string, and binding for this row stops at the step that threw.
        try {
            holder.textTitle.setText(textArray.getTitle());
            holder.textTitle.setTextColor(Color.parseColor(textArray.getTitleColor()));

            // A '&' anywhere in the content switches the row to the struck-through form, split by
            // the rules in setStrikeThrough.
            if (textArray.getContent().contains("&")) {
                setStrikeThrough(holder.textContent, textArray.getContent());
            } else {
                holder.textContent.setText(textArray.getContent());
            }
            holder.textContent.setTextColor(Color.parseColor(textArray.getColor()));

            // The background is applied only when the color string is non-empty.
            if (textArray.getBackgroundColor() != null && textArray.getBackgroundColor().length() > 0)
                holder.textContent.setBackgroundColor(Color.parseColor(textArray.getBackgroundColor()));

            // The button is hidden first so that a recycled holder which showed a button for an
            // earlier row does not keep it when this row has none.
            holder.btnAction.setVisibility(View.GONE);

            if (textArray.getBookingOrderDetailButton() != null) {
                holder.btnAction.setVisibility(View.VISIBLE);
                holder.btnAction.setText(textArray.getBookingOrderDetailButton().getDisplay());
                holder.btnAction.setTextColor(Color.parseColor(textArray.getBookingOrderDetailButton().getColor()));
                // The button object is stored on the view and read back at click time, so a tap
                // always acts on the button bound last to this holder.
                holder.btnAction.setTag(textArray.getBookingOrderDetailButton());
                holder.btnAction.setOnClickListener(v -> {
                    BookingOrderDetail.BookingOrderDetailButton bookingOrderDetailButton = (BookingOrderDetail.BookingOrderDetailButton) holder.btnAction.getTag();
                    if (bookingOrderDetailButton != null) {
                        setDetailButtonAction(bookingOrderDetailButton);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    public final void setDetailButtonAction(final BookingOrderDetail.BookingOrderDetailButton bookingOrderDetailButton){
        // Dispatches on the action string; an action that matches no case does nothing.
        switch (bookingOrderDetailButton.getAction()) {
            case "Alert":
                if (bookingOrderDetailButton.getAlert() != null) {
                    // With exactly two sub-buttons, a two-choice dialog is shown and each choice
                    // is sent back through this method, so a sub-button can carry any action
                    // listed here. Any other count shows the message with a single OK that only
                    // dismisses.
                    if (bookingOrderDetailButton.getAlert().getButtons() != null && bookingOrderDetailButton.getAlert().getButtons().size() == 2) {
                        JDialog.showDialog(context, context.getString(R.string.note), bookingOrderDetailButton.getAlert().getMessage(), -1
                                , bookingOrderDetailButton.getAlert().getButtons().get(0).getDisplay(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setDetailButtonAction(bookingOrderDetailButton.getAlert().getButtons().get(0));
                                    }
                                }, bookingOrderDetailButton.getAlert().getButtons().get(1).getDisplay(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setDetailButtonAction(bookingOrderDetailButton.getAlert().getButtons().get(1));
                                    }
                                });
                    } else {
                        JDialog.showDialog(context, "", bookingOrderDetailButton.getAlert().getMessage(), -1, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
                break;
            case "Photo": {
                // A null or empty photo list opens nothing. Otherwise the list goes under the key
                // "Signbill" to a BookingPhotoList fragment that bookingDetail starts.
                ArrayList<BookingOrderDetail.BookingOrderDetailButton.BookingOrderDetailSignbill> photoList = bookingOrderDetailButton.getBookingOrderDetailSignBillList();
                if (photoList != null && photoList.size() > 0) {
                    Fragment bookingPhotoListFragment = new BookingPhotoList();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Signbill", photoList);
                    bookingPhotoListFragment.setArguments(bundle);
                    bookingDetail.startFragment(bookingPhotoListFragment, "BookingPhotoList");
                }

                break;
            }
            case "Guide":
                bookingDetail.showB320Guide();
                break;
            // Opens the booking page again with the BookingDetail's remind data and its type; the
            // cast requires the adapter's context to be a BaseActivity.
            case "Retry":
                Bundle bundle = new Bundle();
                bundle.putSerializable("booingRemind", bookingDetail.getBookingRemind());
                bundle.putString("type", bookingDetail.getBookingRemind().getType());
                ((BaseActivity)context).changePage(Page.PAGE_BOOKING, bundle, null);
                break;
            case "CallDrv":
                // The value here only decides whether the call happens; callDriver takes no
                // argument, unlike CallCS, which passes the value on.
                if (bookingOrderDetailButton.getValue().length() > 0) {
                    bookingDetail.callDriver();
                }
                break;
            case "CallCS":
                if (bookingOrderDetailButton.getValue().length() > 0) {
                    bookingDetail.callCS(bookingOrderDetailButton.getValue());
                }
                break;
            case "Cancel":
                bookingDetail.cancelOrder();
                break;
            case "Tip":
                bookingDetail.showTipAlert();
                break;
            case "CarType":
                bookingDetail.showCarTypeAlert();
                break;
            case "EditIdCardNumber":

                if (bookingOrderDetailButton.getAlert() != null) {
                    bookingDetail.showEditIdCardNumber(bookingOrderDetailButton.getAlert());
                }
                break;
            // Opens the value as a URI with an ACTION_VIEW intent; failures, such as no app
            // handling the URI, are swallowed.
            case "Link":
                try {
                    Intent link = new Intent();
                    link.setAction(Intent.ACTION_VIEW);
                    link.addCategory(Intent.CATEGORY_DEFAULT);
                    link.setData(Uri.parse(bookingOrderDetailButton.getValue()));
                    context.startActivity(link);
                } catch (Exception e) {
                }
                break;
            case "Hyperlink":
                // Opens the value in the in-app MWebView; the cast requires the context to be an
                // Activity.
                MWebView.open((Activity) context, null, bookingOrderDetailButton.getValue());
                break;
            case "Pay":
                // Pay and PayDiscount pass the value to bookingDetail only when it is non-empty.
                if (bookingOrderDetailButton.getValue().length() > 0) {
                    bookingDetail.payOrder(bookingOrderDetailButton.getValue());
                }
                break;
            case "PayDiscount":
                if (bookingOrderDetailButton.getValue().length() > 0) {
                    bookingDetail.payOrderDiscount(bookingOrderDetailButton.getValue());
                }
                break;
        }
    }

    // Content "x&old&new" is shown as "old new" with "old" struck through
    public final void setStrikeThrough(TextView textView, String content) {
        // split drops trailing empty parts, so "x&old&" yields two parts and the content is shown as is; parts
        // after the third are ignored.
        String[] parts= content.split("&");
        if(parts.length>2) {
            StringBuilder s = new StringBuilder(parts[1]);
            s.append(" ").append(parts[2]);
            SpannableString spannableString = new SpannableString(s.toString());
            // For "p&120&100" the text is "120 100" and the span covers offsets 0 to 3, which is
            // just "120".
            spannableString.setSpan(new StrikethroughSpan(), 0, parts[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } else {
            textView.setText(content);
        }
    }
}
