/*
 * Lists the user's saved favorite places and, depending on the "mode" extra, either opens a tapped
 * favorite's detail screen or returns it to the caller. On creation, init syncs the local
 * FavoriteDb from the server once per category (home, company, self) and records which categories
 * were fetched in flags in the "PickTeam" preferences. A CountDownLatch of three drops once per
 * category, whether fetched or skipped, and a background thread waits on it before building the
 * list on the UI thread with setList. setList merges member profile addresses (selection mode
 * only) with local favorites. When the local table is empty, it loads self favorites from the
 * server, clears the table and flags, and runs init again.
 */
package com.obtetec.gettaxi.favorite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.FavoriteAdapter;
import com.obtetec.gettaxi.asynctask.FavoriteGet;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.database.FavoriteDb;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.ClickableRecyclerView;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class FavoritePlace extends ModuleActivity {
    public MtaxiButton btnBack;
    public MtaxiButton btnNewFavorite;
    public ClickableRecyclerView listFavorite;
    public FavoriteAdapter adapter;
    public FavoriteGet getFavoriteHome;
    public FavoriteGet getFavoriteCompany;
    public FavoriteGet getFavoriteSelf;
    /**
     * Recreated by each init call with a count of 3, one count per favorite category.
     */
    public CountDownLatch countDownLatch;
    /**
     * 0 opens FavoriteDetail on tap and 1 returns the tapped favorite as the result; read from the
     * "mode" extra with 0 as the default.
     */
    public int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favor_place);

        findView();
        setListener();
        init();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only running tasks are cancelled; finished tasks are left alone, and a null field means
        // that category was skipped.
        if (getFavoriteHome != null && getFavoriteHome.getStatus() == AsyncTask.Status.RUNNING) {
            getFavoriteHome.cancel(true);
        }
        if (getFavoriteCompany != null && getFavoriteCompany.getStatus() == AsyncTask.Status.RUNNING) {
            getFavoriteCompany.cancel(true);
        }
        if (getFavoriteSelf != null && getFavoriteSelf.getStatus() == AsyncTask.Status.RUNNING) {
            getFavoriteSelf.cancel(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 0 is the new-favorite screen. The list is rebuilt and init runs again, which
            // recreates the adapter and re-reads the fetch flags.
            case 0:
                if (resultCode == RESULT_OK) {
                    setList();
                    // Passes the change on so this screen's own caller also sees RESULT_OK.
                    setResult(RESULT_OK);
                    init();
                }
                break;
            // Request 5 is the detail screen; only the list is rebuilt.
            case 5:
                if (resultCode == RESULT_OK) {
                    setList();
                    setResult(RESULT_OK);
                }
                break;
        }
    }


    private void findView() {
        btnBack = findViewById(R.id.btn_close);
        btnNewFavorite = findViewById(R.id.btn_new_favorite);
        listFavorite = findViewById(R.id.list_favorite);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnNewFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guest members are sent to the login flow instead of the new-favorite screen.
                if (app.getMemberProfile().isGuest()) {
                    UiHelper.loginLaterAct(FavoritePlace.this, false);
                } else {
                    Intent intent = new Intent(FavoritePlace.this, FavoriteNew.class);
                    startActivityForResult(intent, 0);
                }
            }
        });
        listFavorite.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {
                // Any mode value other than 0 or 1 ignores the tap.
                switch (mode) {
                    case 0:
                        Intent intent = new Intent(FavoritePlace.this, FavoriteDetail.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("favorite", adapter.getItem(position));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 5);
                        break;
                    case 1:
                        Intent resultIntent = new Intent();
                        Bundle resultBundle = new Bundle();
                        resultBundle.putSerializable("favorite", adapter.getItem(position));
                        resultIntent.putExtras(resultBundle);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                        break;
                }
            }
        });
    }

    private void init() {
        mode = getIntent().getIntExtra("mode", 0);

        //initList
        adapter = new FavoriteAdapter(this);
        listFavorite.setAdapter(adapter);

        //skip fetching from server what was already fetched
        final FavoriteDb db = new FavoriteDb(this);
        // Each flag becomes true once that category's server fetch returns a non-null list; for
        // example, after a successful home fetch, later opens skip the home request.
        SharedPreferences pref = getSharedPreferences("PickTeam", Context.MODE_PRIVATE);
        boolean isGetHomeFavorite = pref.getBoolean("is_get_home_favorite", false);
        boolean isGetCompanyFav = pref.getBoolean("is_get_company_favorite", false);
        boolean isGetSelfFav = pref.getBoolean("is_get_self_favorite", false);

        // Each of the three branches below counts down exactly once, either at once when skipped
        // or inside its task callback, so the wait below ends after all three are settled.
        final CountDownLatch latch = new CountDownLatch(3);
        countDownLatch = latch;

        // Guests never fetch, so all three counts drop at once and the list is built from local
        // data only.
        if (!isGetHomeFavorite && !app.getMemberProfile().isGuest()) {
            //Get home favorite, only call once
            getFavoriteHome = new FavoriteGet(app, new OnTaskCompleted<ArrayList<FavoriteBean>>() {
                @Override
                public void onTaskCompleted(ArrayList<FavoriteBean> result) {
                    // A null result leaves the flag false so the next init retries; an empty but
                    // non-null list marks the category done without inserting anything.
                    if (result != null) {
                        getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putBoolean("is_get_home_favorite", true).apply();
                        if (result.size() > 0) {
                            db.open();
                            // Only the first home entry is stored, unlike the self branch, which
                            // stores every entry.
                            db.insert(result.get(0).getName(), result.get(0).getAddress());
                            db.close();
                        }
                    }
                    latch.countDown();
                }
            });
            getFavoriteHome.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "home");
        } else {
            countDownLatch.countDown();
        }

        if (!isGetCompanyFav && !app.getMemberProfile().isGuest()) {
            //Get company favorite, only call once
            getFavoriteCompany = new FavoriteGet(app, new OnTaskCompleted<ArrayList<FavoriteBean>>() {
                @Override
                public void onTaskCompleted(ArrayList<FavoriteBean> result) {
                    if (result != null) {
                        getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putBoolean("is_get_company_favorite", true).apply();
                        if (result.size() > 0) {
                            db.open();
                            db.insert(result.get(0).getName(), result.get(0).getAddress());
                            db.close();
                        }
                    }
                    latch.countDown();
                }
            });
            getFavoriteCompany.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "company");
        } else {
            countDownLatch.countDown();
        }

        if (!isGetSelfFav && !app.getMemberProfile().isGuest()) {
            //Get Self Favorites, only call once
            getFavoriteSelf = new FavoriteGet(app, new OnTaskCompleted<ArrayList<FavoriteBean>>() {
                @Override
                public void onTaskCompleted(ArrayList<FavoriteBean> result) {
                    if (result != null) {
                        getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putBoolean("is_get_self_favorite", true).apply();
                        if (result.size() > 0) {
                            db.open();
                            for (FavoriteBean fav : result) {
                                db.insert(fav.getName(), fav.getAddress());
                            }
                            db.close();
                        }
                    }
                    latch.countDown();
                }
            });
            getFavoriteSelf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "self");
        } else {
            countDownLatch.countDown();
        }

        //Set listFavorite
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // An interrupt is ignored and the list is built anyway.
                    latch.await();
                } catch (Exception ignored) {
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setList();
                    }
                });
            }
        };
        thread.start();
    }

    private void setList() {
        final ArrayList<FavoriteBean> favorites = FavoriteBean.getFavoriteList(FavoritePlace.this);
        // Capacity covers both sources, though profile addresses are added only in mode 1.
        final ArrayList<FavoriteBean> list = new ArrayList<>(app.getMemberProfile().getAddress().size() + favorites.size());
        switch (mode) {
            // In selection mode the profile addresses come first, ahead of the favorites.
            case 1:
                list.addAll(app.getMemberProfile().getAddress());
                break;
        }
        if (favorites.size() == 0) {
            //No local favorites, fetch self favorites from server
            getFavoriteSelf = new FavoriteGet(app, new OnTaskCompleted<ArrayList<FavoriteBean>>() {
                @Override
                public void onTaskCompleted(ArrayList<FavoriteBean> result) {
                    // A null result leaves the shown list and the local table unchanged.
                    if (result != null) {
                        list.addAll(result);
                        adapter.setList(list);
                        if (result.size() == 0 || app.getMemberProfile().isGuest()) {
                            return;
                        }

                        final FavoriteDb db = new FavoriteDb(FavoritePlace.this);
                        db.open();
                        // Clears the table and all three flags so that the init call below fetches
                        // home, company and self again and rebuilds the list from the refilled
                        // table.
                        db.deleteAll();
                        db.close();
                        getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putBoolean("is_get_home_favorite", false).apply();
                        getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putBoolean("is_get_company_favorite", false).apply();
                        getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit().putBoolean("is_get_self_favorite", false).apply();

                        init();
                    }
                }
            });
            getFavoriteSelf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "self");
        } else {
            list.addAll(favorites);
        }
        // Runs right away with profile addresses and local favorites; when the table was empty,
        // this first shows only the profile part until the server callback sets the list again.
        adapter.setList(list);
    }
}
