package h.a.i.h.a.drag;

import f.o.w;

/**
 * Declares no members; everything comes from the superclass.
 */
public class DeviceViewModel extends w {

}
