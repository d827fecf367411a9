package h.a.i.h.a.drag;

public final class DeviceViewModelFactory implements k.a.a {
    public static final DeviceViewModelFactory INSTANCE = new DeviceViewModelFactory();

    /**
     * One shared factory, but each get() returns a new DeviceViewModel.
     */
    @Override
    public Object get() {
        return new DeviceViewModel();
    }
}
