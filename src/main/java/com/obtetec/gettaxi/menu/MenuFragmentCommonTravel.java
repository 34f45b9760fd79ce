/*
 * Shows the signed-in member's stored ride history as a clickable list and opens a detail screen
 * for the tapped entry. onCreateView inflates the layout, finds the recycler, attaches the click
 * listener and loads data, and onResume reloads so the list reflects the database each time the
 * fragment returns. Loading drops entries whose read-only flag equals 1, and guests are sent to
 * the login flow instead of seeing a list.
 */
package com.obtetec.gettaxi.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.gettaxi.adapter.TravelHistoryAdapter;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.util.ClickableRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 一般訂車搜尋紀錄
 */
public class MenuFragmentCommonTravel extends BaseFragment {

	/**
	 * View inflated in onCreateView; findView reads the recycler from it, so it must be assigned
	 * first.
	 */
	public View root;
	public ClickableRecyclerView recyclerHistory;
	public TaxiApp app;
	public TravelHistoryAdapter travelHistoryAdapter;

	/**
	 * For request code 90 with RESULT_OK, the host activity is given RESULT_OK and closed, so
	 * whoever started it sees success; all other codes and results are ignored.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 90) {
			if (resultCode == Activity.RESULT_OK) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding here creates a new adapter from a fresh database read, so rows changed since
		// the last visit appear.
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.history_list, container, false);
		// The cast requires the application context to be a TaxiApp.
		app = (TaxiApp) getActivity().getApplicationContext();
		// findView must run before setListener and init, because both use recyclerHistory.
		findView();
		setListener();
		init();
		return root;
	}

	private void findView() {
		recyclerHistory = root.findViewById(R.id.recycler_history);
	}

	private void setListener() {
		recyclerHistory.setOnItemClickListener(new ClickableRecyclerView.OnItemClickListener() {
			@Override
			public void onClick(View view, int i, int viewType) {
				Intent intent = new Intent(getActivity(), MenuTravelDetail.class);
				Bundle bundle = new Bundle();
				// The position indexes the adapter's filtered list, so it matches the row shown
				// even when read-only entries were removed.
				bundle.putSerializable("history", travelHistoryAdapter.getItem(i));
				// When hosted by MenuHistory, the arguments are that activity's intent extras; a
				// missing key is passed on as an empty string.
				if (getArguments() != null) {
					bundle.putString("csid", getArguments().getString("csid", ""));
					bundle.putString("csd", getArguments().getString("csd", ""));
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}


	private void init() {
		String packageName = requireContext().getPackageName();
		// Under that package name the listener attached in setListener is removed, so rows do
		// nothing when tapped; because init runs after setListener and on every resume, the
		// removal always wins.
		if ("com.obtetec.callcar".equals(packageName)) {
			recyclerHistory.setOnItemClickListener(null);
		}
		if (app.getMemberProfile().isGuest()) {
            UiHelper.loginLaterAct(getActivity(), false);
        } else {
            HistoryDb db = new HistoryDb(getActivity());
            db.open();
            ArrayList<History> historys = db.getAll(app);
            db.close();
            // Removal goes through the iterator to avoid a ConcurrentModificationException; for
            // example, 5 rows with 2 read-only leave 3 in the adapter.
            Iterator<History> iterator = historys.iterator();
            while (iterator.hasNext()) {
                History history = iterator.next();
                if (history.getReadOnly() == 1) {
                    iterator.remove();
                }
            }
            travelHistoryAdapter = new TravelHistoryAdapter(activity, historys);
            recyclerHistory.setAdapter(travelHistoryAdapter);
        }
	}

}
