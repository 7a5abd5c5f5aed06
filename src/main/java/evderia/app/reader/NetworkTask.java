/*
 * Starts each online library operation on a new thread. authorize and download first show a
 * non-cancelable ProgressDialog, then hand this object to AuthorizeThread or BookDownloadThread.
 * fetchAccessToken and request make their own OAuth-signed HTTP call instead. Results go to the
 * handler given at construction: a success message carries a code in arg1 and the reply in obj,
 * while an IOException becomes an empty message with what 100. The token exchange reads
 * temporaryToken, temporaryTokenSecret and transport, which this class never assigns, so they must
 * be filled in before fetchAccessToken runs.
 */
package evderia.app.reader;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.Map;

import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.google.api.client.auth.oauth.OAuthParameters;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

/**
 * Runs the online library's requests on worker threads and reports to the handler.
 */
class NetworkTask {
    // The library server's address; the one place it is set.
    static String serverUrl = System.getProperty("evderia.server", "http://dream.nl.go.kr");

    final Context context;
    HttpTransport transport;
    ProgressDialog progressDialog;
    Handler handler;
    /**
     * Set to 1 by authorize and to 7 by download before their thread starts; fetchAccessToken and
     * request leave it alone and put their code in the message.
     */
    int requestCode;
    String temporaryToken;
    String temporaryTokenSecret;

    NetworkTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Appends a slash so Unzipper gets a directory path, for example dir becomes dir/. Any
     * IOException from extraction propagates to the caller.
     */
    static void unzip(String zipFile, String destDir) throws IOException {
        new Unzipper(zipFile, destDir + "/").extract();
    }

    private void showProgress(int style) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(style);
        progressDialog.setMessage("잠시만 기다려 주십시오.");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The code and the dialog are set before start(), and Thread.start makes these writes visible
     * to the new thread.
     */
    void authorize() {
        requestCode = 1;
        showProgress(ProgressDialog.STYLE_SPINNER);
        new Thread(new AuthorizeThread(this)).start();
    }

    void fetchAccessToken(final String verifier) {
        final ApiRequest request = new ApiRequest(serverUrl + "/newApp/oauth/access_token");
        OAuthHmacSigner signer = new OAuthHmacSigner();
        signer.clientSharedSecret = "YOUR_CLIENT_SHARED_SECRET";
        signer.tokenSharedSecret = temporaryTokenSecret;
        request.signer = signer;
        request.consumerKey = "YOUR_CONSUMER_KEY";
        request.transport = transport;
        request.temporaryToken = temporaryToken;
        request.verifier = verifier;
        request.setPost(true);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Message msg = handler.obtainMessage();
                    // what stays 0 from obtainMessage, so success is told apart from the failure
                    // message below by what, with arg1 2 and the reply in obj.
                    msg.arg1 = 2;
                    msg.obj = request.fetch();
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    handler.sendEmptyMessage(100);
                }
            }
        }).start();
    }

    /** GET serverUrl + path, signed with the user's access token when there is one; the reply text goes out with arg1 = code. */
    void request(final int code, final String path, final LoginResult login) {
        // A new parameter set per call. Without login no token is set, and the signer holds only
        // the client secret.
        final OAuthParameters params = new OAuthParameters();
        OAuthHmacSigner signer = new OAuthHmacSigner();
        signer.clientSharedSecret = "YOUR_CLIENT_SHARED_SECRET";
        params.signer = signer;
        params.consumerKey = "YOUR_CONSUMER_KEY";
        params.version = "1.0";
        if (login != null) {
            signer.tokenSharedSecret = login.tokenSecret;
            params.token = login.token;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Builds its own NetHttpTransport rather than using the transport field, as
                    // fetchAccessToken does.
                    String reply = new NetHttpTransport().createRequestFactory(params)
                            .buildGetRequest(new GenericUrl(serverUrl + path)).execute().parseAsString();
                    Message msg = handler.obtainMessage();
                    msg.arg1 = code;
                    msg.obj = reply;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    handler.sendEmptyMessage(100);
                }
            }
        }).start();
    }

    void download(String bookId, Map<String, String> params, LoginResult login, String saveDir) {
        requestCode = 7;
        showProgress(ProgressDialog.STYLE_HORIZONTAL);
        new Thread(new BookDownloadThread(this, bookId, params, login, saveDir)).start();
    }
}
