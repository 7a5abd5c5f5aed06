package evderia.app.reader;

import android.app.Activity;
import android.os.Message;

import java.io.IOException;

/**
 * Requests a temporary token and posts the authorization URL to the handler.
 */
class AuthorizeThread extends Activity implements Runnable {
    final NetworkTask host;

    public AuthorizeThread(NetworkTask host) {
        super();
        this.host = host;
    }

    @Override
    public void run() {
        try {
            com.a.a.a.a.a.g consumer = new com.a.a.a.a.a.g();
            ApiPostRequest request = new ApiPostRequest("http://dream.nl.go.kr/newApp/oauth/request_token");
            consumer.a = "YOUR_CLIENT_SHARED_SECRET";
            request.c = consumer;
            request.b = "YOUR_CONSUMER_KEY";
            host.oauthToken = new com.a.a.a.b.a.f();
            request.a = host.oauthToken;
            request.e = "http://dream.nl.go.kr/newApp/oauth/authorizeCallback";

            request.setPost(true);

            com.a.a.a.a.a.d authToken = request.a();

            if ( !authToken.callbackConfirmed ) {
                host.progressDialog.dismiss();
                return;
            }

            com.a.a.a.a.a.b authRequest = new com.a.a.a.a.a.b("http://dream.nl.go.kr/newApp/oauth/authorize");
            authRequest.temporaryToken = authToken.token;
            authRequest.a("auth_callback", "http://dream.nl.go.kr/newApp/oauth/authorizeCallback");
            authRequest.a("lib_code", "011001");
            authRequest.a("oauth_token", authToken.token);
            host.accessToken = authToken.token;
            host.consumerSecret = authToken.tokenSecret;

            String authUrl = authRequest.h();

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
