/*
 * Connects the item_rental_map_car layout, rooted in a LinearLayout, to typed fields. inflate
 * builds the views and hands the root to bind, which looks up an ImageView, an inner LinearLayout
 * with id layout and three TextViews, then stores them with the root in public final fields. bind
 * never returns a partial binding; a missing child raises an exception instead.
 */
package com.obtetec.gettaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;

public final class ItemRentalMapCarBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView imgCar;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextView textCarDealershipInfoName;

  @NonNull
  public final TextView textCarName;

  @NonNull
  public final TextView textCarPriceDay;

  public ItemRentalMapCarBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgCar,
      @NonNull LinearLayout layout, @NonNull TextView textCarDealershipInfoName,
      @NonNull TextView textCarName, @NonNull TextView textCarPriceDay) {
    this.rootView = rootView;
    this.imgCar = imgCar;
    this.layout = layout;
    this.textCarDealershipInfoName = textCarDealershipInfoName;
    this.textCarName = textCarName;
    this.textCarPriceDay = textCarPriceDay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRentalMapCarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent to build the root's layout params but does not attach it.
    // Attachment is done only by the addView below, which expects a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_rental_map_car, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRentalMapCarBinding bind(@NonNull View rootView) {
    // Assigned before each of the five lookups, so the break leaves it holding the first id whose
    // view was not found. With text_car_name absent, for instance, text_car_price_day is never
    // looked up and the message names text_car_name.
    int id;
    missingId: {
      id = R.id.img_car;
      ImageView imgCar = ViewBindings.findChildViewById(rootView, id);
      if (imgCar != null) {
        id = R.id.layout;
        LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
        if (layout != null) {
          id = R.id.text_car_dealershipInfo_name;
          TextView textCarDealershipInfoName = ViewBindings.findChildViewById(rootView, id);
          if (textCarDealershipInfoName != null) {
            id = R.id.text_car_name;
            TextView textCarName = ViewBindings.findChildViewById(rootView, id);
            if (textCarName != null) {
              id = R.id.text_car_price_day;
              TextView textCarPriceDay = ViewBindings.findChildViewById(rootView, id);
              if (textCarPriceDay != null) {
                // All five children exist; the root must be a LinearLayout for this cast to
                // succeed.
                return new ItemRentalMapCarBinding((LinearLayout) rootView, imgCar, layout,
                    textCarDealershipInfoName, textCarName, textCarPriceDay);
              }
            }
          }
        }
      }
      break missingId;
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
