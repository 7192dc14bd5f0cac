/*
 * Stand-in for twitter4j's AccessToken (not the real library).
 * A made-up OAuth access token.
 */
package twitter4j;

public class AccessToken {

    private final String mToken;
    private final String mTokenSecret;

    AccessToken(String token, String tokenSecret) {
        mToken = token;
        mTokenSecret = tokenSecret;
    }

    public String getToken() {
        return mToken;
    }

    public String getTokenSecret() {
        return mTokenSecret;
    }
}
