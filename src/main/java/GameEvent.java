/**
 * Mutable record of one event: code, seat, claim type, count, tile, hand.
 */
public class GameEvent {

    public int code;
    public int fromSeat;
    public int claimType;
    public int count;
    public Tile tile;
    public ObjectList hand;
}
