package ir.norvarel.music.app.Model;

import java.util.List;

/** The order of a Shepa token request. */
public class ShepaOrder2 {

    public ShepaBilling3 billing;
    public List<ShepaProduct4> products;
    public int total;
}
