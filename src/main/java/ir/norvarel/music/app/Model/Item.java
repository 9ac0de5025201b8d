package ir.norvarel.music.app.Model;

import java.io.Serializable;

/** One entry of the WhatsApp multi-text list (Serialize file "textlistmulti"). */
public class Item implements Serializable {

    private static final long serialVersionUID = 1L;

    public String text;
}
