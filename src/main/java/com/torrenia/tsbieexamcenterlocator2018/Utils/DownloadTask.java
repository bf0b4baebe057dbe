/*
 * Fetches a URL on an AsyncTask background thread and saves the body under the public Downloads
 * directory. The result goes back to the main thread, where onPostExecute turns a File or null
 * into a toast. Creating the object starts all of this.
 */
package com.torrenia.tsbieexamcenterlocator2018.Utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the hall ticket PDF at downloadUrl to the Downloads folder, named after its pregno.
 * Constructing it starts the download.
 */
public class DownloadTask {
    private Context context;
    private String downloadUrl;

    public DownloadTask(Context context, String downloadUrl) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        // The download starts only when CheckForSDCard's isSDCardPresent returns true; otherwise
        // nothing is fetched or written.
        if (new CheckForSDCard().isSDCardPresent()) {
            new DownloadingTask().execute();
        } else {
            Toast.makeText(context, "Oops!! There is no SD Card.", Toast.LENGTH_SHORT).show();
        }
    }

    private class DownloadingTask extends AsyncTask<Void, Void, File> {

        @Override
        protected File doInBackground(Void... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
                // Any status other than 200, such as 404, returns null before any file is created,
                // and onPostExecute reports that as Download Failed.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                folder.mkdirs();
                // The file name comes from the pregno query parameter: ...?pregno=1812345678 gives
                // 1812345678.pdf, while a URL without pregno gives null.pdf through string
                // concatenation.
                File file = new File(folder, Uri.parse(downloadUrl).getQueryParameter("pregno") + ".pdf");
                InputStream input = connection.getInputStream();
                FileOutputStream output = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream, and each pass writes only the length
                // bytes actually read, not the full 1024.
                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
                output.close();
                input.close();
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file != null) {
                Toast.makeText(context, "Hall Ticket Downloaded To " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Download Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
