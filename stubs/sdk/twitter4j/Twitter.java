/*
 * Stand-in for twitter4j's Twitter client (not the real library).
 * OAuth sign-in approves at once: once a consumer key is set, it hands out a made-up request
 * token and then a made-up access token ("tw-" + a random UUID). Nothing goes over the network.
 */
package twitter4j;

import java.util.UUID;

public class Twitter {

    private String mConsumerKey;

    Twitter() {
    }

    public void setOAuthConsumer(String consumerKey, String consumerSecret) {
        mConsumerKey = consumerKey;
    }

    public RequestToken getOAuthRequestToken() throws TwitterException {
        checkConsumer();
        return new RequestToken("rt-" + UUID.randomUUID(), "rts-" + UUID.randomUUID());
    }

    public AccessToken getOAuthAccessToken(RequestToken requestToken) throws TwitterException {
        checkConsumer();
        if (requestToken == null) {
            throw new TwitterException("No request token");
        }
        return new AccessToken("tw-" + UUID.randomUUID(), "tws-" + UUID.randomUUID());
    }

    private void checkConsumer() throws TwitterException {
        if (mConsumerKey == null || mConsumerKey.length() == 0) {
            throw new TwitterException("No OAuth consumer key was set");
        }
    }
}
