/*
 * Keeps a Vector of objects with list operations that change the list in place and return it, so
 * calls can be chained. copy makes a new list that holds the same element references.
 */
import java.util.Vector;

public class ObjectList extends Vector {

    /**
     * Removes only the first match, checked with equals, for each element of p.
     */
    public ObjectList subtract(ObjectList p) {
        for (int i = 0; i < p.size(); i++) {
            this.removeElement(p.elementAt(i));
        }
        return this;
    }

    public ObjectList copy() {
        ObjectList p = new ObjectList();
        for (int i = 0; i < size(); i++) {
            p.addElement(elementAt(i));
        }
        return p;
    }

    public ObjectList merge(ObjectList p) {
        for (int i = 0; i < p.size(); i++) {
            addElement(p.elementAt(i));
        }
        return this;
    }

}
