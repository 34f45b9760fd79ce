/*
 * Favourite places: from the menu a member adds a named place (the address screen's pick
 * comes back as its result, the name is given on the confirm page); it is listed and saved to the
 * place service, so a phone with no local copy gets it back from there.
 */
package com.obtetec.gettaxi.favorite;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.database.FavoriteDb;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.database.SigningDb;
import com.obtetec.gettaxi.database.WorkDb;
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

    @Test
    public void placesStayThroughAnUpgradeFromVersion30() throws Exception {
        // the phone keeps a place in the database of an app version 30, before the place-history
        // table; the new version upgrades that file on its first use
        Context app = ApplicationProvider.getApplicationContext();
        app.deleteDatabase("mtaxi.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("mtaxi.db"), null);
        HistoryDb.onCreate(old);
        for (String column : new String[] { "isHide", "afltid", "conditionVertical", "coupon", "carClass", "groupId", "isContactedDrv" })
            old.execSQL("ALTER TABLE History DROP COLUMN " + column);
        WorkDb.onCreate(old);
        FavoriteDb.onCreate(old);
        SigningDb.onCreate(old);
        ContentValues place = new ContentValues();
        place.put("name", "健身房");
        place.put("address", new Address("臺北市信義區信義路五段7號", new LatLng(25.033964, 121.564468)).toJson().toString());
        old.insert("favorite", null, place);
        old.setVersion(30);
        old.close();

        MenuMainPage menu = (MenuMainPage) MemberLogin.open(MemberLogin.logIn("0912000702"), Page.PAGE_MENU);
        menu.btnFavorite.performClick();
        FavoritePlace places = (FavoritePlace) StartApp.follow(menu, null);
        PayScreens.waitFor("健身房 in the favourite places", () -> names(places).contains("健身房"));
        assertEquals("健身房;", names(places));
    }
}
