package com.renletra.task;

import android.os.AsyncTask;

/**
 * The project's AsyncTask: the platform's contract (doInBackground, onPostExecute,
 * executeOnExecutor, THREAD_POOL_EXECUTOR).
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
