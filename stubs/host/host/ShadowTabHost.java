/* Host part: an empty shadow that replaces Robolectric's own fake of TabHost, so Android's real code runs. */
package host;

import org.robolectric.annotation.Implements;

@Implements(android.widget.TabHost.class)
public class ShadowTabHost extends org.robolectric.shadows.ShadowViewGroup {
}
