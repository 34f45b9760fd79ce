/*
 * Shows a driver list in a clickable recycler view in one of two modes, chosen by the isBlackList
 * argument. In one mode a background task fetches the black list. In the other, the local ride
 * history is read from HistoryDb and read-only entries are dropped. onCreateView inflates the
 * layout, finds the recycler view, loads the chosen list and then builds the adapter over the
 * blackList field. onResume loads the same list again each time the fragment resumes, and both
 * loaders clear the adapter before refilling it.
 */
package com.obtetec.gettaxi.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.BlackListDriverAdapter;
import com.obtetec.gettaxi.asynctask.GetBlackListDriver;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.util.ClickableRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlackListFragment extends BaseFragment {

    public View root;

    public boolean isBlackList;

    /**
     * Starts empty and is replaced, not filled, by getHistoryList; the adapter is built over
     * whichever list this field holds when initBlackDriverAdapter runs.
     */
    public ArrayList<History> blackList = new ArrayList<>();
    public ClickableRecyclerView clickableRecyclerView;
    public BlackListDriverAdapter blackListDriverAdapter;

    @Override
    public void onResume() {
        super.onResume();
        if (isBlackList) {
            getBlackList();
        } else {
            getHistoryList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_black_list, container, false);
        findView();
        setListener();
        init();
        return root;
    }

    private void findView() {
        clickableRecyclerView = root.findViewById(R.id.recyclerView_blacklist);
    }

    private void setListener() {
        clickableRecyclerView.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, int id) {
                getParentFragment();
            }
        });
    }

    private void init() {
        Bundle extras = getArguments();
        // A missing bundle, a missing key or a false value all select history mode.
        isBlackList = extras != null && extras.containsKey("isBlackList") && extras.getBoolean("isBlackList");

        if (isBlackList) {
            getBlackList();
        } else {
            getHistoryList();
        }

        // Runs after the first load, so on first creation the adapter is still null inside the
        // loaders and history rows reach it only through the blackList field passed to its
        // constructor.
        initBlackDriverAdapter();
    }

    public void getHistoryList() {
        if (blackListDriverAdapter != null) {
            blackListDriverAdapter.clear();
        }

        HistoryDb historyDb = new HistoryDb(activity);
        historyDb.open();
        blackList = historyDb.getAll(app);

        historyDb.close();
        // Drop read-only entries
        Iterator<History> iterator = blackList.iterator();
        while (iterator.hasNext()) {
            History history = iterator.next();
            // Null entries are kept; only entries whose read-only flag is exactly 1 are removed
            // from the list.
            if (history != null) {
                if (history.getReadOnly() == 1) {
                    iterator.remove();
                }
            }
        }
        if (blackListDriverAdapter != null) {
            blackListDriverAdapter.setList(blackList);
        }
    }

    public void getBlackList() {
        if (blackListDriverAdapter != null) {
            blackListDriverAdapter.clear();
        }
        // Runs on its own new single-thread executor; the callback passes the result straight to
        // the adapter and never updates the blackList field.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new GetBlackListDriver(app, new OnTaskCompleted<ArrayList<History>>() {
            @Override
            public void onTaskCompleted(ArrayList<History> result) {
                // A null or empty result leaves the adapter as it was cleared above, and a result
                // that arrives while the adapter is still null is dropped.
                if (result != null && result.size() > 0) {
                    if (blackListDriverAdapter != null) {
                        blackListDriverAdapter.setList(result);
                    }
                }
            }
        }).executeOnExecutor(executor);
        executor.shutdown();
    }

    public final void initBlackDriverAdapter() {
        blackListDriverAdapter = new BlackListDriverAdapter(app, activity, this, blackList, isBlackList);
        clickableRecyclerView.setAdapter(blackListDriverAdapter);
    }
}
