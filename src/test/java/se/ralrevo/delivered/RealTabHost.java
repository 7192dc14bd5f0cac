package se.ralrevo.delivered;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and TabHost.TabSpec run their own code: Robolectric's own TabHost shadow adds no
 * tab views, so TabBarActivity's title lookups would find none.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
