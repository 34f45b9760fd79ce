/*
 * Uploads one file as a multipart request as soon as it is constructed and reports the parsed
 * Image through a callback. The constructor enqueues the call, so setFileUploaderCallback must be
 * called right after construction, before the response arrives. PRRequestBody streams the file's
 * bytes into the request.
 */
package com.obtetec.gettaxi.chatting.upload;

import android.content.Context;

import com.google.gson.JsonObject;
import com.obtetec.gettaxi.bean.Image;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.BufferedSink;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadImage {
    public FileUploaderCallBack mFileUploaderCallBack;

    public interface FileUploaderCallBack {
        void onFinish(Image image);
        void onError();
    }

    public UploadImage(File file, Context context) {
        InterfaceFileUpload mInterface = ApiRetrofit.getRetrofitInstance().create(InterfaceFileUpload.class);

        PRRequestBody fileBody = new PRRequestBody(file);
        // The file goes under the form field name file, keeping its own file name.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), fileBody);

        // These form fields carry the literal strings mid and image.
        RequestBody MidBody = RequestBody.create(MultipartBody.FORM, "mid");
        RequestBody formatBody = RequestBody.create(MultipartBody.FORM, "image");

        Call<JsonObject> call = mInterface.UploadFile(filePart, MidBody, formatBody);

        // Callbacks run when the response arrives, and a null mFileUploaderCallBack then throws.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response != null) {
                    // Only HTTP 200 leads to onFinish; other codes and parse errors lead to
                    // onError.
                    if (response.code() == 200) {
                        try {
                            // The body is turned back into text and parsed with org.json, and its
                            // image object, which may be null, builds the Image.
                            JSONObject upResult = new JSONObject(response.body().toString());
                            Image image = new Image(upResult.optJSONObject("image"));
                            mFileUploaderCallBack.onFinish(image);
                        } catch (Exception e) {
                            mFileUploaderCallBack.onError();
                        }
                    } else {
                        mFileUploaderCallBack.onError();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failures also lead to onError.
                mFileUploaderCallBack.onError();
            }
        });
    }

    public void setFileUploaderCallback(FileUploaderCallBack fileUploaderCallBack) {
        mFileUploaderCallBack = fileUploaderCallBack;
    }

    public class PRRequestBody extends RequestBody {
        public File mFile;

        public PRRequestBody(final File file) {
            mFile = file;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("multipart/form-data");
        }

        @Override
        public long contentLength() throws IOException {
            // Reporting the file length lets the multipart body declare an exact size.
            return mFile.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            mFile.length();
            final int DEFAULT_BUFFER_SIZE = 20000048;
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            // Copies the file into the sink in buffer-sized reads until read returns -1; the
            // stream is closed in finally even when a read fails.
            FileInputStream inputStream = new FileInputStream(mFile);
            try {
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    sink.write(buffer, 0, read);
                }
            } finally {
                inputStream.close();
            }
        }
    }
}
