/*
 * Stand-in for twitter4j's TwitterFactory (not the real library).
 * Hands out a new stand-in Twitter client on each call.
 */
package twitter4j;

public class TwitterFactory {

    public Twitter getInstance() {
        return new Twitter();
    }
}
