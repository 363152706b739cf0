public final class SoundPlayer {

    // volume of the game's sound, 0 to 100
    public static int volume;

    public static void setVolume(int level) {
        volume = level;
    }
}
