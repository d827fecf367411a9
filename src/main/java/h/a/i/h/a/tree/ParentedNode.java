/*
 * Node subtype that adds nothing. It only passes the given parent to Node's constructor.
 */
package h.a.i.h.a.tree;

public class ParentedNode extends Node {

    public ParentedNode(Parent parent){

        super(parent);
    }

}
