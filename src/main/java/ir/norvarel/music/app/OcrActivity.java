/*
 * Takes a photo with the device camera app and runs ML Kit Latin text recognition on it, placing
 * the recognized text in an editable field. onCreate first makes sure the camera permission is
 * held, either directly or through onRequestPermissionsResult, and then go() launches the capture
 * intent with a FileProvider URI for a private file. onActivityResult, matched on request code 1
 * << 10 (1024), decodes that file at reduced size and hands it to the asynchronous recognizer.
 * mCurrentPhotoPath is the state shared between createImageFile and onActivityResult. The next
 * button sends the possibly edited text to the contact list screen and closes this screen, and the
 * repeat button takes another photo.
 */
package ir.norvarel.music.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bpadashi.smspc.R;
import com.gc.materialdesign.widgets.ProgressDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import ir.norvarel.music.app.fragment.FragmentSmsContactList;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.SharedPref;
import ir.norvarel.music.app.utils.Toaster;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import www.sanju.motiontoast.MotionToastStyle;

public class OcrActivity extends AppCompatActivity {

    /**
     * Set in onCreate and let go in onDestroy. The activity result handler checks it before showing
     * the cancel toast.
     */
    public static OcrActivity context;
    private static final String TAG = "OcrActivity";
    private static final String DATA_PATH = Environment.getExternalStorageDirectory().toString() + "/Tess";
    private final int PERMISSION = 1;
    public static int REQUEST_CODE = 123;
    EditText edt_ocr;

    String result;

    private Uri outputFileDir;
    private String mCurrentPhotoPath;

    @Override
    protected void onCreate( Bundle inState ) {
        // Assigned before anything else so that the insets listener and the result handler below
        // can use it.
        context= this;
        // Runs before super.onCreate and setContentView so that the inflated layout and every
        // getString call use the saved language.
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate( inState );
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView( R.layout.activity_ocr );
        edt_ocr = findViewById( R.id.edt_ocr );
        initToolbar();
        try {
            // Only above API level VANILLA_ICE_CREAM, the decor view is painted in the accent
            // color each time insets are applied. The insets are returned unchanged so that child
            // views still receive them.
            if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (view, windowInsets) -> {
                    windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
                    return windowInsets;
                });
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
        Animatoo.animateSlideUp(OcrActivity.this);
        Animatoo.animateSlideUp(OcrActivity.this);
        findViewById( R.id.ocr_next ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Anims nim = new Anims( v);
                // The field text, including any edits the user made after recognition, goes to the
                // contact list screen through its static context. That reference has to be set
                // when the button is pressed.
                FragmentSmsContactList.context.readOCR(edt_ocr.getText().toString());

                finish();
            }
        } );
        findViewById( R.id.ocr_repeat ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Anims nim = new Anims( v);
                go();
            }
        } );
        // Without the camera permission, the capture waits for the answer in
        // onRequestPermissionsResult. With it, the first photo is taken at once.
        if ( ContextCompat.checkSelfPermission( OcrActivity.this, Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions ( this, new String[] { Manifest.permission.CAMERA }, PERMISSION );
        } else {
            go();
        }
    }

    @Override
    public void onRequestPermissionsResult ( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {
        super.onRequestPermissionsResult ( requestCode, permissions, grantResults );

        switch ( requestCode ) {

            case PERMISSION:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // denial and closes the screen.
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    go();
                } else {
                    finish();
                }
        }
    }

    public void go() {
        dispatchTakePictureIntent();
    }


    public void setLang() {
        // The language code is read from SharedPref under the key "lancc" and applied to the base
        // context's resources and to the JVM default locale.
        Locale locale = new Locale( SharedPref.read(OcrActivity.this, "lancc" ) );
        Locale.setDefault (locale );
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration( config, getBaseContext().getResources().getDisplayMetrics() );
    }
    Toolbar mToolbar;
    private void initToolbar () {
        mToolbar = findViewById( R.id.toolbar );
        mToolbar.setTitleTextColor( getResources().getColor(R.color.color_day_night ) );
        setSupportActionBar ( mToolbar );
        getSupportActionBar().setDisplayShowTitleEnabled( false );
        getSupportActionBar().setDisplayShowHomeEnabled ( true );
        getSupportActionBar().setDisplayHomeAsUpEnabled ( true );
        mToolbar.setTitle ( getString(R.string.ocr_list) );
    }
    @Override
    protected void onPostCreate ( Bundle savedInstanceState ) {
        super.onPostCreate ( savedInstanceState );
    }
    @Override
    public void onConfigurationChanged ( Configuration newConfig ) {
        super.onConfigurationChanged ( newConfig );
    }
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        return super.onCreateOptionsMenu( menu );
    }
    @Override
    public boolean onOptionsItemSelected( MenuItem menuItem ) {
        // The toolbar up arrow takes the same path as the back key, so the slide-left animation
        // plays.
        if ( menuItem.getItemId() == android.R.id.home ) {
            onBackPressed();
        } else if ( menuItem.getItemId() == R.id.action_back ) {
            finish();
        }
        return super.onOptionsItemSelected ( menuItem );
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static reference is let go, unless a newer screen has already taken it.
        if (context == this) context = null;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animatoo.animateSlideLeft(OcrActivity.this);
    }


    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
        // When no installed app handles the capture intent, nothing is launched and the field
        // stays empty.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string has to match the provider declared for the app. The camera
                // app writes the photo through this content URI into the file from
                // createImageFile.
                Uri photoURI = FileProvider.getUriForFile(this,"com.bpadashi.smspc.provider",photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // 1 << 10 is 1024, the value onActivityResult checks before it treats the result
                // as a photo.
                startActivityForResult(takePictureIntent, 1 << 10);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        File image = new File("/data/data/" + getPackageName() + "/" + "temp" + ".jpg");

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 << 10) {
            if (resultCode == RESULT_OK) {
                prepareTessData();
                // mCurrentPhotoPath is a plain file path. Uri.parse keeps it as the URI path, and
                // startOCR reads it back with getPath to decode the file directly.
                startOCR(Uri.parse(mCurrentPhotoPath));
            } else if ( resultCode == RESULT_CANCELED) {
                // The toast is shown only while a live instance is registered and not finishing,
                // for example not after back was pressed during capture.
                if (context!=null && !context.isFinishing()) {
                    Toaster.makeText(this, getString(R.string.info), "Result canceled.", MotionToastStyle.INFO);
                }
            } else {
                Toaster.makeText(this, getString(R.string.warning), "Activity result failed.", MotionToastStyle.WARNING);
            }
        }

    }


    private void prepareTessData() {
    }

    private void startOCR(Uri uri) {
        TextRecognizer detector = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // The decoder shrinks each side by about this factor and may round it down to a power of
        // two. A 4000×3000 photo becomes roughly 666×500, or 1000×750 when the factor is taken as
        // 4.
        options.inSampleSize = 6;
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(),options);
        // A photo that is empty or cannot be decoded gives no bitmap, and no image can be built
        // from it.
        if (bitmap == null) {
            Toaster.makeText(this, getString(R.string.error), MotionToastStyle.ERROR);
            return;
        }
        // Rotation 0 passes the bitmap as decoded. Any orientation recorded in the photo's
        // metadata is not applied before recognition.
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        recognizeText(image);

    }


    /**
     * Shows a progress dialog while recognition runs asynchronously. Both the success and failure
     * listeners dismiss it. Success puts the recognized text in the field; failure shows the
     * exception message.
     */
    private void recognizeText(@NonNull final InputImage image) {
        // The dialog is created before the request so that both listeners can close it, whichever
        // one fires.
        final ProgressDialog pd = new ProgressDialog(OcrActivity.this,getString(R.string.plz_wait));
        pd.show();

        // Pass image to an ML Kit Vision API
        // The OCR capabilities will be contained in this object
        TextRecognizer detector= TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);

        // process returns a Task at once, and the listeners run later when recognition ends. Task
        // listeners added without an executor run on the main thread, which lets them touch the
        // views.
        Task<Text> result =
                detector.process(image)
                        .addOnSuccessListener(new OnSuccessListener<Text>() {
                            // Success for OCR
                            @Override
                            public void onSuccess(Text textResults) {
                                if ( pd!=null && pd.isShowing() ) {
                                    pd.dismiss();
                                }
                                // Replaces the whole field content. When no text is found, the
                                // recognizer's text is empty and the field ends up empty.
                                edt_ocr.setText(textResults.getText());
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                if ( pd!=null && pd.isShowing() ) {
                                    pd.dismiss();
                                }
                                Toaster.makeText(OcrActivity.this, getString(R.string.error), e.getMessage(), MotionToastStyle.ERROR);
                            }
                        });

        return;
    }
}
