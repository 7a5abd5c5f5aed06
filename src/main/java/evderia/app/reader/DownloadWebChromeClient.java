package evderia.app.reader;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class DownloadWebChromeClient
    extends WebChromeClient {
    final ActivityDownload activity;
    
    DownloadWebChromeClient(ActivityDownload activity)
    {
        this.activity = activity;
    }

    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
    {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity);
        // Not cancellable, so Back cannot close the dialog without confirming the result; the
        // title and button label are fixed Korean text.
        localBuilder.setTitle("사용자 정보 등록").setMessage(message).setPositiveButton("확인", new JsAlertOkListener(this, result)).setCancelable(false).create().show();
        // Returning true tells the WebView the alert was handled here, so it shows no dialog of
        // its own.
        return true;
    }
}
