public final class MathUtil {

    // angle in degrees and result both with 8 fraction bits
    public static int sin(int angle) {
        return (int) (Math.sin(Math.toRadians(angle / 256.0)) * 256);
    }
}
