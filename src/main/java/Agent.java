/**
 * Integer constants shared through the interface: action, phase, message, claim, state, event,
 * seat, slot, selection, result, index and round codes. The values are plain ints, so the groups
 * overlap: CLAIM_KONG and SLOT_4 are both 4, and INDEX_NONE and NO_SELECTION are both -1. A value
 * therefore only means something alongside the field or call that carries it.
 */
public interface Agent {

    public static final int ACTION_DISCARD = 10;
    /**
     * The action codes run in a different order from the claim codes: here kong is 11 and pung is
     * 12, while CLAIM_PUNG is 2 and CLAIM_KONG is 4.
     */
    public static final int ACTION_CLAIM_PUNG = 12;
    public static final int ACTION_CLAIM_KONG = 11;
    
    public static final int PHASE_IDLE = 0;
    public static final int PHASE_DRAW = 1;

    public static final int MSG_START = 37;
    /**
     * SoundPlayer.playSezi1 passes this as its sound status, just after the fixed ids 40 to 43
     * used by its other named sounds.
     */
    public static final int MSG_SEZI1 = 44;

    public static final int CLAIM_CHOW = 3;
    public static final int CLAIM_PUNG = 2;
    public static final int CLAIM_KONG = 4;
    
    public static final int STATE_WAIT = 15;
    public static final int STATE_CLAIM = 16;
    public static final int STATE_WIN = 17;
    public static final int STATE_DRAW = 18;
    public static final int STATE_DISCARD = 19;
    public static final int STATE_END = 20;
    public static final int STATE_PAUSE = 21;
    public static final int EVENT_TIMEOUT = 100;

    public static final int SEAT_0 = 0;
    public static final int SEAT_1 = 1;
    public static final int SEAT_2 = 2;
    public static final int SEAT_3 = 3;

    /**
     * Slot numbers start at 4, just past the four seat numbers 0 to 3.
     */
    public static final int SLOT_4 = 4;
    public static final int SLOT_5 = 5;
    public static final int SLOT_6 = 6;
    public static final int SLOT_7 = 7;
    public static final int SLOT_8 = 8;
    
    public static final int NO_SELECTION = -1;
    public static final int RESULT_NONE = 0;
    public static final int RESULT_ONE = 1;
    public static final int RESULT_TWO = 2;
    public static final int RESULT_THREE = 3;
    public static final int INDEX_NONE = -1;
    public static final int INDEX_FIRST = 0;
    public static final int INDEX_SECOND = 1;
    public static final int INDEX_THIRD = 2;
    public static final int INDEX_FOURTH = 3;

    public static final int MSG_CLAIM = 501;
    public static final int MSG_DISCARD = 502;
    public static final int MSG_WIN = 503;
    public static final int MSG_PASS = 504;
    public static final int MSG_PUNG = 505;
    public static final int MSG_KONG = 506;
    public static final int MSG_CHOW = 507;

    public static final int EVT_START = 601;
    public static final int EVT_END = 602;
    public static final int EVT_SOUND = 606;
    public static final int EVT_PAUSE = 608;
    public static final int EVT_RESUME = 609;

    public static final int ROUND_1 = 1;
    public static final int ROUND_2 = 2;
    public static final int ROUND_3 = 3;
    public static final int ROUND_4 = 4;
    public static final int ROUND_5 = 5;
    public static final int ROUND_6 = 6;
}
