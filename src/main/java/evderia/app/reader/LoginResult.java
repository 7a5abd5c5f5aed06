package evderia.app.reader;

/**
 * Filled by ApiRequest.fetch(). Each field's response key is given in its annotation.
 */
public final class LoginResult {
    @com.a.a.a.d.y(a = "oauth_token")
    public String token;

    @com.a.a.a.d.y(a = "oauth_token_secret")
    public String tokenSecret;

    @com.a.a.a.d.y(a = "lib_code")
    public String libCode;

    @com.a.a.a.d.y(a = "user_grp_key")
    public String userGrpKey;

    @com.a.a.a.d.y(a = "privateKey")
    public String privateKey;
}
