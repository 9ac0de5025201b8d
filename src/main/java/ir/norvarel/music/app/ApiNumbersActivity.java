/*
 * Shows the text held in ApiActivity.shareNumAll in one TextView. It reads that static field once,
 * in onCreate, so a later change shows only when the screen is opened again.
 */
package ir.norvarel.music.app;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bpadashi.smspc.R;

/** Shows the numbers as ApiActivity sends them (ApiActivity.shareNumAll), selectable for copying. */
public class ApiNumbersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views inflated below.
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api_numbers);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        toolbar.setTitle(getString(R.string.api_numbers));
        ((TextView) findViewById(R.id.text)).setText(ApiActivity.shareNumAll);
    }
}
