package ir.norvarel.music.app.Model;

/** One refer-and-earn listing: type 1 is a manager, any other an advertiser. */
public class ReferAndEarnModel {

    public String id;
    public String ccode;
    public int type;
    public String deviceid;
    public String cname;
}
