/*
 * Declares the app's Application subclass, which adds no behaviour of its own.
 */
package prireto.samsung.transform;

import android.app.Application;

public class Prireto extends Application{
}
