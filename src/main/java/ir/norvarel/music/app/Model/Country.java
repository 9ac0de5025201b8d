package ir.norvarel.music.app.Model;

import java.io.Serializable;

/**
 * One recipient or contact: a name and a number (or an e-mail address), whether it is ticked,
 * and, in the send list, its sending state.
 */
public class Country implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String code;
    public boolean selected;
    public long date;
    /** In the send list 1 sending, 2 sent, 3 delivered, 4 failed; in call-log lists the call type. */
    public int status;
    /** -1, or 0 after a failed send. */
    public int result;
    public String sim;
    public String returnApi;
    /**
     * The two values a record is created with. They are kept apart from status and result,
     * which start at 0: the duplicate pass of DeleteByContactActivity counts from there.
     */
    public int initStatus;
    public int initResult;

    public Country() {
    }

    public Country(String name, String code, boolean selected, long date, int initStatus, int initResult) {
        this.name = name;
        this.code = code;
        this.selected = selected;
        this.date = date;
        this.initStatus = initStatus;
        this.initResult = initResult;
    }

    public String getCode() {
        return code;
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

    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }
}
