package com.velnetec;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Takes the URL as its first parameter and reports whole percentages as progress. It returns null
 * on success and an error text otherwise.
 */
public class DownloadManager extends AsyncTask<String, Integer, String> {

    interface DownloadManagerCallbackInterface
    {
        void onDownloadFinished(String s);
    }

    private Context _context;
    private final DownloadManagerCallbackInterface _callbackInterface;
    private String _filePath;
    private static Context context;
    private PowerManager.WakeLock mWakeLock;
    private ProgressDialog _progressDialog;

    public DownloadManager(Context context, String filePath, DownloadManagerCallbackInterface callbackInterface) {
        this._context = context;
        this._filePath = filePath;
        this._callbackInterface = callbackInterface;

        // The dialog stays indeterminate until the first progress arrives. Cancelling it cancels
        // the task with interrupt, so onCancelled runs instead of onPostExecute.
        this._progressDialog = new ProgressDialog(this._context);
        this._progressDialog.setMessage("در حال دانلو فایل ...");
        this._progressDialog.setIndeterminate(true);
        this._progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this._progressDialog.setCancelable(true);
        this._progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DownloadManager.this.cancel(true);
            }
        });
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            Log.d("activity_main", "[DownloadManager.doInBackground] sUrl: " + sUrl[0]);
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            Log.d("activity_main", "[DownloadManager.doInBackground] getResponseCode: " + connection.getResponseCode());

            // Any non-200 status ends the download here; the returned text is shown as a toast.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                    + " " + connection.getResponseMessage();


            // This is -1 when the server sends no length, and then no percentage is published.
            int fileLength = connection.getContentLength();
            Log.d("activity_main", "[DownloadManager.doInBackground] fileLength: " + fileLength);

            input = connection.getInputStream();

            output = new FileOutputStream(_filePath);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Checked once per 4096-byte chunk. A partly written file stays at _filePath.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;

                if (fileLength > 0)
                    publishProgress((int) (total * 100 / fileLength));

                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any failure, including a bad URL or a file error, is returned as its text and
            // reported to the user.
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // A partial wake lock keeps the CPU running while the screen is off. onPostExecute and
        // onCancelled both release it.
        PowerManager pm = (PowerManager) _context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
            getClass().getName());
        mWakeLock.acquire();
        _progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        _progressDialog.setIndeterminate(false);
        _progressDialog.setMax(100);
        _progressDialog.setProgress(progress[0]);

    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        _progressDialog.dismiss();
        // A null result means success; the callback then also receives null.
        if (result != null) {
            Toast.makeText(_context, "Download error: " + result, Toast.LENGTH_LONG).show();
        } else {
            _callbackInterface.onDownloadFinished(result);
            Toast.makeText(_context, "برنامه با موفقیت دانلود شد.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCancelled() {
        mWakeLock.release();
    }
}
