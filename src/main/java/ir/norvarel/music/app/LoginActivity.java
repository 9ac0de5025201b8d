package ir.norvarel.music.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets no content view. onCreate only defers to AppCompatActivity.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
