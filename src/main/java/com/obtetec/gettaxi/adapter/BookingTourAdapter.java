/*
 * Binds a list of BookingTour.TourTravel items to cards inflated from item_booking_tour_list, one
 * ViewHolder per card. onBindViewHolder fills the photo, the group label, the name, the hour count
 * and the price from the item. It then rebuilds a row of note chips inside a FlexboxLayout from
 * the item's note list. A price string containing "&" goes through setStrikeThrough, which turns a
 * three-part string into a struck-out old price followed by a new price. The context and the
 * backing list are held by ArrayListRecyclerAdapter.
 */
package com.obtetec.gettaxi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.BookingTour;
import com.obtetec.util.ArrayListRecyclerAdapter;
import com.obtetec.util.StrikeThroughSpanTextView;

import java.util.ArrayList;
import java.util.List;

public class BookingTourAdapter extends ArrayListRecyclerAdapter<BookingTour.TourTravel, BookingTourAdapter.VH> {
    public BookingTourAdapter(Context context, ArrayList<BookingTour.TourTravel> arrayList) {
        super(context, arrayList);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the card itself, while
        // passing the parent keeps the layout's root parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_booking_tour_list, parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, final int position) {
        // getItem reads the adapter's backing list at this position.
        BookingTour.TourTravel tourTravel = getItem(position);
        // Glide loads the image asynchronously into the card's photo view, using the adapter's
        // context.
        Glide.with(context).load(tourTravel.getImage()).into(holder.imgTour);

        //照片類型
        {
            holder.textImgTourGroup.setText(tourTravel.getTourGroup());
            //照片類型：照片套色
            holder.textImgTourGroup.setBackgroundColor(context.getResources().getColor(R.color.dark_gray));
            //透明度0~255，0是完全透明，255是完全不透明
            Drawable background = holder.textImgTourGroup.getBackground();
            // An alpha of 50 out of 255 leaves the dark gray label about 20% opaque, so the photo
            // shows through it.
            background.setAlpha(50);
            holder.textImgTourGroup.setBackground(background);
        }

        //商品名稱
        holder.textTour.setText(tourTravel.getName());

        //使用時數
        {
            // The tour group appears again here beside the hour count, in addition to the label
            // over the photo.
            holder.textTourGroup.setText(tourTravel.getTourGroup());
            String unit = context.getString(R.string.hour);
            // The hour value is joined to the localized unit with no space, so an hour of 4 shows
            // as 4 followed directly by the unit text.
            holder.textTourHour.setText(tourTravel.getTourHour() + unit);

        }

        //顯示原價&折扣價
        if (tourTravel.getPrice().contains("&")) {
            // A price with "&" carries both prices, for example "x&300&250". Any other price
            // string is shown as it is.
            setStrikeThrough(holder.textPrice, tourTravel.getPrice());
        } else {
            holder.textPrice.setText(tourTravel.getPrice());
        }
        // The price text is green when the appTypeNew string equals "173" and light red otherwise,
        // whichever branch set the text.
        holder.textPrice.setTextColor("173".equals(context.getString(R.string.appTypeNew)) ? context.getResources().getColor(R.color.green) : context.getResources().getColor(R.color.Light_Red));
        //原價與售價不同時顯示原價
        if(!tourTravel.getOriginalPrice().equals(tourTravel.getPrice())){
            // This runs only when the original and current price strings differ, compared as exact
            // text.
            holder.textOriginalPrice.setPaintColor(context.getResources().getColor(R.color.text_warning));
            holder.textOriginalPrice.setVisibility(View.VISIBLE);
            holder.textOriginalPrice.setText(tourTravel.getOriginalPrice());
        } else {
            holder.textOriginalPrice.setText("");
            holder.textOriginalPrice.setVisibility(View.GONE);
        }

        //行程小註字串
        {
            // Holders are reused, so notes from the previously bound item are cleared before this
            // item's notes are added. Without this they would pile up.
            holder.layoutDescNote.removeAllViews();
            List<BookingTour.DescNote> descNotes = tourTravel.getDescNoteList();
            // One single-line TextView is created per note, in list order. An empty list leaves
            // the row empty.
            for (BookingTour.DescNote descNote : descNotes) {
                TextView textView = new TextView(context);
                textView.setText(descNote.getContent());
                // Color.parseColor throws IllegalArgumentException for a color string it cannot
                // parse, which aborts binding.
                textView.setTextColor(Color.parseColor(descNote.getContentTextColor()));
                // TextView.setTextSize(float) treats the size as sp.
                textView.setTextSize(descNote.getContentSize());
                textView.setAlpha((float) descNote.getContentTextAlpha());
                textView.setBackgroundColor(Color.parseColor(descNote.getContentBackGroundColor()));
                // Padding and margins here are raw pixels, not dp.
                textView.setPadding(10, 0, 10, 0);
                textView.setMaxLines(1);

                //透明度0~255，0是完全透明，255是完全不透明
                Drawable background = textView.getBackground();
                // The note's background alpha is a fraction that is scaled to 0..255 and
                // truncated, so 0.5 gives 127.
                background.setAlpha((int) (descNote.getContentBackGroundAlpha() * 255.0));
                textView.setBackground(background);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins of 25 pixels on the right and 30 below set the gap around each chip.
                layoutParams.setMargins(0, 0, 25, 30);
                textView.setLayoutParams(layoutParams);
                holder.layoutDescNote.addView(textView);
            }
        }
    }

    /**
     * Expects three "&"-separated parts. The first part is dropped, the second becomes the
     * struck-out old price and the third becomes the new price. For "x&300&250" the text becomes
     * "300 250", and the strike covers indices 0 to 3, which is "300". With fewer than three parts
     * the text is not set here, and parts after the third are ignored.
     */
    private void setStrikeThrough(TextView textView, String price) {
        String[] split = price.split("&");
        if (split.length>2){
            StringBuilder priceDecrease = new StringBuilder(split[1]).append(" ").append(split[2]);
            SpannableString spannableString = new SpannableString(priceDecrease.toString());
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the strike from extending to text inserted at either
            // edge of the span.
            spannableString.setSpan(strikethroughSpan,0,split[1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        }

    }

    /**
     * Looks up every child view once, when the card is created, so binding needs no further
     * findViewById calls.
     */
    public class VH extends RecyclerView.ViewHolder {
        public ImageView imgTour;
        public TextView textImgTourGroup;
        public TextView textTour;
        public TextView textTourGroup;
        public TextView textTourHour;
        public TextView textPrice;
        public StrikeThroughSpanTextView textOriginalPrice;
        public FlexboxLayout layoutDescNote;
        public VH(@NonNull View itemView) {
            super(itemView);

            imgTour = itemView.findViewById(R.id.img_tour);
            textImgTourGroup = itemView.findViewById(R.id.text_img_tour_group);
            textTour = itemView.findViewById(R.id.text_tour);
            textTourGroup = itemView.findViewById(R.id.text_tour_group);
            textTourHour = itemView.findViewById(R.id.text_tour_hour);
            textPrice = itemView.findViewById(R.id.text_price);
            textOriginalPrice = itemView.findViewById(R.id.text_original_price);
            layoutDescNote = itemView.findViewById(R.id.layout_desc_note);

        }
    }
}
