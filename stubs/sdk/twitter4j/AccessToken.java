/*
 * Stand-in for twitter4j's AccessToken (not the real library).
 * A made-up OAuth access token for a made-up user id.
 */
package twitter4j;

public class AccessToken {

    private final String mToken;
    private final String mTokenSecret;
    private final long mUserId;

    AccessToken(String token, String tokenSecret, long userId) {
        mToken = token;
        mTokenSecret = tokenSecret;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    public String getTokenSecret() {
        return mTokenSecret;
    }

    public long getUserId() {
        return mUserId;
    }
}
