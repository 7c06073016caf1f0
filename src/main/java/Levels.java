/**
 * Both codes are negative, so they never clash with positive character key codes.
 */
public final class Levels {
    // Left soft key code
    final byte getQuietValue() {
        return -6;
    }

    // Right soft key code
    final byte getLoudValue() {
        return -7;
    }

}
