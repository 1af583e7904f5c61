package engine;

// Debug switch read by ReedSolomon, and a counter the detector checks; both stay off.
public class Flags {
    public static boolean debugFlag = false;
    public static int count = 0;
}
