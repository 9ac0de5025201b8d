package ir.norvarel.music.app.Model;

/** One subscription of the device as the server lists it. */
public class SubHistory {

    public String date;
    public String plan;
    public String price;
    public String gateway;
}
