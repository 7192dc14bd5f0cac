/*
 * Stand-in for twitter4j's RequestToken (not the real library).
 * A made-up OAuth request token; the stand-in Twitter approves it without the user visiting
 * the authorization URL.
 */
package twitter4j;

public class RequestToken {

    private final String mToken;
    private final String mTokenSecret;

    RequestToken(String token, String tokenSecret) {
        mToken = token;
        mTokenSecret = tokenSecret;
    }
}
