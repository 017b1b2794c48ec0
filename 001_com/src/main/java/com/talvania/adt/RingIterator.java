package com.talvania.adt;

import java.util.Vector;

/** A ring Abstract Data Type that passes each of its elements to an
    Iterator callback.
 */
 public class RingIterator extends RingNonIterator {
   private Iterator iterator=null;

   public RingIterator(Iterator iterator) {
     this.iterator = iterator;
   }

   /**
    * Visits elements from index 0 in vector order, not from top, while holding this ring's lock.
    */
   public synchronized void iterate() {
       Vector vector = getVector();
       for (int i=0; i<vector.size();i++) {
          Object object = vector.elementAt(i);
          iterator.process(object);

       };
   }

   public synchronized Object clone() {
       RingIterator ring = (RingIterator)super.clone();
       // Each clone gets its own callback copy, so callback state is not shared.
       ring.iterator = (Iterator) iterator.clone();
       return ring;
   }
}
