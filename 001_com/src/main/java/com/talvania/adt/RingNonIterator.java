/*
 * Keeps a ring of elements in a Vector with two indexes: top, the current element that insert, pop
 * and topOf work at, and mark, a saved position that rotateToMark returns to. insert and pop shift
 * mark so it keeps naming the same element when items before it move, and both indexes wrap to 0
 * when they run off the end. Reading, popping or rotating an empty ring throws RingEmptyException.
 */
package com.talvania.adt;

import java.io.Serializable;
import java.util.Vector;

/** A pure non-iterator 'ring' Abstract Data Type.
 */
 public class RingNonIterator implements Cloneable, Serializable {
   private int mark,top;
   private Vector vector = new Vector();

   public synchronized Object topOf() throws RingEmptyException
   {
      assert_();
      return vector.elementAt(top);
   }

   public synchronized void insert(Object element)  {
      if (isEmpty()) {
         mark=top;
      } else {
        // Inserting at top shifts every element at or after top up by one, so a mark at or after
        // top moves with its element; for example, top=1 and mark=2 become mark=3.
        if (top<=mark)
           mark++;
      }
      vector.insertElementAt(element,top);
   }

   public synchronized void pop() throws RingEmptyException  {
       assert_();

       vector.removeElementAt(top);
       if (isEmpty()) {
            top=0;
            mark=0;
       } else {
            // Removing index top shifts later items down, so a mark beyond top is decremented to
            // stay on its element.
            if (mark>top) {
               mark--;
            };
            // When the removed item was the last one, top wraps to 0, and mark wraps too only if
            // it also fell off the end.
            if (top>=extentOf()) {
               top=0;
               if (mark>=extentOf()) {
                  mark=0;
               }
            }
       };
   }

   public int extentOf()   {
      return vector.size();
   }

   public boolean atMark()  {
       if (mark!=top) {
          return false;
       } else {
          return true;
       }
   }

   public boolean isEmpty() {
       return vector.isEmpty();
   }

   public synchronized void clear() {
       vector.removeAllElements();
       top=0;
       mark=0;
   }

   public void mark() {
       mark=top;
   }

   public void rotateToMark() {
       top=mark;
   }

   public synchronized void rotate(RingDirection direction)
           throws RingEmptyException  {
       assert_();

       // Forward (+1) lowers top and Backward (-1) raises it, wrapping at either end; with 3
       // items, Forward from top 0 gives -1, which becomes 2.
       top -= direction.getValue();
       if (top>=extentOf()) {
           top=0;
       } else {
           if (top<0) {
              top=extentOf()-1;
           };
       };
   }

   public synchronized Object clone() {
       RingNonIterator ring;
       try {
           // keeps the runtime class so subclasses can cast the result
           ring = (RingNonIterator)super.clone();
       } catch (CloneNotSupportedException e) {
           throw new InternalError(e.toString());
       }
       ring.mark = mark;
       ring.top = top;
       ring.vector = (Vector)vector.clone();
       return ring;
   }

   public boolean isEqual(RingNonIterator ring) {
       // Rings are equal only when both indexes and every element by position match, so the same
       // items with a different top differ.
       return ((mark==ring.mark)&&
               (top==ring.top)&&
               (ringItemsMatch(ring))) ? true : false;
   }

   private void assert_() throws RingEmptyException {
       if (isEmpty()) {
            throw new RingEmptyException();
       };
   }

  private synchronized boolean ringItemsMatch(RingNonIterator ring) {
      boolean result=true;
      if (extentOf()==ring.extentOf()) {
         for (int i=0; i<extentOf(); i++) {
             if (!vector.elementAt(i).equals(ring.vector.elementAt(i))) {
                return false;
             };
         };
      } else {
          result=false;
      };
      return result;
  }
  protected Vector getVector() {return vector;}
  public int size() { return vector.size(); }
}
