package com.rennoto.fotorusphotoeditor.common_libs;

import android.os.AsyncTask;

/**
 * Base of the editor's background tasks: work in doInBackground off the UI thread, then
 * onPreExecute and onPostExecute on it.
 */
public abstract class MyAsyncTask2<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
