package ir.norvarel.music.app.Model;

/** One Excel column and the token that stands for it in a message, e.g. "B" and "###1###". */
public class ExcelModel {

    public String column;
    public String token;

    public ExcelModel(String column, String token) {
        this.column = column;
        this.token = token;
    }
}
