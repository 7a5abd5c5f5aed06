package evderia.app.reader;

import com.google.api.client.auth.oauth.OAuthGetTemporaryToken;

/**
 * Same setPost as ApiRequest over OAuthGetTemporaryToken, but with no fetch of its own.
 */
public class ApiPostRequest extends OAuthGetTemporaryToken {

    public ApiPostRequest(String path) {
        super(path);
    }

    public void setPost(boolean post) {
        this.usePost = post;
    }

}
