// Stand-in for the outside library widget (the maker's view library): a width and height in pixels.
package widget;

public class Resolution {
    private final int width;
    private final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The width. */
    public int a() {
        return width;
    }

    /** The height. */
    public int b() {
        return height;
    }
}
