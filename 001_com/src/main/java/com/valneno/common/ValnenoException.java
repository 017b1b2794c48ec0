package com.valneno.common;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;

/**
 * Top-level exception class
 */
public class ValnenoException extends Exception {
    /** Stream UID for serialization. */
    static final long serialVersionUID = -479507773375218003L;

    /** the Valneno-specified error code for this exception */
    private int errCode;

    /** optionally the actual caught exception is stored so it can be cascaded */
    private Throwable exc;

    /** constructor that makes exception for ERR with description */
    public ValnenoException(String msg, int errCodeIn) {
        // The cause is not passed to Exception, so getCause() stays null. The wrapped throwable is
        // reachable only through getThrowable() and the printStackTrace overrides.
        super(msg);
        errCode = errCodeIn;
    }

    /** constructor that makes exception for ERR with description AND throwable */
    public ValnenoException(String msg, int errCodeIn, Throwable t) {
        // t may be null, in which case hasThrowable() reports false and this acts like the
        // two-argument form.
        this(msg, errCodeIn);
        exc = t;
    }

    /** return code */
    public int getCode() { return errCode; }

    /** return whether there's a throwable error reference embedded */
    public boolean hasThrowable() { return (exc == null) ? false : true; }

    /** return handle to original error if this is an error */
    public Throwable getThrowable() { return exc; }

    /**
     * Override printStackTrace - print current and any embedded errors
     */
    public void printStackTrace() {
        // Prints this trace first, then the embedded one. For an InvocationTargetException it also
        // prints the exception thrown inside the reflected call; the no-argument printStackTrace()
        // sends that to System.err too.
        super.printStackTrace(System.err);
        if(this.hasThrowable()) {
            System.err.println("** embedded exception follows");
            this.getThrowable().printStackTrace(System.err);
            if(this.getThrowable() instanceof InvocationTargetException) {
                InvocationTargetException ite = (InvocationTargetException)this.getThrowable();
                ite.getTargetException().printStackTrace();
            }
        }
    }

    /**
     * Override printStackTrace with PrintStream - print current and any embedded errors
     */
    public void printStackTrace(PrintStream ps) {
        // Same order as the no-argument form, with everything written to ps.
        super.printStackTrace(ps);
        if(this.hasThrowable()) {
            ps.println("** embedded exception follows");
            this.getThrowable().printStackTrace(ps);
            if(this.getThrowable() instanceof InvocationTargetException) {
                InvocationTargetException ite = (InvocationTargetException)this.getThrowable();
                ite.getTargetException().printStackTrace(ps);
            }
        }
    }

    /**
     * Override printStackTrace with PrintWriter - print current and any embedded errors
     */
    public void printStackTrace(PrintWriter pw) {
        // Same order as the no-argument form, with everything written to pw.
        super.printStackTrace(pw);
        if(this.hasThrowable()) {
            pw.println("** embedded exception follows");
            this.getThrowable().printStackTrace(pw);
            if(this.getThrowable() instanceof InvocationTargetException) {
                InvocationTargetException ite = (InvocationTargetException)this.getThrowable();
                ite.getTargetException().printStackTrace(pw);
            }
        }
    }

}
