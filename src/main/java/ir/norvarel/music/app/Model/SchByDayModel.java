package ir.norvarel.music.app.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One day of the week (Calendar.DAY_OF_WEEK) with its hour ranges, and whether it is ticked. */
public class SchByDayModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public int day;
    public String name;
    public boolean selected;
    public List<SchByDaySubModel> subList = new ArrayList<>();

    public List<SchByDaySubModel> getSubList() {
        return subList;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
