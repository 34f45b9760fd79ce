/*
 * Runs one JSON web-service call through WebServiceThread and turns its callbacks into a task
 * result. run builds the request from mUrl, mUri, mParam and the shared locale, then runs it. The
 * iws callbacks fill in mStatusCode, mRtn, mState and mApiStatus as the transfer goes on.
 * Afterwards run reads those fields to choose the error path or the done path, notifying the
 * ITaskApi listener before the inherited notification, and it always ends in idle().
 */
package com.obtetec.gettaxi.ws;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obtetec.net.L;
import com.obtetec.net.WebServiceThread;
import com.obtetec.util.TaskItem;

import org.json.JSONObject;

public class TaskApi extends TaskItem implements WebServiceThread.IWebService {

	/**
	 * Shared by every instance; when set, each request carries it as the tmc_locale name/value.
	 */
	public static String mDefaultLocale = null;

	public ITaskApi mITaskApi;

	public String mUrl;
	public String mUri;
	public String mParam;

	public WebServiceThread mWSTh;
	public int mStatusCode;
	public String mRtn;
	public Exception mTransportStatus;
	public Exception mJsonStatus;
	public int mTimeoutConnect;
	public int mTimeoutRead;
	public JSONObject mJo;

	public final static int API_STATUS_OK = 0;
	public final static int API_STATUS_TX_INIT_ERR = 1;
	public final static int API_STATUS_TX_DATA_ERR = 2;
	public final static int API_STATUS_TX_POST_ERR = 3;
	public final static int API_STATUS_JSON_PARSE_ERR = 4;
	public final static int API_STATUS_ERROR_RESPONSE = 5;
	public final static int API_STATUS_JOB_INIT_ERR = 6;
	/**
	 * Holds one of the API_STATUS_ codes; setting API_STATUS_JOB_INIT_ERR before run skips the
	 * network call and reports mException straight away.
	 */
	public int mApiStatus;
	public boolean mErrorDocument;

	@Override
	public void run() {
		if (mApiStatus == API_STATUS_JOB_INIT_ERR) {
			// Listener exceptions are swallowed here and below, so the inherited error, done and
			// idle() still run.
			if (mITaskApi != null) {
				try {
					mITaskApi.error(this, mException);
				} catch (Exception ex) { }
			}
			error(this, mException);
			idle();
			return;
		}

		mStatusCode = -1;
		mState = State.START;
		if (mWSTh != null) {
			mWSTh.abort();
			mWSTh = null;
		}
		mWSTh = new WebServiceThread(null, this, mUrl + "/" + mUri);
		mWSTh.setConnectionTimeout(mTimeoutConnect);
		mWSTh.setReadTimeout(mTimeoutRead);
		final String lang = mDefaultLocale;
		if (lang != null)
			mWSTh.addNameValue("tmc_locale", lang);
		if (mParam != null)
			mWSTh.setJsonData(mParam);

		// The checks below depend on the mState and mApiStatus values that the iws callbacks set
		// during this call.
		mWSTh.run();

		if (mState != State.DONE) {
			if (mITaskApi != null) {
				try {
					mITaskApi.error(this, mException);
				} catch (Exception ex) { }
				error(this, mException);
			} else {
				error(this, mException);
			}
		} else {
			// The parse hooks run before done is reported, so an override can fill result fields
			// first.
			if (mApiStatus == API_STATUS_OK)
				parseOkResponse();
			else if (mApiStatus == API_STATUS_ERROR_RESPONSE)
				parseErrResponse();
			if (mITaskApi != null) {
				try {
					mITaskApi.done(this);
				} catch (Exception ex) { }
			}
			done(this);
		}
		idle();
	}

	@Override
	public void iwsEvent(WebServiceThread wt, WebServiceThread.State what) {
		switch (what) {
			case INIT_URL:
				break;
			case SET_DATA:
				break;
			case POST_DATA:
				break;
			case STATUS_LINE:
				break;
			case RETURN_DATA:
				break;
			case DONE:
				try {
					mJo = new JSONObject(mRtn);
					// A body with no status key makes getString throw, which lands in the
					// parse-error branch. Any value other than OK still counts as a finished call:
					// {"status":"FAIL"} gives DONE with API_STATUS_ERROR_RESPONSE.
					if(!mJo.getString("status").equals("OK")) {
						mState = TaskItem.State.DONE;
						mApiStatus = API_STATUS_ERROR_RESPONSE;
					}
					else {
						mState = TaskItem.State.DONE;
						mApiStatus = API_STATUS_OK;
					}
				} catch (Exception ex) {
					mState = TaskItem.State.ERROR;
					mApiStatus = API_STATUS_JSON_PARSE_ERR;
					mJsonStatus = ex;
					mException = ex;
				}
				break;
		}
	}

	@Override
	public void iwsError(WebServiceThread wt, WebServiceThread.State what, Exception ex) {
		switch (what) {
			case INIT_URL:
			case SET_DATA:
				mApiStatus = API_STATUS_TX_INIT_ERR;
				mTransportStatus = ex;
				break;
			case POST_DATA:
				mApiStatus = API_STATUS_TX_POST_ERR;
				mTransportStatus = ex;
				break;
			case STATUS_LINE:
			case RETURN_DATA:
				mApiStatus = API_STATUS_TX_DATA_ERR;
				mTransportStatus = ex;
				break;
		}
		mState = State.ERROR;
		mException = ex;
		FirebaseCrashlytics.getInstance().setCustomKey("iwsError", String.format("state: %s", what));
		L.msg("iwsError: state %s, %s%n", what, ex.toString());
	}

	@Override
	public void iwsStatusLine(WebServiceThread wt, int status) {
		L.msg("%s: Status: %d%n", wt, status);
		mStatusCode = status;
		// A non-2xx status marks an error document, but DONE later overwrites mApiStatus when the
		// body parses. So a 404 with {"status":"FAIL"} ends as API_STATUS_ERROR_RESPONSE while
		// mErrorDocument stays true.
		mErrorDocument = true;
		if (mStatusCode >= 200  && mStatusCode <= 299)
			mErrorDocument = false;
		if (mErrorDocument)
			mApiStatus = API_STATUS_TX_DATA_ERR;
	}

	@Override
	public void iwsReader(WebServiceThread wt, String what) {
		mRtn = what;
	}

	public void parseErrResponse() {
		return;
	}

	public void parseOkResponse() {
		return;
	}

}
