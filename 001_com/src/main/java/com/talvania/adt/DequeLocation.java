package com.talvania.adt;

/** A location indicator used by the DequeNonIterator add and pop
    methods for specifying 'Front' or 'Back'.
 */
 public class DequeLocation {
   protected static final int FRONT = 1;
   protected static final int BACK = -1;

   /**
    * The constructors are private, so Front and Back are the only instances add and pop can
    * receive.
    */
   public static final DequeLocation Front = new DequeLocation(FRONT);
   public static final DequeLocation Back = new DequeLocation(BACK);

   private int value=-1;

   private DequeLocation() {}
   private DequeLocation(int direction) { value = direction; }
   protected int getValue() { return value; }
}
