/*
 * Runs the first OAuth 1.0 step: it sends a signed POST for a temporary token and, if the server
 * confirms the callback, stores the token and its secret on the shared NetworkTask and builds the
 * authorization URL. The URL is sent to the host's handler, tagged with the host's request code.
 * An IOException sends an empty message with code 100 instead. The host's handler, progress dialog
 * and request code must be set before run.
 */
package evderia.app.reader;

import android.os.Message;

import java.io.IOException;

import com.google.api.client.auth.oauth.OAuthAuthorizeTemporaryTokenUrl;
import com.google.api.client.auth.oauth.OAuthCredentialsResponse;
import com.google.api.client.auth.oauth.OAuthHmacSigner;
import com.google.api.client.http.javanet.NetHttpTransport;

/**
 * Requests a temporary token and posts the authorization URL to the handler.
 */
class AuthorizeThread implements Runnable {
    final NetworkTask host;

    public AuthorizeThread(NetworkTask host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            OAuthHmacSigner signer = new OAuthHmacSigner();
            ApiPostRequest request = new ApiPostRequest(NetworkTask.serverUrl + "/newApp/oauth/request_token");
            signer.clientSharedSecret = "YOUR_CLIENT_SHARED_SECRET";
            request.signer = signer;
            request.consumerKey = "YOUR_CONSUMER_KEY";
            // The new transport is stored on the host as well as being used for this request.
            host.transport = new NetHttpTransport();
            request.transport = host.transport;
            request.callback = NetworkTask.serverUrl + "/newApp/oauth/authorizeCallback";

            request.setPost(true);

            OAuthCredentialsResponse authToken = request.execute();

            // If the callback is not confirmed, no message is sent; only the dialog is closed.
            if ( !authToken.callbackConfirmed ) {
                host.progressDialog.dismiss();
                return;
            }

            OAuthAuthorizeTemporaryTokenUrl authRequest = new OAuthAuthorizeTemporaryTokenUrl(NetworkTask.serverUrl + "/newApp/oauth/authorize");
            authRequest.temporaryToken = authToken.token;
            authRequest.set("auth_callback", NetworkTask.serverUrl + "/newApp/oauth/authorizeCallback");
            authRequest.set("lib_code", "011001");
            authRequest.set("oauth_token", authToken.token);
            host.temporaryToken = authToken.token;
            host.temporaryTokenSecret = authToken.tokenSecret;

            String authUrl = authRequest.build();

            Message msg = host.handler.obtainMessage();
            msg.arg1 = host.requestCode;
            msg.obj = authUrl;
            host.handler.sendMessage(msg);
        } catch (IOException e) {
            host.handler.sendEmptyMessage(100);
        }
        // Reached after success or an IOException, so the dialog closes on both of those paths.
        host.progressDialog.dismiss();
    }
}
