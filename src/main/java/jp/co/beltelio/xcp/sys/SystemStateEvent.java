/*
 * Closed set of system state events, each with a name returned by toString and an int code
 * returned by getState. The private constructor allows only the five constants. values returns
 * them in code order, so values()[e.getState()] is e itself.
 */
package jp.co.beltelio.xcp.sys;

public class SystemStateEvent {
    public static final int SLEEP_ENTER = 0;
    
    public static final int SLEEP_EXIT  = 1;
    
    public static final int POWER_OFF   = 2;
    
    public static final int DIAG_ENTRY  = 3;
    
    public static final int DIAG_EXIT   = 4;
    
    public static final SystemStateEvent ENUM_SLEEP_ENTER 
    = new SystemStateEvent(
            "sleep.enter" , SLEEP_ENTER);
    public static final SystemStateEvent ENUM_SLEEP_EXIT 
    = new SystemStateEvent(
            "sleep.exit"  , SLEEP_EXIT);
    public static final SystemStateEvent ENUM_POWER_OFF 
    = new SystemStateEvent(
            "power.off"   , POWER_OFF);
    public static final SystemStateEvent ENUM_DIAG_ENTRY
    = new SystemStateEvent(
            "diag.entry"   , DIAG_ENTRY);
    public static final SystemStateEvent ENUM_DIAG_EXIT
    = new SystemStateEvent(
            "diag.exit"   , DIAG_EXIT);
    
    /**
     * This must stay below the constants it lists, or it would hold nulls. values returns this
     * array itself, not a copy.
     */
    private static final SystemStateEvent[] ALL = { 
            ENUM_SLEEP_ENTER,
            ENUM_SLEEP_EXIT,
            ENUM_POWER_OFF,
            ENUM_DIAG_ENTRY,
            ENUM_DIAG_EXIT
    };
    private String name;
    private int state;
    
    public static SystemStateEvent[] values() { 
        return ALL; 
    }
    
    public String toString() { return name; }
    
    private SystemStateEvent(String name, int state) { 
        this.name = name; 
        this.state = state;
    }

    public int getState() {
        return state;
    }

}
