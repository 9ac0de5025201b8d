/*
 * Carries one range inside SchByDayModel.subList, with plain getters and setters and no checks on
 * the values.
 */
package ir.norvarel.music.app.Model;

import java.io.Serializable;

/** One hour range of a day: its start and end as text ("HH:00") and as hour and minute. */
public class SchByDaySubModel implements Serializable {

    /**
     * A fixed serialVersionUID lets objects written earlier still be read back while the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public long id;
    public String startTime;
    public String endTime;
    /**
     * The text fields and these numbers have separate setters, so they agree only if whoever fills
     * the object sets both; nothing checks that the end comes after the start.
     */
    public int startTimehourOfDay;
    public int startTimeminute;
    public int endTimehourOfDay;
    public int endTimeminute;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTimehourOfDay(int startTimehourOfDay) {
        this.startTimehourOfDay = startTimehourOfDay;
    }

    public void setStartTimeminute(int startTimeminute) {
        this.startTimeminute = startTimeminute;
    }

    public void setEndTimehourOfDay(int endTimehourOfDay) {
        this.endTimehourOfDay = endTimehourOfDay;
    }

    public void setEndTimeminute(int endTimeminute) {
        this.endTimeminute = endTimeminute;
    }
}
