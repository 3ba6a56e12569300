/* Host part: an empty shadow that replaces Robolectric's own fake of ActivityGroup, so Android's real code runs. */
package host;

import org.robolectric.annotation.Implements;

@Implements(android.app.ActivityGroup.class)
public class ShadowActivityGroup extends org.robolectric.shadows.ShadowActivity {
}
