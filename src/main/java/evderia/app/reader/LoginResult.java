/*
 * Holds the URL-encoded reply fields that ApiRequest.fetch parses; each @Key names the reply
 * parameter that fills its field.
 */
package evderia.app.reader;

import com.google.api.client.util.Key;

public final class LoginResult {
    @Key("oauth_token")
    public String token;

    @Key("oauth_token_secret")
    public String tokenSecret;

    @Key("lib_code")
    public String libCode;

    @Key("user_grp_key")
    public String userGrpKey;

    @Key("privateKey")
    public String privateKey;
}
