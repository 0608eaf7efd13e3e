/**
 * Mutable holder; unset fields stay zero or null.
 */
public class GameEvent {

    public int type;
    public int seat;
    public int value;
    public int count;
    public Tile tile;
    public ObjectList claims;
}
