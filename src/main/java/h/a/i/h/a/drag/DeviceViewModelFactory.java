/*
 * Stateless provider with a single shared INSTANCE whose get() returns a new DeviceViewModel on
 * each call.
 */
package h.a.i.h.a.drag;

import javax.inject.Provider;

public final class DeviceViewModelFactory implements Provider {
    public static final DeviceViewModelFactory INSTANCE = new DeviceViewModelFactory();

    @Override
    public Object get() {
        return new DeviceViewModel();
    }
}
