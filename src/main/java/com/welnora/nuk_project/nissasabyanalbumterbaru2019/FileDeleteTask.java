package com.welnora.nuk_project.nissasabyanalbumterbaru2019;

import android.os.AsyncTask;

import java.io.File;

/** Deletes files off the main thread, then tells its callback on the main thread whether all went. */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface DeleteCallback {
        void onComplete(boolean success);
    }

    private final DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            deleted &= new File(path).delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onComplete(deleted);
    }
}
