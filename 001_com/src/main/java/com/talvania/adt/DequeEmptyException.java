package com.talvania.adt;

/** An exception thrown by the deque classes when an illegal
   operation is attempted on an empty deque. */
public class DequeEmptyException extends Exception {}
