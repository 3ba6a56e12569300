/* Host part: an empty shadow that replaces Robolectric's own fake of TabHost.TabSpec, so Android's real code runs. */
package host;

import org.robolectric.annotation.Implements;

@Implements(android.widget.TabHost.TabSpec.class)
public class ShadowTabSpec {
}
