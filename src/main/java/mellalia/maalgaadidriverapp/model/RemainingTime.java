package mellalia.maalgaadidriverapp.model;

/**
 * A time span split into hours, minutes and seconds, as the booking screens' timers show it.
 */
public class RemainingTime {

    private final int hour;
    private final int minute;
    private final int seconds;

    public RemainingTime(int hour, int minute, int seconds) {
        this.hour = hour;
        this.minute = minute;
        this.seconds = seconds;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSeconds() {
        return seconds;
    }
}
