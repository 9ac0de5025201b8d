/*
 * Collects a message text plus media and file attachments, then hands them to a send dialog. The
 * text box starts from SmsActivity.MSG. The attach button opens a dialog whose buttons launch
 * pickers under request codes 2200, 2201, 2205 and 2202. onActivityResult turns the returned Uri
 * into a file path and wraps it in a WhatsAppModel with a mode and the checkbox state. The adapter
 * then inserts that model at the front of the shared Values.attachment list. The send button
 * stores the text, calls FragmentSmsContactList.context.dialogWhatsapp() after a 500 ms delay, and
 * finishes the activity.
 */
package ir.norvarel.music.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bpadashi.smspc.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.nononsenseapps.filepicker.Utils;

import ir.norvarel.music.app.Model.Item;
import ir.norvarel.music.app.Model.WhatsAppModel;
import ir.norvarel.music.app.custom.SweetAlertDialogCustom;
import ir.norvarel.music.app.fragment.FragmentSmsContactList;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.FontUtils;
import ir.norvarel.music.app.utils.Serialize;
import ir.norvarel.music.app.utils.SharedPref;
import ir.norvarel.music.app.utils.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.sanju.motiontoast.MotionToastStyle;

public class WhatsAppActivity extends AppCompatActivity {
    Toolbar mToolbar;
    WhatsAppActivity context;
    MyRecyclerViewAdapter dataAdapter;
    RecyclerView recyclerView;
    LinearLayout not_found_layout;
    CheckBox attchChk;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Called before setContentView so the views inflated from the layout pick up this theme.
        setTheme(R.style.AppThemeBlue_back_white);
        setContentView(R.layout.activity_whatsapp);
        initToolbar();
        try {
            // Only on releases newer than VANILLA_ICE_CREAM does the decor view paint the accent
            // color behind the system bars. The insets are returned as they came, so child views
            // still receive them.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {

                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {
                    insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
                    return insets;
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Slide-up entry transition; onBackPressed pairs it with a slide-left on exit.
        Animatoo.animateSlideUp(this);
        not_found_layout = (LinearLayout)findViewById(R.id.not_found_layout);

        final EditText editText = (EditText) findViewById(R.id.edt);
        editText.setText(SmsActivity.MSG);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter keeps no list of its own and reads Values.attachment, so attachments picked
        // on an earlier visit show up again.
        dataAdapter = new MyRecyclerViewAdapter(this);
        recyclerView.setAdapter(dataAdapter);
        attchChk = (CheckBox)findViewById(R.id.whatsapp_attach_text);
        // The checkbox state is saved under whatsapp_attach_text on every toggle. Each attachment
        // copies the state at the moment it is picked, so a later toggle leaves attachments
        // already added unchanged.
        boolean chk = SharedPref.readBoolTrue(this,"whatsapp_attach_text");
        if(chk){
            attchChk.setChecked(true);
        }else {
            attchChk.setChecked(false);
        }
        attchChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.writeBool(WhatsAppActivity.this,"whatsapp_attach_text",isChecked);
            }
        });
        findViewById(R.id.attach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v_btn) {
                Anims anims = new Anims(v_btn);
                final Dialog photoDialog = new Dialog(WhatsAppActivity.this);
                photoDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
                photoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                photoDialog.setContentView(R.layout.dialog_photo);
                photoDialog.findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Anims anims = new Anims(view);
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        photoPickerIntent.setType("image/*");
                        // Result code 2200 becomes mode 1 in onActivityResult, the only mode the
                        // adapter renders as a thumbnail.
                        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Image"), 2200);
                        photoDialog.dismiss();
                    }
                });
                photoDialog.findViewById(R.id.btn_video).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Anims anims = new Anims(view);
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        photoPickerIntent.setType("video/*");
                        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Video"),2201);
                        photoDialog.dismiss();
                    }
                });
                photoDialog.findViewById(R.id.btn_audio).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Anims anims = new Anims(view);
                        // No MIME type is set for audio; result code 2205 becomes mode 4.
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Audio"),2205);
                        photoDialog.dismiss();
                    }
                });
                photoDialog.findViewById(R.id.btn_file).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Anims anims = new Anims(view);
                        // Both choices in the file chooser answer under 2202, which becomes mode
                        // 3.
                        getFile();
                        photoDialog.dismiss();
                    }
                });
                photoDialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Anims anims = new Anims(view);
                        photoDialog.dismiss();
                    }
                });
                photoDialog.show();
            }
        });
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view_ripple) {
                Anims anims = new Anims(view_ripple);
                // The hand-off runs 500 ms after the tap, on a Handler bound to this thread's
                // looper. MSG and the saved smsMsg preference are updated before dialogWhatsapp is
                // called, and FragmentSmsContactList.context must be non-null by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SmsActivity.MSG = editText.getText().toString();
                        SharedPref.write(WhatsAppActivity.this, "smsMsg", SmsActivity.MSG);
                        FragmentSmsContactList.context.dialogWhatsapp();
                        // finish runs after dialogWhatsapp has been called, so this screen closes
                        // once the hand-off has begun.
                        finish();
                    }
                }, 500);

            }
        });
        findViewById(R.id.add_multitext_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view_btn) {
                Anims anims = new Anims(view_btn);
                startActivity(new Intent(context,WhatsappMultiTextActivity.class));
            }
        });
        // Runs once at the end of setup, after all views and listeners are in place.
        checkMessageAlert();
    }

    private void checkMessageAlert() {
        try {
            // The stored multi-text list is read from textlistmulti. A null result is treated as
            // empty, and only a non-empty list raises the alert. An exception from reading or from
            // the cast is printed and the alert is skipped.
            List<Item> listMessage = (List<Item>) Serialize.getInstance().readFromFile(context,"textlistmulti");
            if (listMessage == null) {
                listMessage = new ArrayList<>();
            }
            if (listMessage.size() > 0) {
                showAlertMessage();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void showAlertMessage(){
        SweetAlertDialogCustom swal = new SweetAlertDialogCustom(context);
        swal.setCancelable(true);
        swal.setTitle(context.getString(R.string.alert));
        swal.setContentText(context.getString(R.string.alert_mutlitext_exsit));
        swal.setConfirmButton(context.getString(R.string.delete_multitext), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // Delete overwrites textlistmulti with an empty list, so the next check finds
                // nothing. Continue only dismisses the dialog and leaves the file as it is.
                sDialog.dismiss();
                List<Item> listMessage = new ArrayList<>();
                Serialize.getInstance().saveToFile(context,listMessage,"textlistmulti");
            }
        });
        swal.setCancelButton(context.getString(R.string.continues), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        swal.show();
    }
    /**
     * Fades the view from opaque to transparent over 250 ms, slowing toward the end; fillAfter is
     * not set, so the view returns to full opacity when the animation ends.
     */
    public synchronized void ani(View v) {
        Animation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setDuration(250);
        v.startAnimation(alpha);
    }
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The up arrow reports android.R.id.home, which onOptionsItemSelected routes to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mToolbar.setTitle(getString(R.string.whatsapp));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routing up through onBackPressed gives it the same slide-left exit as the back key;
            // super still runs afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed, so the slide-left transition overrides the default
        // exit animation of the finishing activity.
        Animatoo.animateSlideLeft(this);
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Each branch needs RESULT_OK and non-null data, so a cancelled pick adds nothing. If
        // getRealPathFromURI finds no row, the model is still added with a null path.
        if (reqCode == 2200 && resCode == Activity.RESULT_OK && data != null) {
            String selectedImagePath = getRealPathFromURI(data.getData(),this);
            WhatsAppModel model = new WhatsAppModel();
            model.mode = 1;
            model.path = selectedImagePath;
            model.attchMedia = attchChk.isChecked();
            dataAdapter.addItem(model);
        } else if (reqCode == 2201 && resCode == Activity.RESULT_OK && data != null) {
            String selectedImagePath = getRealPathFromURI(data.getData(),this);
            WhatsAppModel model = new WhatsAppModel();
            model.mode = 2;
            model.path = selectedImagePath;
            model.attchMedia = attchChk.isChecked();
            dataAdapter.addItem(model);
        }else if (reqCode == 2205 && resCode == Activity.RESULT_OK && data != null) {
            String selectedImagePath = getRealPathFromURI(data.getData(),this);
            WhatsAppModel model = new WhatsAppModel();
            model.mode = 4;
            model.path = selectedImagePath;
            model.attchMedia = attchChk.isChecked();
            dataAdapter.addItem(model);
        }
        // The request codes differ, so at most one of these branches matches a given result.
        if (reqCode == 2202 && resCode == Activity.RESULT_OK && data != null) {
            // Both choosers in showFileChooser return under 2202. The app's own picker answers in
            // its library's form; the system's answers with a content address, read like a photo's.
            final String path = SmsActivity.isLocalChooser ? getPath(data,data.getData()) : getRealPathFromURI(data.getData(),this);
            WhatsAppModel model = new WhatsAppModel();
            // Mode 3 is drawn with the generic file icon in the list.
            model.mode = 3;
            model.path = path;
            model.attchMedia = attchChk.isChecked();
            dataAdapter.addItem(model);
        }
    }

    /**
     * Reads the DATA column through managedQuery, which ties the cursor to the activity, so it is
     * not closed here. The method returns null when the cursor is null or empty, and
     * getColumnIndexOrThrow throws IllegalArgumentException if the provider has no such column.
     */
    public String getRealPathFromURI(Uri contentUri,Activity activity) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (cursor.moveToFirst()) return cursor.getString(column_index);
        return null;
    }

    public void getFile() {
        String mime = "*/*";
        String title = getString(R.string.select_file);
        showFileChooser(mime,title);
    }
    private void showFileChooser(final String mime, String dialogTitle) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        // The font is loaded from assets and applied only to the dialog message text.
        Typeface tf = Typeface.createFromAsset(getAssets(), "irfontnumbold.ttf");
        adb.setView(getLayoutInflater().inflate(R.layout.row_file_manager,null));
        adb.setTitle(dialogTitle);
        adb.setMessage(FontUtils.typeface(tf,getString(R.string.choose_from)));
        // Not cancelable, so back or an outside tap cannot close it; only one of the two buttons
        // dismisses it.
        adb.setCancelable(false);
        adb.setPositiveButton(getString(R.string.app_file_manager), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Set before launching so onActivityResult knows which result format to parse. The
                // flag is a static on SmsActivity and is shared with that class.
                SmsActivity.isLocalChooser = true;
                Intent i = new Intent(WhatsAppActivity.this, FilePickerActivity.class);
                // Single file only, no directory creation, file mode, starting at the external
                // storage root.
                i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
                i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
                i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);
                i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());
                startActivityForResult(i, 2202);
            }
        });

        adb.setNegativeButton(getString(R.string.system_file_manager), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SmsActivity.isLocalChooser = false;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(mime);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Prefer the Samsung file manager when installed, offering the generic picker alongside it
                Intent sec = new Intent("com.sec.android.app.myfiles.PICK_DATA");
                sec.putExtra("CONTENT_TYPE", mime);
                sec.addCategory(Intent.CATEGORY_DEFAULT);
                Intent chooser;
                // When some installed activity resolves the vendor action, the chooser wraps it
                // and offers the generic GET_CONTENT intent alongside via EXTRA_INITIAL_INTENTS;
                // otherwise only the generic intent is offered.
                if (getPackageManager().resolveActivity(sec, 0) != null) {
                    chooser = Intent.createChooser(sec, "Open file");
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent });
                } else {
                    chooser = Intent.createChooser(intent, "Open file");
                }
                try {
                    // If no activity can handle the chooser, the ActivityNotFoundException is
                    // caught and shown as an error toast instead of crashing.
                    startActivityForResult(chooser, 2202);
                } catch (ActivityNotFoundException ex) {
                    Toaster.makeText(WhatsAppActivity.this,
                            getString(R.string.error), getString(R.string.plz_install_file_manager),
                            MotionToastStyle.ERROR);
                }
            }
        });
        AlertDialog alertDialog = adb.create();
        // Window animations are set on the created dialog before show, so they apply to its
        // appearance.
        alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        alertDialog.show();
    }

    /**
     * Uses the file picker library to get the selected Uris and returns the absolute path of the
     * first one. Multiple selection is off, so there is at most one. With no selection it returns
     * an empty string.
     */
    public String getPath(Intent resultIntent,Uri selectedImageUri) {
        List<Uri> files = Utils.getSelectedFilesFromResult(resultIntent);
        for (Uri uri: files) {
            File file = Utils.getFileForUri(uri);
            return file.getAbsolutePath();
        }
        return "";
    }

    /**
     * Queries only the _data column, honoring the given selection and its arguments. The cursor is
     * closed in finally, even if getString throws, and null comes back when there is no row.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {

        Cursor cursor = null;
        String column = "_data";
        String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
    public static boolean isExternalStorageDocument(Uri uri) {
        // The literal is the receiver of equals, so a Uri with a null authority yields false
        // instead of throwing; the two checks below work the same way.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }



    /**
     * An inner, non-static class, so it can reach the enclosing activity's not_found_layout; its
     * data is the static Values.attachment list.
     */
    class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        MyRecyclerViewAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }
        public void addItem(WhatsAppModel model) {
            not_found_layout.setVisibility(View.GONE);
            // Inserting at index 0 puts the newest attachment first; notifyDataSetChanged rebinds
            // every row.
            Values.attachment.add(0, model);
            notifyDataSetChanged();
        }
        /**
         * Empties the shared list for every user of Values.attachment, but does not show
         * not_found_layout.
         */
        public void clear(){
            Values.attachment.clear();
            notifyDataSetChanged();
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_row_whatsapp, parent, false);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final WhatsAppModel attachment = Values.attachment.get(position);
            // Center-crop plus 16-pixel rounded corners; Glide uses it only for mode 1 and loads
            // the picture from the stored file path.
            final RequestOptions options = new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(16));
            if (attachment != null && attachment.mode == 1) {
                Glide.with(WhatsAppActivity.this).load(attachment.path).centerCrop().apply(options).into(holder.image);
            } else if (attachment != null && attachment.mode == 2) {
                holder.image.setImageResource(R.drawable.ic_video_accent);
            }else if (attachment != null && attachment.mode == 4) {
                holder.image.setImageResource(R.drawable.ic_music_file_accent);
            }
            else if (attachment != null && attachment.mode == 3) {
                holder.image.setImageResource(R.drawable.ic_file_accent);
            }
            // The listener captures the model object, not the position, so remove(Object) still
            // finds the right entry after earlier rows have been removed. It matches by equals,
            // which is identity unless WhatsAppModel overrides it. The toast uses
            // SmsActivity.context, not this activity.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Anims anims = new Anims(v);
                    Toaster.makeText(SmsActivity.context,getString(R.string.delete),MotionToastStyle.DELETE);
                    Values.attachment.remove(attachment);
                    notifyDataSetChanged();
                    // Removing the last attachment brings back the empty-state view.
                    if (Values.attachment.size() == 0) {
                        not_found_layout.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
        @Override
        public int getItemCount() {
            // The count comes from the shared static list, so changes made elsewhere show up only
            // after a notify call.
            return Values.attachment.size();
        }
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView image,delete;
            TextView text;
            ViewHolder(View itemView) {
                super(itemView);
                image = (ImageView)itemView.findViewById(R.id.image);
                text = (TextView)itemView.findViewById(R.id.text);
                delete = (ImageView)itemView.findViewById(R.id.delete);
            }
        }
    }

}
