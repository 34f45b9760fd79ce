/*
 * Connects the item_rental_home_city layout, whose root is a CardView, to typed fields. inflate
 * creates the views and passes the root to bind, which finds an image, two LinearLayouts and a
 * name TextView by id and keeps them with the root. bind throws when any of them is absent, so
 * every field of a built binding is set.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obtetec.gettaxi.R;

public final class ItemRentalHomeCityBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final ImageView imageCity;

  @NonNull
  public final LinearLayout layoutCity;

  @NonNull
  public final LinearLayout layoutCityImage;

  @NonNull
  public final TextView textCityName;

  public ItemRentalHomeCityBinding(@NonNull CardView rootView, @NonNull ImageView imageCity,
      @NonNull LinearLayout layoutCity, @NonNull LinearLayout layoutCityImage,
      @NonNull TextView textCityName) {
    this.rootView = rootView;
    this.imageCity = imageCity;
    this.layoutCity = layoutCity;
    this.layoutCityImage = layoutCityImage;
    this.textCityName = textCityName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRentalHomeCityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given for layout params only; false defers attaching to the addView call below, so
    // attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.item_rental_home_city, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRentalHomeCityBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up. A null result at any step skips the remaining lookups and
    // carries that id to the error, so a missing layout_city_image yields its resource name in the
    // message.
    int id;
    missingId: {
      id = R.id.image_city;
      ImageView imageCity = ViewBindings.findChildViewById(rootView, id);
      if (imageCity != null) {
        id = R.id.layout_city;
        LinearLayout layoutCity = ViewBindings.findChildViewById(rootView, id);
        if (layoutCity != null) {
          id = R.id.layout_city_image;
          LinearLayout layoutCityImage = ViewBindings.findChildViewById(rootView, id);
          if (layoutCityImage != null) {
            id = R.id.text_city_name;
            TextView textCityName = ViewBindings.findChildViewById(rootView, id);
            if (textCityName != null) {
              // The cast needs the passed root to be a CardView; other root types throw
              // ClassCastException.
              return new ItemRentalHomeCityBinding((CardView) rootView, imageCity, layoutCity,
                  layoutCityImage, textCityName);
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
