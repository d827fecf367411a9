/*
 * Node whose parent is always null, because its only constructor passes null to Node.
 */
package h.a.i.h.a.tree;

public class EmptyNode extends Node {

    public EmptyNode(){

        super(null);
    }

}
