package ir.norvarel.music.app.Model;

/** A message from one device to the owner of a refer-and-earn listing. */
public class MessageModel {

    public String sdeviceid;
    public String rdeviceid;
    public String message;
    public String email;
    public String phone;
    public int status;
}
