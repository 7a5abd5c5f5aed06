package evderia.app.reader;

/**
 * Same setPost as ApiRequest over base f, but with no fetch of its own.
 */
public class ApiPostRequest extends com.google.api.client.auth.oauth.OAuthGetTemporaryToken {

    public ApiPostRequest(String path) {
        super(path);
    }

    public void setPost(boolean post) {
        this.usePost = post;
    }

}
