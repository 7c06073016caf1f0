/**
 * The soft key codes, the same as in Levels.
 */
public final class OffsetProvider 
{	
	final byte getLeftSoftKey() { return -6; }

	final byte getRightSoftKey() { return -7; }

}
