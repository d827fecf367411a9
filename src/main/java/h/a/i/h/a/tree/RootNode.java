/*
 * Node whose no-argument constructor leaves the parent null and whose other constructor stores the
 * given parent.
 */
package h.a.i.h.a.tree;

public class RootNode extends Node {

    public RootNode() {

        super(null);
    }

    public RootNode(Parent parent) {

        super(parent);
    }

}
