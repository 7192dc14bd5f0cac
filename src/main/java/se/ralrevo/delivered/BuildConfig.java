package se.ralrevo.delivered;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "se.ralrevo.delivered";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prod";
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "2.0.4";
    public static final String WEBSERVICE_BASE_URL = "http://ws.shopservice.example/wcf/service.svc/";
    public static final String PUSH_NOTIFICATIONS_REGISTER_ADDRESS = "https://notifications.pushhost.example:444/register.ashx";
    public static final String PUSH_NOTIFICATIONS_REGISTER_KEY = "YOUR_PUSH_REGISTER_KEY";
    public static final String PUSH_NOTIFICATIONS_UNREGISTER_ADDRESS = "https://notifications.pushhost.example:444/unregister.ashx";
}
