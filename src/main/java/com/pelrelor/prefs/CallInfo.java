package com.pelrelor.prefs;

/**
 * One row of reddialer_call_log.
 */
public final class CallInfo {
    public static final int TYPE_OUTGOING = 2;

    public int id;
    public String calleeName;
    public String calleeNumber;
    public int type;
    public String numberType;
    /** When the call was made, in ms since 1970. */
    public String dateTime;
    /** How long the call lasted, in ms. */
    public String duration;
    public boolean selected;
}
