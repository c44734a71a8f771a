/*
 * Mutable pair of float width and height, defaulting to 1 by 1 and printed like 1.0x1.0.
 */
package unnamed;

public final class Size2D {
    public float width, height;

    public Size2D() {
        this(1f, 1f);
    }

    public Size2D(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public final String toString() {
        return width + "x" + height;
    }
}
