/*
 * Lists the member's ride history and opens a complaint web page, either in general via the help
 * button or for a tapped ride. onCreate wires views and listeners, then init reads the optional
 * "csid" and "csd" extras and fills the list from HistoryDb, leaving out read-only entries. Both
 * click paths pick the base URL the same way and do nothing when none is available. They then add
 * AppId, Phone, Name, Mail, CsId and WorkorderId query parameters and open the result in MWebView.
 */
package com.obtetec.gettaxi.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.HistoryAdapter;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 乘車明細->問題回報
 */
public class MenuHelpTravelDetail extends ModuleActivity {

	public MtaxiButton btnBack;
	public MtaxiButton btnHelp;
	public ListView listView;
	/**
	 * Taken from the intent and sent as the CsId parameter; null or empty is sent as an empty
	 * value.
	 */
	public String csid;
	public String csd;
	public HistoryAdapter historyAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_travel_detail);
		findView();
        setListener();
		init();
	}

	private void findView() {
		btnBack = findViewById(R.id.btn_back);
		btnHelp = findViewById(R.id.btn_help);
		listView = findViewById(R.id.listView);
	}

	private void setListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String	urlString = "";

				// The "csd" extra takes precedence, and the dispatch settings' csd is only the
				// fallback; if both are empty the tap has no effect.
				if (csd != null && csd.length() > 0) {
					urlString = csd;
				} else if (app.getDispatchSettings().getCsd() != null && app.getDispatchSettings().getCsd().length() > 0) {
					urlString = app.getDispatchSettings().getCsd();
				}

				if (urlString.length() > 0) {
					Uri.Builder builder = Uri.parse(urlString).buildUpon();
					builder.appendQueryParameter("AppId", app.getString(R.string.appTypeNew));
					builder.appendQueryParameter("Phone", app.getPhone());
					builder.appendQueryParameter("Name", app.getMemberProfile().getName());
					// Mail is always appended, but holds the address only when the member's mail
					// is confirmed.
					builder.appendQueryParameter("Mail", app.getMemberProfile().isMailConfirm() ? app.getMemberProfile().getMail() : "");
					builder.appendQueryParameter("CsId", csid != null && csid.length() > 0 ? csid : "");
					// The help button is not tied to a ride, so the work order stays empty.
					builder.appendQueryParameter("WorkorderId", "");
					MWebView.open(MenuHelpTravelDetail.this, app.getString(R.string.rating_complaint), builder.build().toString());
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Header rows are subtracted so the position maps to an adapter index; with one
				// header, tapping position 3 reads item 2.
				History h = historyAdapter.getItem(position - listView.getHeaderViewsCount());
				String	urlString = "";

				if (csd != null && csd.length() > 0) {
					urlString = csd;
				} else if (app.getDispatchSettings().getCsd() != null && app.getDispatchSettings().getCsd().length() > 0) {
					urlString = app.getDispatchSettings().getCsd();
				}

				if (urlString.length() > 0) {
					Uri.Builder builder = Uri.parse(urlString).buildUpon();
					builder.appendQueryParameter("AppId", app.getString(R.string.appTypeNew));
					builder.appendQueryParameter("Phone", app.getPhone());
					builder.appendQueryParameter("Name", app.getMemberProfile().getName());
					builder.appendQueryParameter("Mail", app.getMemberProfile().isMailConfirm() ? app.getMemberProfile().getMail() : "");
					builder.appendQueryParameter("CsId", csid != null && csid.length() > 0 ? csid : "");
					// The tapped ride's work id identifies which trip the complaint is about; a
					// null item sends an empty value.
					builder.appendQueryParameter("WorkorderId", h != null ? h.getWorkId() : "");
					MWebView.open(MenuHelpTravelDetail.this, app.getString(R.string.rating_complaint), builder.build().toString());
				}
			}
		});
	}

	private void init() {
		Intent intent = getIntent();
		// Absent extras come back as null, which the length checks in both click handlers treat as
		// empty.
		try {
			csid = intent.getStringExtra("csid");
			csd = intent.getStringExtra("csd");
		} catch (Exception e) {
		}
		setTravelDetailList();
    }

	public void setTravelDetailList() {
		HistoryDb db = new HistoryDb(this);
		db.open();
		ArrayList<History> historys = db.getAll(app);
		db.close();
		// Uses the same read-only filter as MenuFragmentCommonTravel, so both screens list the
		// same rides.
		Iterator<History> iterator = historys.iterator();
		while (iterator.hasNext()) {
			History history = iterator.next();
			if (history.getReadOnly() == 1) {
				iterator.remove();
			}
		}
		historyAdapter = new HistoryAdapter(MenuHelpTravelDetail.this, historys);
		listView.setAdapter(historyAdapter);
	}

}
