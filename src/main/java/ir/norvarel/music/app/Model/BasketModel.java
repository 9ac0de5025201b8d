package ir.norvarel.music.app.Model;

/** One entry of the shared basket, with a count that screens reset. */
public class BasketModel {

    public int count;
}
