/*
 * Fetches a route through the given points in the background from one of two routing endpoints,
 * chosen by isWalk. It turns the first returned route into a DirectionBean via
 * DirectionBean.initByTMCApi. The points go into a single path segment and polyline geometry is
 * requested; the listener receives the bean or null.
 */
package com.obtetec.gettaxi.asynctask;

import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.DirectionBean;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.util.CrashUtil;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provide apis to get TMC route by async thread.
 */
public class GetTMCRoute extends AsyncTask<LatLng, Void, DirectionBean> {
    public TaxiApp app;
    public OnTaskCompleted<DirectionBean> listener;
    public boolean isWalk;
    public GetTMCRoute(TaxiApp app,boolean isWalk , OnTaskCompleted<DirectionBean> listener) {
        this.app = app;
        this.listener = listener;
        this.isWalk = isWalk;
    }

    @Override
    public DirectionBean doInBackground(LatLng... points) {
        HttpConnection conn = new HttpConnection();
        try {
            // isWalk picks the foot endpoint; both URLs end in the same driving path.
            Uri uri = isWalk ? Uri.parse("https://route-foot.example/route/v1/driving/").buildUpon().build() : Uri.parse("https://route.example/route/v1/driving/").buildUpon().build();
            Uri.Builder builder = uri.buildUpon();
            // For points (25.0, 121.5) and (25.1, 121.6) the loop below builds
            // "121.5,25.0;121.6,25.1", with no separator after the last point.
            StringBuilder stringBuilder = new StringBuilder();
            String coordinates = "";
            // Points are joined as "lng,lat;lng,lat"
            for (int i = 0; i < points.length; i++) {
                LatLng point = points[i];
                stringBuilder.append(point.longitude);
                stringBuilder.append(",");
                stringBuilder.append(point.latitude);
                stringBuilder.append(i >= points.length -1 ? "" : ";");
            }
            coordinates = URLDecoder.decode(stringBuilder.toString(), "UTF-8");
            builder.appendPath(coordinates);
            builder.appendQueryParameter("geometries", "polyline");

            conn.setUrl(builder.toString());
            conn.send();

            // The body is parsed before the status check, so a non-JSON reply throws; the catch
            // logs the URL and raw response and the task returns null.
            JSONObject jobj = new JSONObject(conn.getResponseData());

            JSONArray arr = jobj.optJSONArray("routes");
            // Only the first route is used; a non-200 status or an empty routes array gives null.
            if (conn.getResponseCode() == 200 && arr != null && arr.length() > 0 && arr.optJSONObject(0) != null) {
                return DirectionBean.initByTMCApi( arr.optJSONObject(0));
            }
        } catch (Exception e) {
            CrashUtil.logException(e, "url", conn.getUrl(), "response", conn.getResponseData());
        }

        return null;
    }

    @Override
    public void onPostExecute(DirectionBean result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
