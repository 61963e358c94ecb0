package app.main;

/**
 * A rectangle: the position and size of a painted area. Painting code fills it in, and pointer
 * handlers test taps against it.
 */
public class Bounds {
	public int x;
	public int y;
	public int width;
	public int height;

	public Bounds() {
	}

	/**
	 * The left and top edges are inside, the right and bottom edges are not, so an empty bounds
	 * contains no point.
	 */
	public boolean contains(int x, int y) {
		return x >= this.x && x < this.x + width && y >= this.y && y < this.y + height;
	}
}
