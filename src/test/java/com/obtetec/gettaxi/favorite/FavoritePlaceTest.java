/*
 * H7, favourite places: from the menu a member adds a named place (the address screen's pick
 * comes back as its result, the name is given on the confirm page); it is listed and saved to the
 * place service, so a phone with no local copy gets it back from there.
 */
package com.obtetec.gettaxi.favorite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.database.FavoriteDb;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.menu.MenuMainPage;
import com.obtetec.gettaxi.pay.PayScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritePlaceTest {

    static String names(FavoritePlace places) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < places.adapter.getItemCount(); i++) names.append(places.adapter.getItem(i).getName()).append(';');
        return names.toString();
    }

    @Test
    public void addedPlaceIsListedAndKeptByThePlaceService() throws Exception {
        MenuMainPage menu = (MenuMainPage) MemberLogin.open(MemberLogin.logIn("0912000701"), Page.PAGE_MENU);
        menu.btnFavorite.performClick();
        FavoritePlace places = (FavoritePlace) StartApp.follow(menu, null);
        places.btnNewFavorite.performClick();
        FavoriteNew pick = (FavoriteNew) StartApp.follow(places, null);
        pick.textAddress.performClick();
        Intent search = shadowOf(pick).getNextStartedActivity();
        Address address = new Address("臺北市信義區信義路五段7號", new LatLng(25.033964, 121.564468));
        address.setAddress("臺北市信義區信義路五段7號");
        shadowOf(pick).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("address", address));
        pick.btnComplete.performClick();
        FavoriteNewConfirm confirm = (FavoriteNewConfirm) StartApp.follow(pick, null);
        confirm.editName.setText("健身房");
        confirm.btnComplete.performClick();
        PayScreens.returnResult(confirm, pick, confirm.getIntent());
        PayScreens.returnResult(pick, places, pick.getIntent());
        PayScreens.waitFor("健身房 in the favourite places", () -> names(places).contains("健身房"));
        assertEquals("健身房;", names(places));

        // a phone without the local copy (reinstalled) gets the place back from the place service
        FavoriteDb db = new FavoriteDb(places);
        db.open();
        db.deleteAll();
        db.close();
        places.finish();
        menu.btnFavorite.performClick();
        FavoritePlace again = (FavoritePlace) StartApp.follow(menu, null);
        PayScreens.waitFor("健身房 in the places opened again", () -> names(again).contains("健身房"));
        assertEquals("健身房;", names(again));
    }
}
