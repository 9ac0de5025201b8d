/*
 * Process-wide mutable state kept in public static fields, read and written directly by screens
 * such as WhatsAppActivity. The three lists built with Collections.synchronizedList lock on each
 * call, while attachment is a plain ArrayList and mItems stays null until something assigns it.
 */
package ir.norvarel.music.app;

import ir.norvarel.music.app.Model.Country;
import ir.norvarel.music.app.Model.Item;
import ir.norvarel.music.app.Model.WhatsAppModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Values {

    public static int companyId = 21;
    public static boolean isWhatappRun = true;
    public static boolean isEitaaRun = true;
    public static boolean hasAccess = false;
    public static int colsToExtract = 0;

    public static String editorTxt = "";
    public static String phone = "00";
    public static int appId = 0;
    public static List<String> aListNumberMaker = Collections.synchronizedList(new ArrayList<String>());
    /**
     * WhatsAppActivity's adapter reads, inserts into and removes from this list directly, so
     * attachments outlive any single activity instance.
     */
    public static List<WhatsAppModel> attachment = new ArrayList<>();
    public static List<Item> mItems;
    public static double lat = 0.0;
    public static double lng = 0.0;

    public static final List<Country> countryListAcc = Collections.synchronizedList(new ArrayList<Country>());
    public static final List<Country> countryListMsg = Collections.synchronizedList(new ArrayList<Country>());
}
