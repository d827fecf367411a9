/*
 * Abstract base that holds a parent fixed at construction. Parent is an empty marker interface,
 * which DragHelper implements.
 */
package h.a.i.h.a.tree;

public abstract class Node {

    public final Parent parent;

    public interface Parent {

    }

    public Node(Parent parent){

        this.parent = parent;
    }

}
