package ir.norvarel.music.app.Model;

/** One product of a Shepa order. */
public class ShepaProduct4 {

    public int id;
    public String name;
    public int qty;
    public int price;
}
