/*
 * Uploads an image file as a voucher: the first File is sent as a multipart form part to the
 * upload endpoint, with the phone placed in a JSON query string. The response body text is
 * returned and given to the listener, or "" if the request fails.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompletedOld;
import com.obtetec.gettaxi.TaxiApp;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadPaperSigningBill extends AsyncTask<File, Void, String> {

	public TaxiApp app;
	public OnTaskCompletedOld listener;

	public UploadPaperSigningBill(TaxiApp _app, OnTaskCompletedOld _listener) {
		app = _app;
		listener = _listener;
	}

	@Override
	public String doInBackground(File... params) {

		// The part is labelled image/jpg whatever the file's actual content.
		MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");

		File sourceFile = params[0];

		RequestBody fileBody = RequestBody.create(MEDIA_TYPE_JPG, sourceFile);
		// The query JSON is built by string concatenation, with the phone inserted between quotes.
		String originalUrl = "https://upload.service.example/mtaxiapi/api/mtaxi/uploadpic" + "?json={\"type\":\"voucher\",\"id\":\""+app.getPhone()+"\"}";

		// One form part named "file", always sent with the filename upload_image.jpg.
		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("file", "upload_image.jpg", fileBody)
				.build();
		//创建Request
		Request request = new Request.Builder()
				.url(originalUrl)
				.post(requestBody)
				.build();
		//获取client
		OkHttpClient client = new OkHttpClient();

		String msg = "";

		try {
			// execute is synchronous, which is acceptable on the background thread. The body is
			// read whatever the HTTP status code is.
			Response response = client.newCall(request).execute();
			msg = response.body().string();
		} catch (Exception ex) {
			ex.printStackTrace();

			msg = "";
		}

		return msg;
	}

	@Override
	public void onPostExecute(String serverFileName) {
		super.onPostExecute(serverFileName);
		try {
			listener.onTaskCompleted(serverFileName);
		} catch (Exception e) {
			// If the listener throws, it is called a second time with "", so a listener may see
			// two callbacks.
			listener.onTaskCompleted("");
		}

	}

}
