package biz.valdelix.blockpuzzle.model;

import java.util.LinkedList;

/**
 * A block of a level: its cells as offsets from its origin, their bounds, its start position
 * (sx, sy), its colour and the board position (x, y) of its origin.
 */
public class Block {
    public LinkedList<Coordinate> coordinates = new LinkedList<Coordinate>();
    public byte minx, miny, maxx, maxy;
    public byte sx, sy;
    public byte color;
    public int x, y;
}
