/**
 * Fixed offsets, copied into the canvas only at first start.
 */
public final class OffsetProvider 
{	
	final byte getOffsetX() { return -6; }

	final byte getOffsetY() { return -7; }

}
