/*
 * Plain holder of one request's settings, read by NetworkHandler: the URL, GET versus POST,
 * whether a progress dialog shows and its text, and the form parameters. Fields start as null or
 * false, so an unset model means a POST with an empty body and no dialog.
 */
package dorvidex.bloodfinder.model;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Settings of one server request: where it goes, how it is sent, and the progress dialog shown
 * meanwhile.
 */
public class NetworkModel {
    private String url;
    /**
     * True appends the encoded parameters to the URL exactly as given, so the URL must already end
     * where a query can begin, such as with '?'; false sends them as a form body.
     */
    private boolean requestTypeGet;
    private boolean progressBarEnable;
    private String progressMessage;
    /**
     * May stay null, in which case NetworkHandler sends no parameters.
     */
    private List<NameValuePair> params;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isRequestTypeGet() {
        return requestTypeGet;
    }

    public void setRequestTypeGet(boolean requestTypeGet) {
        this.requestTypeGet = requestTypeGet;
    }

    public boolean isProgressBarEnable() {
        return progressBarEnable;
    }

    public void setProgressBarEnable(boolean progressBarEnable) {
        this.progressBarEnable = progressBarEnable;
    }

    public String getProgressMessage() {
        return progressMessage;
    }

    public void setProgressMessage(String progressMessage) {
        this.progressMessage = progressMessage;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public void setParams(List<NameValuePair> params) {
        this.params = params;
    }
}
