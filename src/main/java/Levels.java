/**
 * Both codes are negative, so they never clash with positive character key codes.
 */
public final class Levels {
    // Left soft key code
    final byte getLeftSoftKey() {
        return -6;
    }

    // Right soft key code
    final byte getRightSoftKey() {
        return -7;
    }

}
