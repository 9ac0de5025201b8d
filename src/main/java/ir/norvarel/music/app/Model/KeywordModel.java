package ir.norvarel.music.app.Model;

import java.io.Serializable;

/** One keyword of the SMS keyword filter (Serialize file "listkeyword"). */
public class KeywordModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String keyword;
}
