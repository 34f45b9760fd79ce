/*
 * Shows booking-estimate rows, each with a title, content that may be struck through, an optional
 * memo line and an optional action button. onBindViewHolder fills a ViewHolder from a
 * BookingContent. It tags the button with its BookingContentButton so that the click listener can
 * pass it to setDetailButtonAction. That method handles only the "Alert" action, as a one-button
 * message dialog, and ignores every other action string.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.BookingContent;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.JDialog;

import java.util.ArrayList;

public class BookingEstimateAdapter extends ArrayListRecyclerAdapter<BookingContent, BookingEstimateAdapter.ViewHolder> {
    public BookingEstimateAdapter(Context context, ArrayList<BookingContent> data) {
        super(context, data);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_estimate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        BookingContent bookingContent = getItem(position);
        holder.textTitle.setText(bookingContent.getTitle());
        // Content containing '&' is split by setStrikeThrough, which sets no text when there are
        // fewer than three parts, so the text is cleared first.
        if (bookingContent.getContent().contains("&")) {
            holder.textContent.setText("");
            setStrikeThrough(holder.textContent, bookingContent.getContent());
        } else {
            holder.textContent.setText(bookingContent.getContent());
        }
        // An empty color string keeps the layout's text color; a malformed non-empty one makes
        // Color.parseColor throw, and nothing here catches it.
        if(bookingContent.getColor().length()>0)
            holder.textContent.setTextColor(Color.parseColor(bookingContent.getColor()));

        // The memo line is hidden when it is empty; getMemo must not return null, since length()
        // is called on it.
        holder.textMemo.setVisibility(bookingContent.getMemo().length() > 0 ? View.VISIBLE : View.GONE);
        holder.textMemo.setText(bookingContent.getMemo());
        if (bookingContent.getBookingContentButton() != null) {
            holder.btnAction.setVisibility(View.VISIBLE);
            holder.btnAction.setText(bookingContent.getBookingContentButton().getDisplay());
            holder.btnAction.setTextColor(Color.parseColor(bookingContent.getBookingContentButton().getColor()));
            // The tag lets the listener read the button bound last to this recycled holder rather
            // than the one captured at an earlier bind.
            holder.btnAction.setTag(bookingContent.getBookingContentButton());
            holder.btnAction.setOnClickListener(view -> {
                BookingContent.BookingContentButton bookingContentButton = (BookingContent.BookingContentButton) holder.btnAction.getTag();
                if (bookingContentButton != null) {
                    setDetailButtonAction(bookingContentButton);
                }
            });
        } else {
            holder.btnAction.setVisibility(View.GONE);
            holder.btnAction.setTag(null);
        }
    }

    public final void setDetailButtonAction(BookingContent.BookingContentButton bookingContentButton) {
        switch (bookingContentButton.getAction()) {
            case "Alert":
                // The dialog appears only when an alert exists and its message is non-empty; its
                // single OK button only dismisses it.
                if (bookingContentButton.getAlert() != null && bookingContentButton.getAlert().getMessage().length() > 0) {
                    JDialog.showDialog(context, "", bookingContentButton.getAlert().getMessage(), -1, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                break;

        }
    }

    /**
     * Caches the four row views, found once per inflated item_booking_estimate layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textTitle;
        public TextView textContent;
        public TextView textMemo;
        public MtaxiButton btnAction;

        public ViewHolder(View itemView) {
            super(itemView);
            textTitle = (TextView) itemView.findViewById(R.id.text_title);
            textContent = (TextView) itemView.findViewById(R.id.text_content);
            textMemo = (TextView)itemView.findViewById(R.id.text_memo);
            btnAction = (MtaxiButton) itemView.findViewById(R.id.btn_action);
        }

    }

    // Content "x&old&new" is shown as "old new" with "old" struck through
    private void setStrikeThrough(TextView textView, String content) {

        // The rule matches BookingDetailAdapter: "a&10&8" becomes "10 8" with "10" struck through.
        // "a&10" and "a&10&" leave the view unchanged, because split drops the trailing empty
        // part.
        String[] parts= content.split("&");
        if(parts.length>2) {
            StringBuilder s = new StringBuilder(parts[1]);
            s.append(" ").append(parts[2]);
            SpannableString spannableString = new SpannableString(s.toString());
            spannableString.setSpan(new StrikethroughSpan(), 0, parts[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }
    }
}
