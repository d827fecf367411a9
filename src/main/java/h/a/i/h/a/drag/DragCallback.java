package h.a.i.h.a.drag;

import veldenia.ambi.ui.main.devices.view.DeviceRootFragment;

import f.r.c.n;

/**
 * Keeps the fragment it was built for.
 */
public class DragCallback extends n.d {

    public final DeviceRootFragment fragment;


    public DragCallback(DeviceRootFragment fragment) {
        super();
        this.fragment = fragment;
    }
}
