package ir.norvarel.music.app.custom;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The app's alert dialog. It opens as the custom-image kind, because SweetAlertDialog shows the
 * image given to setCustomImage only for that kind; without an image none is shown.
 */
public class SweetAlertDialogCustom extends SweetAlertDialog {

    public SweetAlertDialogCustom(Context context) {
        super(context, CUSTOM_IMAGE_TYPE);
    }
}
