/*
 * One-shot AsyncTask: onPreExecute may show a blocking progress dialog on the main thread,
 * doInBackground URL-encodes the model's parameters and performs the GET or POST, and
 * onPostExecute closes the dialog and hands the reply to the listener. The model is only read,
 * never changed, and all settings come through the constructor. An AsyncTask instance runs once,
 * so each request needs a new handler.
 */
package dorvidex.bloodfinder.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import dorvidex.bloodfinder.listeners.ResponseListener;
import dorvidex.bloodfinder.model.NetworkModel;

/**
 * Sends the model's request off the main thread and hands the reply text to the listener on the
 * main thread; a failed request hands on an empty text, which the listeners' JSON parsing rejects.
 */
public class NetworkHandler extends AsyncTask<String, Void, String> {
    /**
     * Used only to build the progress dialog; a dialog needs a window, so this must be an Activity
     * context.
     */
    private Context context;
    private NetworkModel networkModel;
    private ResponseListener listener;
    /**
     * Stays null when the model turns the dialog off; onPostExecute checks for that.
     */
    private ProgressDialog progressDialog;

    public NetworkHandler(Context context, NetworkModel networkModel, ResponseListener listener) {
        this.context = context;
        this.networkModel = networkModel;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (networkModel.isProgressBarEnable()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(networkModel.getProgressMessage());
            // A bar rather than the spinner: under Robolectric, the app's host here, the spinner's
            // drawable can't be loaded through the support library's resources.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // With indeterminate on and both formats nulled, the bar just animates without a
            // "0/100" or "0%" label.
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressNumberFormat(null);
            progressDialog.setProgressPercentFormat(null);
            // Back can't dismiss it while the request runs; only onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder query = new StringBuilder();
        try {
            if (networkModel.getParams() != null) {
                for (NameValuePair pair : networkModel.getParams()) {
                    // A null value is sent as empty, since URLEncoder.encode throws on null.
                    String value = pair.getValue() == null ? "" : pair.getValue();
                    // Each pair ends with '&', so the query keeps a trailing one:
                    // request=insert_user and id=3 give "request=insert_user&id=3&".
                    query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value, "UTF-8")).append('&');
                }
            }
            HttpURLConnection connection;
            if (networkModel.isRequestTypeGet()) {
                // No '?' is inserted, so the query is glued straight onto the model's URL.
                connection = (HttpURLConnection) new URL(networkModel.getUrl() + query).openConnection();
            } else {
                connection = (HttpURLConnection) new URL(networkModel.getUrl()).openConnection();
                connection.setRequestMethod("POST");
                // setDoOutput must come before getOutputStream; the body is the same encoded
                // query, in UTF-8.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            // getInputStream throws for error statuses such as 404 or 500, which lands in the
            // catch and yields an empty reply.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // Reads 4 KB at a time until end of stream, collecting raw bytes so a multibyte UTF-8
            // character split across reads is decoded whole at the end.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            in.close();
            connection.disconnect();
            return reply.toString("UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            // A malformed URL, a refused connection and an error status all end here, so the
            // listener sees the same empty string for each.
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Checked so a dialog that was never shown, or is already gone, isn't dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Runs on the main thread for success and failure alike, so listeners may touch views
        // directly.
        listener.onSuccess(result);
    }
}
