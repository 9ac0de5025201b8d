package ir.norvarel.music.app.Model;

/** One WhatsApp attachment: its kind (1 image, 2 video, 3 file, 4 audio) and file path. */
public class WhatsAppModel {

    public int mode;
    public String path;
    public boolean attchMedia;
}
