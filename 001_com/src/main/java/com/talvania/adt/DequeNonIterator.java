/*
 * Keeps a double-ended queue in one Vector whose index 0 is the back and whose last index is the
 * front, so add and pop choose an end by the DequeLocation value. Reads and pops on an empty deque
 * throw DequeEmptyException through assert_.
 */
package com.talvania.adt;

import java.io.Serializable;
import java.util.Vector;

/** A pure non-iterator double ended queue Abstract Data Type.
    The back is the first element of the underlying vector, the front
    is the last one.
 */
public class DequeNonIterator implements Cloneable, Serializable {

  private Vector vector=new Vector();

  public DequeNonIterator(int extent) {
    vector=new Vector(extent);
  }

  public DequeNonIterator() {}

  public synchronized void add(Object element, DequeLocation location) {
    switch(location.getValue()){
      case(DequeLocation.BACK):
        vector.insertElementAt(element,0);
        break;
      case(DequeLocation.FRONT):
        if (isEmpty()) {
           vector.insertElementAt(element,0);
        } else {
           // Inserting at size() appends, so a FRONT add becomes the new last element; for
           // example, with [a,b], adding c gives [a,b,c] and frontOf then returns c.
           int locus = vector.size();
           vector.insertElementAt(element, locus);
        };
        break;
    };
  }

  public synchronized void pop(DequeLocation location) throws DequeEmptyException {
      assert_();
      switch(location.getValue()){
      case(DequeLocation.BACK):
          // Removing by value drops the first equal element, which is index 0 because firstElement
          // returned that very element.
          vector.removeElement(vector.firstElement());
          break;
      case(DequeLocation.FRONT):
          vector.removeElementAt(vector.size()-1);
          break;
      };
  }

  public void clear(){
      vector.removeAllElements();
  }

  public int lengthOf() {
      return vector.size();
  }

  public boolean isEmpty() {
      return vector.isEmpty();
  }

  public synchronized Object frontOf() throws DequeEmptyException {
      assert_();
      return vector.lastElement();
  }

  public synchronized Object backOf() throws DequeEmptyException {
      assert_();
      return vector.firstElement();
  }

  public synchronized boolean isEqual(DequeNonIterator deque) {

        boolean result=true;
        // The deques are equal only when the lengths match and each pair at the same index is
        // equal by equals, so the back-to-front order counts.
        if (lengthOf()==deque.lengthOf()) {
            for (int i=0; i<lengthOf(); i++) {
                if (!vector.elementAt(i).equals(deque.vector.elementAt(i))) {
                   return false;
                };
            };
        } else {
          result=false;
        };
        return result;
    }

  public synchronized Object clone() {
      DequeNonIterator deque = new DequeNonIterator();
      // Vector.clone copies the list but shares the elements, so later adds and pops on either
      // deque leave the other unchanged.
      deque.vector = (Vector)vector.clone();
      return deque;
  }

  private void assert_() throws DequeEmptyException {
      if (isEmpty()) {
          throw new DequeEmptyException();
      };
  }
}
