/*
 * ViewModel subclass with no state or behaviour of its own. It keeps only the androidx lifecycle
 * handling it inherits.
 */
package h.a.i.h.a.drag;

import androidx.lifecycle.ViewModel;

public class DeviceViewModel extends ViewModel {

}
