package com.talvania.adt;

/** A generic Interface definition for providing a generic callback
    mechanism suitable for use with all Abstract Data Types that are
    defined as subclasses of the com.talvania.adt.DequeNonIterator or
    RingNonIterator.

    @see com.talvania.adt.RingIterator
    @see com.talvania.adt.RingNonIterator
*/
public interface Iterator extends Cloneable {
  /**
   * Called once per element, in vector order, by RingIterator.iterate.
   */
  void process(Object object);
  /**
   * Public so RingIterator.clone can copy the callback.
   */
  Object clone();
}
