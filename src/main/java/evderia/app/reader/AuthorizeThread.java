package evderia.app.reader;

import android.os.Message;

import java.io.IOException;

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
            com.google.api.client.auth.oauth.OAuthHmacSigner consumer = new com.google.api.client.auth.oauth.OAuthHmacSigner();
            ApiPostRequest request = new ApiPostRequest(NetworkTask.serverUrl + "/newApp/oauth/request_token");
            consumer.clientSharedSecret = "YOUR_CLIENT_SHARED_SECRET";
            request.signer = consumer;
            request.consumerKey = "YOUR_CONSUMER_KEY";
            host.transport = new com.google.api.client.http.javanet.NetHttpTransport();
            request.transport = host.transport;
            request.callback = NetworkTask.serverUrl + "/newApp/oauth/authorizeCallback";

            request.setPost(true);

            com.google.api.client.auth.oauth.OAuthCredentialsResponse authToken = request.execute();

            if ( !authToken.callbackConfirmed ) {
                host.progressDialog.dismiss();
                return;
            }

            com.google.api.client.auth.oauth.OAuthAuthorizeTemporaryTokenUrl authRequest = new com.google.api.client.auth.oauth.OAuthAuthorizeTemporaryTokenUrl(NetworkTask.serverUrl + "/newApp/oauth/authorize");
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
        host.progressDialog.dismiss();
    }
}
