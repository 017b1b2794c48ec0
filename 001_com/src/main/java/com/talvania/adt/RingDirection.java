/*
 * Supplies the two direction values read by rotate, Forward as +1 and Backward as -1; the private
 * constructors leave these two as the only instances.
 */
package com.talvania.adt;

/** A direction indicator used by RingNonIterator.rotate.
 */
 public final class RingDirection {
   private static final int FORWARD = +1, BACKWARD = -1,
                            DEFAULT_DIRECTION = FORWARD;

   public static final RingDirection Forward = new RingDirection(FORWARD);
   public static final RingDirection Backward = new RingDirection(BACKWARD);
   private RingDirection() { this(DEFAULT_DIRECTION);}
   private int value = DEFAULT_DIRECTION;
   private RingDirection(int _d) {value=_d;}
   protected int getValue() { return value; }
}
