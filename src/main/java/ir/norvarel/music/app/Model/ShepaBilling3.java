package ir.norvarel.music.app.Model;

/** The buyer's billing details of a Shepa order; the field names are the gateway's JSON keys. */
public class ShepaBilling3 {

    public String first_name;
    public String last_name;
    public String address_1;
    public String city;
    public String state;
    public String postcode;
    public String country;
    public String email;
    public String phone;
}
