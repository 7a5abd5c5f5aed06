package evderia.app.reader;

import java.io.IOException;

public class ApiRequest extends com.google.api.client.auth.oauth.OAuthGetAccessToken {

    public String apiPath;

    public ApiRequest(String path) {
        super(path);
    }

    /**
     * The same flag picks the method in fetch(): true sends POST, otherwise GET.
     */
    public void setPost(boolean post) {
        this.usePost = post;
    }

    @Override
    public com.google.api.client.auth.oauth.OAuthParameters createParameters() {
        com.google.api.client.auth.oauth.OAuthParameters header = super.createParameters();
        header.version = "1.0";
        return header;
    }

    public LoginResult fetch() throws IOException {
        com.google.api.client.http.HttpRequest r = transport.createRequestFactory().buildRequest(usePost ? "POST" : "GET", this, null);
        createParameters().intercept(r);

        com.google.api.client.http.HttpResponse response = r.execute();
        response.setContentLoggingLimit(0);

        // Fields are filled from the response in fetch().
        LoginResult result = new LoginResult();
        com.google.api.client.http.UrlEncodedParser.parse(response.parseAsString(), result);

        return result;
    }

}
