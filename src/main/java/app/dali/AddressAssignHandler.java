/*
 * Completion listener that, once an address-assignment request finishes, records the new short
 * addresses on up to two cached device objects so the model matches the bus.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;

public final class AddressAssignHandler implements DaliRequest.DoneListener {

    public final DaliDevice first;
    public final int firstAddress;
    public final DaliDevice second;
    public final int secondAddress;

    public AddressAssignHandler(DaliDevice a, int a_from, DaliDevice b, int b_to) {
        first = a;
        firstAddress = a_from;
        second = b;
        secondAddress = b_to;
    }

    @Override
    public void onDone(DaliRequest request) {
        // The first device is optional: a null or non-addressable one keeps its old address, while
        // the second is always updated.
        if (first != null && first.isAddressable()) {
            first.address = firstAddress;
            first.setProperty(Integer.toString(firstAddress), "address");
        }
        second.address = secondAddress;
        second.setProperty(Integer.toString(secondAddress), "address");
    }
}
