package ir.norvarel.music.app.Model;

/** One crypto payment option as the server lists it: the coin, its network and the address. */
public class CryptoModel {

    public String name;
    public String network;
    public String address;
}
