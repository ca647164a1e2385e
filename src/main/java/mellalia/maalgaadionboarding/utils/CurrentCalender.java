package mellalia.maalgaadionboarding.utils;

/**
 * A calendar date: day of month, month (1 to 12) and year.
 */
public class CurrentCalender {

    private final int day;
    private final int month;
    private final int year;

    public CurrentCalender(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }
}
