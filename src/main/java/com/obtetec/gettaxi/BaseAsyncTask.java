/*
 * Base of the server-call tasks that run their work off the main thread and report on it. It is
 * an AsyncTask whose doInBackground and onPostExecute the tasks make public, so a screen or another
 * task can also run a step itself.
 */
package com.obtetec.gettaxi;

import android.os.AsyncTask;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    public abstract Result doInBackground(Params... params);

    @Override
    public void onPostExecute(Result result) {
        super.onPostExecute(result);
    }
}
