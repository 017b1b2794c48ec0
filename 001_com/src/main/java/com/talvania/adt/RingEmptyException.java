package com.talvania.adt;

/** An exception thrown by the ring classes when an illegal
   operation is attempted on an empty ring. */
public class RingEmptyException extends Exception {}
