/*
 * Two static helpers with no effect: an empty method and a check that always returns false.
 */
package util;

public class NoOpHelper {

    public static void noOp(){
    }

    public static boolean alwaysFalse(){
        return false;
    }
}
