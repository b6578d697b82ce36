// Stand-in for the time-duration picker library (not served here): the fields a picker shows.
package unnamed;

public enum TimeFormat {
    /** Hours and minutes. */
    HOURS_MINS
}
