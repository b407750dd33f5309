/*
 * Gives the name of the method that called it, read from a new stack trace.
 */
package a.b.k;

/**
 * Stand-in for the obfuscated trace helper that TopViewService calls at each step.
 */
public class v {
    /* The name of the method that called this one, read from the stack. */
    public static String b() {
        return new Throwable().getStackTrace()[1].getMethodName();
    }
}
