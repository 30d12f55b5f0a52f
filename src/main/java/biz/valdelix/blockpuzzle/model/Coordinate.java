package biz.valdelix.blockpuzzle.model;

/** One cell of a block, as an offset from the block's origin. */
public class Coordinate {
    public byte x, y;

    public Coordinate(byte x, byte y) {
        this.x = x;
        this.y = y;
    }
}
