/**
 * Describes one game token, either by its kind number or by a given text and code. The 38 KIND
 * constants 0 to 37 index the 38 entries of the names table, which the kind constructor uses
 * together with the codes table to fill in code and text. A token built from text and code keeps
 * kind at -1, so getKind tells the two apart. labels is a separate public table of four strings.
 */
public class Token {

    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_8 = 8;
    public static final int KIND_9 = 9;
    public static final int KIND_10 = 10;
    public static final int KIND_11 = 11;
    public static final int KIND_12 = 12;
    public static final int KIND_13 = 13;
    public static final int KIND_14 = 14;
    public static final int KIND_15 = 15;
    public static final int KIND_16 = 16;
    public static final int KIND_17 = 17;
    public static final int KIND_18 = 18;
    public static final int KIND_19 = 19;
    public static final int KIND_20 = 20;
    public static final int KIND_21 = 21;
    public static final int KIND_22 = 22;
    public static final int KIND_23 = 23;
    public static final int KIND_24 = 24;
    public static final int KIND_25 = 25;
    public static final int KIND_26 = 26;
    public static final int KIND_27 = 27;
    public static final int KIND_28 = 28;
    public static final int KIND_29 = 29;
    public static final int KIND_30 = 30;
    public static final int KIND_31 = 31;
    public static final int KIND_32 = 32;
    public static final int KIND_33 = 33;
    public static final int KIND_34 = 34;
    public static final int KIND_35 = 35;
    public static final int KIND_36 = 36;
    public static final int KIND_37 = 37;

    private static final String names[] = {
        "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "",
        "", "", "", "",
        "", "", "",
        "", "", "",
        "", "",
        "", "", "", "", "", ""
    };
    private static final int codes[] = {};

    public static final String labels[] = {"", "", "", ""};

    /**
     * Stays -1 unless the kind constructor sets it.
     */
    private int kind = -1;
    private int code;
    private String text;

    public int getKind() {

        return kind;

    }

    public Token(int kind) {
        this.kind = kind;
        // Both tables are read at position kind, so kind must be a valid index into each.
        code = codes[kind];
        text = names[kind];
    }

    /**
     * Leaves kind at -1, because this token comes from no kind table.
     */
    public Token(String s, int code) {

        this.text = s;
        this.code = code;

    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

}
