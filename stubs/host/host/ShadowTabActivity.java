/* Host part: an empty shadow that replaces Robolectric's own fake of TabActivity, so Android's real code runs. */
package host;

import org.robolectric.annotation.Implements;

@Implements(android.app.TabActivity.class)
public class ShadowTabActivity extends ShadowActivityGroup {
}
