/*
 * Node with a reassignable child list. The no-argument constructor gives a null parent and an
 * immutable empty list, which throws if anything is added to it.
 */
package h.a.i.h.a.tree;

import java.util.Collections;
import java.util.List;

public class ListNode extends Node {

    public List<Node> children;

    public ListNode(){

        super(null);
        children = Collections.emptyList();
    }

    public ListNode(Parent parent, List<Node> children) {

        super(parent);
        this.children = children;
    }

}
