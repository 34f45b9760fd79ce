/*
 * Queries the coupon service for a work id and shows the reply on the main thread as a dialog with
 * up to three buttons defined by the server. doInBackground only fetches the raw body;
 * onPostExecute parses it. If ret is not 0, it shows either a plain message or a dialog built from
 * the btns array. dialogBtnClick turns each button's btn_type and btn_atr into a click action, so
 * the reply decides whether a button dismisses, copies text or opens a link. mContext is used both
 * to show dialogs and to start activities.
 */
package com.obtetec.gettaxi.asynctask;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.net.HttpURLConnection_POST;
import com.obtetec.util.JDialog;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class QryOnCarCoupon extends AsyncTask<String, Void, String>  {
    public TaxiApp mCtx;
    public Context mContext;
    public QryOnCarCoupon(TaxiApp ctx, Context context) {
        this.mCtx = ctx;
        this.mContext = context;
    }

	@Override
	public String doInBackground(String... params) {
		Log.i("AsyncTask", getClass().getSimpleName()+" start.");
		// params[0] is the work id; it is read outside the try, so calling with no arguments
		// throws.
		String wid = params[0];
        JSONStringer js = new JSONStringer();
		
		try {
        	js.object().key("memid").value(mCtx.getPhone())
					   .key("wid").value(wid)
	                   .key("classId").value(mCtx.getString(R.string.appTypeNew))
	                   .key("OS").value("Android")
	                   .key("version").value(mCtx.getVersionName())
	                   .endObject();
        	String host = "https://customer.example/ReferDef/coupon.ashx";

        	String prefix = host+"?json=";
        	// The URL is concatenated, so the JSON is URL-encoded by hand.
        	String url = prefix+ URLEncoder.encode(js.toString(), "UTF-8");
			return new HttpURLConnection_POST(mCtx, url, null).sendHttpURLConnectionPOST();
	    } catch (Exception e) { 
	    }
	    // Failures are swallowed and give an empty string, which then fails to parse in
	    // onPostExecute, so nothing is shown.
	    return "";
	}

    /**
     * type is matched exactly: ok dismisses the dialog, copy puts attr on the clipboard, url opens
     * attr in a viewer, and any other type does nothing. Only ok calls dismiss here.
     */
    public final DialogInterface.OnClickListener dialogBtnClick(final String type, final String attr) {
        return (new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type.equals("ok")) {
                    dialog.dismiss();
                } else if (type.equals("copy")) {
                    ClipboardManager clipboard = (ClipboardManager) mCtx.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text label", attr);
                    clipboard.setPrimaryClip(clip);
                } else if (type.equals("url")) {
                    // attr must be a URI that some installed app can view; startActivity throws
                    // ActivityNotFoundException otherwise, and nothing here catches it.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(attr));
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);

        try {
            JSONObject reply = new JSONObject(s);
            String RetStr = reply.getString("ret");
            String MsgStr = reply.getString("msg");

            // A ret of exactly 0 shows nothing; any other value shows a dialog.
            if (!RetStr.equals("0")) {

                // btns is required whenever ret is not 0; if it is missing, getJSONArray throws
                // into the catch below and no dialog appears.
                JSONArray btnArr = reply.getJSONArray("btns");
                int btnCount = btnArr.length();

                // An empty array gives a message-only dialog under the note title.
                if (btnCount == 0) {
                    JDialog.showMessage(mContext, mContext.getString(R.string.note), MsgStr);
                } else {
                    JSONObject btnObj1 = null;
                    JSONObject btnObj2 = null;
                    JSONObject btnObj3 = null;

                    // Only the first three entries are read, so any extra buttons are ignored.
                    if (btnCount >= 1) {
                        btnObj1 = btnArr.getJSONObject(0);
                    }
                    if (btnCount >= 2) {
                        btnObj2 = btnArr.getJSONObject(1);
                    }
                    if (btnCount >= 3) {
                        btnObj3 = btnArr.getJSONObject(2);
                    }

                    // For example, two buttons use the two-button overload, and one button passes
                    // null for the second text and listener.
                    if (btnCount >= 3) {
                        JDialog.showDialog(mContext, mContext.getString(R.string.note), MsgStr, btnObj1.getString("btn_text"), btnObj2.getString("btn_text"), btnObj3.getString("btn_text"),
                                dialogBtnClick(btnObj1.getString("btn_type"), btnObj1.getString("btn_atr")), true,
                                dialogBtnClick(btnObj2.getString("btn_type"), btnObj2.getString("btn_atr")), true,
                                dialogBtnClick(btnObj3.getString("btn_type"), btnObj3.getString("btn_atr")),
                                -1);
                    } else if (btnCount >= 2) {
                        JDialog.showDialog(mContext, mContext.getString(R.string.note), MsgStr, btnObj1.getString("btn_text"), btnObj2.getString("btn_text"),
                                dialogBtnClick(btnObj1.getString("btn_type"), btnObj1.getString("btn_atr")), true,
                                dialogBtnClick(btnObj2.getString("btn_type"), btnObj2.getString("btn_atr")));
                    } else {
                        JDialog.showDialog(mContext, mContext.getString(R.string.note), MsgStr, btnObj1.getString("btn_text"), null,
                                dialogBtnClick(btnObj1.getString("btn_type"), btnObj1.getString("btn_atr")), false, null);
                    }
                    return;
                }

            }
        } catch (Exception e) {
            // Any parse or display error is swallowed, so a malformed reply shows no dialog.
            String ss = e.toString();
        }
	}
}
