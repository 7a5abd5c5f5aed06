package evderia.app.reader;

/**
 * Filled by ApiRequest.fetch(). Each field's response key is given in its annotation.
 */
public final class LoginResult {
    @com.google.api.client.util.Key("oauth_token")
    public String token;

    @com.google.api.client.util.Key("oauth_token_secret")
    public String tokenSecret;

    @com.google.api.client.util.Key("lib_code")
    public String libCode;

    @com.google.api.client.util.Key("user_grp_key")
    public String userGrpKey;

    @com.google.api.client.util.Key("privateKey")
    public String privateKey;
}
