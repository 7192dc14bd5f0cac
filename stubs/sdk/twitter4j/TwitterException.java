/*
 * Stand-in for twitter4j's TwitterException (not the real library).
 * Thrown by the stand-in Twitter when sign-in cannot go ahead (no consumer key set).
 */
package twitter4j;

public class TwitterException extends Exception {

    public TwitterException(String message) {
        super(message);
    }
}
