/*
 * OAuth access-token request used as a general API call: fetch builds a GET or POST as chosen
 * through setPost, signs it with OAuth parameters whose version is forced to 1.0, runs it and
 * parses the URL-encoded reply body into a LoginResult.
 */
package evderia.app.reader;

import java.io.IOException;

import com.google.api.client.auth.oauth.OAuthGetAccessToken;
import com.google.api.client.auth.oauth.OAuthParameters;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedParser;

public class ApiRequest extends OAuthGetAccessToken {

    public String apiPath;

    public ApiRequest(String path) {
        super(path);
    }

    public void setPost(boolean post) {
        this.usePost = post;
    }

    @Override
    public OAuthParameters createParameters() {
        OAuthParameters header = super.createParameters();
        header.version = "1.0";
        return header;
    }

    public LoginResult fetch() throws IOException {
        HttpRequest r = transport.createRequestFactory().buildRequest(usePost ? "POST" : "GET", this, null);
        // intercept adds the signed OAuth authorization header to r before it is executed.
        createParameters().intercept(r);

        HttpResponse response = r.execute();
        // A limit of 0 logs none of the reply content, which holds the token fields.
        response.setContentLoggingLimit(0);

        LoginResult result = new LoginResult();
        UrlEncodedParser.parse(response.parseAsString(), result);

        return result;
    }

}
