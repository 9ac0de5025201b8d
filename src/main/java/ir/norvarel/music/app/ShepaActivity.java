/*
 * Collects billing details, signs the user in with Google, then requests a payment token and opens
 * the returned payment page in a browser, checking the payment when the screen resumes. The button
 * handler validates the form and saves it to SharedPref; onActivityResult then passes the sign-in
 * result through handleSignInResult and updateUI into sendWS, which posts the order as JSON. A
 * successful token response stores the "closepayshepa0" flag and the "authority" token in
 * SharedPref. verifyWS runs on every onResume but acts only while both are set, so the check
 * happens once the user returns from the browser. A verified payment clears those values, marks
 * "closepayshepashepa", closes SmsActivity's purchase dialog and finishes.
 */
package ir.norvarel.music.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bpadashi.smspc.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import ir.bpadashi.requester.RequestHandler;
import ir.bpadashi.requester.Requester;
import ir.bpadashi.requester.model.ParentContext;
import ir.bpadashi.requester.model.ResponseString;
import ir.bpadashi.requester.statics.ContentType;
import ir.bpadashi.requester.statics.RequestMethod;
import ir.norvarel.music.app.DialogBox.LoadBox;
import ir.norvarel.music.app.Model.ShepaApi1;
import ir.norvarel.music.app.Model.ShepaBilling3;
import ir.norvarel.music.app.Model.ShepaOrder2;
import ir.norvarel.music.app.Model.ShepaProduct4;
import ir.norvarel.music.app.Model.ShepaResponse;
import ir.norvarel.music.app.Model.ShepaResponseVer;
import ir.norvarel.music.app.Model.YekPayVerify;
import ir.norvarel.music.app.config.UrlUtils;
import ir.norvarel.music.app.custom.EndlessRecyclerOnScrollListener;
import ir.norvarel.music.app.fragment.FragmentHome;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.DeviceMessageDigest;
import ir.norvarel.music.app.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShepaActivity extends AppCompatActivity {

    /**
     * Holds the "amount" preference read in sendWS and sent again by verifyWS; it stays null until
     * sendWS has run in this instance.
     */
    String amount;

    /**
     * Static handle to the latest created instance, set first in onCreate; dialogs, the loader and
     * preference access all go through it.
     */
    public static ShepaActivity context;
    Toolbar mToolbar;
    /**
     * Sent as the isMonthly field by sendServerWS; nothing in this class assigns it.
     */
    public static boolean isMonthly = false;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that ties the sign-in result in onActivityResult back to the launch from the
     * button.
     */
    private int RC_SIGN_IN = 1020;


    /**
     * These endpoints are built from UrlUtils once, when the class is initialised, so they do not
     * follow later changes there.
     */
    public static final String requestUrl = UrlUtils.getInstance().shepaUrl + "/api/v1/token";
    public static final String verifyUrl = UrlUtils.getInstance().shepaUrl + "/api/v1/verify";

    public static final String severUrl = UrlUtils.getInstance().mainUrl + "/bulksmssender/restful/services/verifyserver";
    /**
     * Millisecond timestamp taken at the start of each sendWS call.
     */
    public static long orderNumber;

    /**
     * Last token response, kept by the sendWS success handler.
     */
    ShepaResponse shepaResponse;


    /**
     * setLang and setTheme run before super.onCreate so the locale and theme apply to the views
     * inflated by setContentView.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        context = this;
        setLang();
        setTheme(R.style.AppThemeBlue_back_white);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shepa);


        final EditText firstName = findViewById(R.id.firstName);
        final EditText lastName = findViewById(R.id.lastName);
        final EditText email = findViewById(R.id.email);
        final EditText mobile = findViewById(R.id.mobile);
        final EditText address = findViewById(R.id.address);
        final EditText postalCode = findViewById(R.id.postalCode);
        final EditText country = findViewById(R.id.country);
        final EditText city = findViewById(R.id.city);
        final EditText description = findViewById(R.id.description);

        // Prefills every field from the values the button handler last saved, so a returning user
        // need not retype them.
        firstName.setText(SharedPref.read(context, "firstName"));
        lastName.setText(SharedPref.read(context, "lastName"));
        email.setText(SharedPref.read(context, "email"));
        mobile.setText(SharedPref.read(context, "mobile"));
        address.setText(SharedPref.read(context, "address"));
        postalCode.setText(SharedPref.read(context, "postalCode"));
        country.setText(SharedPref.read(context, "country"));
        city.setText(SharedPref.read(context, "city"));
        description.setText(SharedPref.read(context, "description"));

        // Only the email scope is requested; updateUI reads nothing else from the account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        initToolbar();

        try {
            // Only on releases newer than VANILLA_ICE_CREAM, the decor view is painted in the
            // accent colour. The insets are returned unconsumed so child views still receive them.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                ViewCompat.setOnApplyWindowInsetsListener(this.getWindow().getDecorView(), (v, windowInsets) -> {
                    windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
                    return windowInsets;
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Animatoo.animateSlideUp(this);

        // Checks the required fields in order and stops at the first empty one, showing an error
        // on it; description is the only optional field. Only when all checks pass does it save
        // the form and start Google sign-in.
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Anims(view);
                if (firstName.getText().toString().length() == 0) {
                    firstName.setError(getString(R.string.plz_fill));
                    return;
                } else {
                    firstName.setError(null);
                }

                if (lastName.getText().toString().length() == 0) {
                    lastName.setError(getString(R.string.plz_fill));
                    return;
                } else {
                    lastName.setError(null);
                }

                if (email.getText().toString().length() == 0) {
                    email.setError(getString(R.string.plz_fill));
                    return;
                } else {
                    email.setError(null);
                }


                if (mobile.getText().toString().length() == 0) {
                    mobile.setError(getString(R.string.lenght_too_high));
                    return;
                } else {
                    mobile.setError(null);
                }

                if (address.getText().toString().length() == 0) {
                    address.setError(getString(R.string.lenght_too_high));
                    return;
                } else {
                    address.setError(null);
                }


                if (postalCode.getText().toString().length() == 0) {
                    postalCode.setError(getString(R.string.lenght_too_high));
                    return;
                } else {
                    postalCode.setError(null);
                }

                if (country.getText().toString().length() == 0) {
                    country.setError(getString(R.string.lenght_too_high));
                    return;
                } else {
                    country.setError(null);
                }


                if (city.getText().toString().length() == 0) {
                    city.setError(getString(R.string.lenght_too_high));
                    return;
                } else {
                    city.setError(null);
                }

                // Switches the home pager back to its first page; this needs FragmentHome.context
                // to be set.
                FragmentHome.context.viewPager.setCurrentItem(0);

                // Saved before sign-in because sendWS later reads the billing details from
                // SharedPref, not from these views.
                SharedPref.write(context, "firstName", firstName.getText().toString());
                SharedPref.write(context, "lastName", lastName.getText().toString());
                SharedPref.write(context, "email", email.getText().toString());
                SharedPref.write(context, "mobile", mobile.getText().toString());
                SharedPref.write(context, "address", address.getText().toString());
                SharedPref.write(context, "postalCode", postalCode.getText().toString());
                SharedPref.write(context, "country", country.getText().toString());
                SharedPref.write(context, "city", city.getText().toString());
                SharedPref.write(context, "description", description.getText().toString());


                // The result arrives in onActivityResult under RC_SIGN_IN, which continues the
                // payment flow.
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);

            }
        });


    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds a Locale from the "lancc" preference, makes it the JVM default and pushes it into the
     * base resources so later string lookups use that language.
     */
    public void setLang() {
        Locale locale = new Locale(SharedPref.read(this, "lancc"));
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources()
                .updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * The title is hidden and the home button is shown as up; its press is handled in
     * onOptionsItemSelected.
     */
    private void initToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like back, including the slide animation; action_back finishes without it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_back) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The slide transition is applied after super, so it animates the finish that super
        // starts.
        super.onBackPressed();
        Animatoo.animateSlideLeft(this);
    }

    /**
     * Shows a blocking loader, builds a one-product order from the saved billing preferences and
     * posts it as JSON to requestUrl; the reply is mapped to ShepaResponse.
     */
    private void sendWS() {

        LoadBox.ShowLoadStay(context, getString(R.string.plz_wait));
        orderNumber = System.currentTimeMillis();
        amount = SharedPref.read(context, "amount");

        // Product price, order total and amount are all the literal 12, with quantity 1, so the
        // figures agree: 1 × 12 = 12.
        List<ShepaProduct4> list = new ArrayList<ShepaProduct4>();
        ShepaProduct4 shepaProduct = new ShepaProduct4();
        shepaProduct.id = 10;
        shepaProduct.name = "Bulk-sms-sender";
        shepaProduct.qty = 1;
        shepaProduct.price = 12;
        list.add(shepaProduct);

        ShepaBilling3 billing = new ShepaBilling3();
        billing.first_name = SharedPref.read(context, "firstName");
        billing.last_name = SharedPref.read(context, "lastName");
        billing.address_1 = SharedPref.read(context, "address");
        billing.city = SharedPref.read(context, "city");
        // state is filled from the saved city, and country is the fixed code "DE".
        billing.state = SharedPref.read(context, "city");
        billing.postcode = SharedPref.read(context, "postalCode");
        billing.country = "DE";
        billing.email = SharedPref.read(context, "email");
        billing.phone = SharedPref.read(context, "mobile");

        ShepaOrder2 shepaOrder = new ShepaOrder2();
        shepaOrder.billing = billing;
        shepaOrder.products = list;
        shepaOrder.total = 12;

        ShepaApi1 shepaApi1 = new ShepaApi1();
        shepaApi1.api = "YOUR_SHEPA_API_KEY";
        shepaApi1.amount = 12;
        // Return URI handed to the payment service; verification itself is started from onResume,
        // not from this URI.
        shepaApi1.callback = "returnapp://smsapp.example";
        shepaApi1.order = shepaOrder;


        // Content-Type is sent as a header, and the body is the Gson JSON of the whole ShepaApi1
        // tree, including billing and products.
        Requester.RequesterBuilder builder = new Requester.RequesterBuilder(this)
                .setUrl(requestUrl)
                .addHeaderParam("Content-Type", "application/json")
                .addBodyParam(new Gson().toJson(shepaApi1))
                .addMapClass(ShepaResponse.class)
                .setRequestMethod(RequestMethod.POST)
                .addHeaderParam("sessionId", "YOUR_SESSION_ID")
                .setResponseContentType(ContentType.JSON);

        builder.addRequestHandler(new RequestHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final ParentContext parentContext, final Object response, final int statusCode, final boolean isCached) {
                // The loader is hidden before the null check, so a reply that fails to map does
                // not leave it on screen.
                LoadBox.Hide();
                shepaResponse = (ShepaResponse) response;
                if (shepaResponse == null) {
                    return;
                }

                // On success the flag and token are saved before the browser opens, so verifyWS in
                // the next onResume finds them.
                if (shepaResponse.success) {
                    /**
                     * Here we should open Shepa payment Url page to client for pay
                     */

                    SharedPref.writeBool(MyApplication.getContext(), "closepayshepa0", true);
                    SharedPref.write(MyApplication.getContext(), "authority", shepaResponse.result.token);

                    String startPayUrl = shepaResponse.result.url;

                        // Opens the returned URL in a browser; this activity goes to the
                        // background and resumes when the user comes back, which triggers
                        // verifyWS.
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(startPayUrl));
                        startActivity(browse);

                } else {
                    // Shows the error object's toString in a dialog.
                    Alert("ERROR", shepaResponse.error.toString());
                }
            }

            @Override
            public void onCache(ParentContext parentContext, Object response) {

            }

            @Override
            public void onError(final ParentContext parentContext, final Exception exception, final String errorCode, final String errorMessage) {
                // A failure hides the loader and shows a generic dialog; the exception goes only
                // to the log.
                Log.e("Error", exception.toString());

                LoadBox.Hide();
                Alert("ERROR", "Failed");
            }

            @Override
            public void onResponse(ParentContext parentContext, ResponseString response) {
                // Also hides the loader, so it closes whichever callback fires.
                LoadBox.Hide();
            }
        });
        builder.build().executeAnSync();


    }

    /**
     * Replaces the saved email with the Google account email when one exists, then starts the
     * payment request either way, so a failed sign-in still proceeds with the typed email.
     */
    private void updateUI(GoogleSignInAccount account) {
        if (account != null && account.getEmail() != null) {
            String personEmail = account.getEmail();
            SharedPref.write(context, "email", personEmail);
        }

        sendWS();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than RC_SIGN_IN are left to super.
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult rethrows a sign-in failure as ApiException; both paths reach updateUI, the failure
     * path with null.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, continue with the payment request.
            updateUI(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(EndlessRecyclerOnScrollListener.TAG, "signInResult:failed code=" + e.getStatusCode());
            updateUI(null);
        }
    }

    /**
     * Non-cancelable dialog with a single close button, built on the static context.
     */
    private void Alert(String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setNegativeButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    /**
     * Returns at once unless sendWS stored a token and the flag is still set, so ordinary resumes
     * post nothing. Otherwise it posts the token for verification.
     */
    private void verifyWS() {
        if (!SharedPref.readBool(MyApplication.getContext(), "closepayshepa0")) {
            return;
        }

        if (SharedPref.read(MyApplication.getContext(), "authority").trim().length() == 0) {
            return;
        }

        LoadBox.ShowLoadStay(context, getString(R.string.plz_wait));

        // Sent as url-encoded form fields: the language preference, key, the amount field and the
        // stored token; the reply maps to ShepaResponseVer.
        Requester.RequesterBuilder builder = new Requester.RequesterBuilder(this)
                .setUrl(verifyUrl)
                .addHeaderParam("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .addBodyParams("lan", SharedPref.read(MyApplication.getContext(), "lan"))
                .addBodyParams("api", "YOUR_SHEPA_API_KEY")
                .addBodyParams("amount", amount)
                .addBodyParams("authority", SharedPref.read(MyApplication.getContext(), "authority"))
                .addMapClass(ShepaResponseVer.class)
                .setRequestMethod(RequestMethod.POST)
                .addHeaderParam("sessionId", "YOUR_SESSION_ID")
                .setResponseContentType(ContentType.JSON);

        builder.addRequestHandler(new RequestHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final ParentContext parentContext, final Object response, final int statusCode, final boolean isCached) {
                LoadBox.Hide();
                // The flag and token are cleared before the reply is checked, so each token is
                // verified once, even when the answer is a rejection or fails to map.
                SharedPref.writeBool(MyApplication.getContext(), "closepayshepa0", false);
                SharedPref.write(MyApplication.getContext(), "authority", "");

                ShepaResponseVer verifyPop = (ShepaResponseVer) response;

                if (verifyPop == null) {
                    return;
                }

                if (verifyPop.success) {


                    // Records the paid state under a separate key for other code to read.
                    SharedPref.writeBool(MyApplication.getContext(), "closepayshepashepa", true);

                    // SmsActivity's buy dialog is dismissed only when that activity exists, is not
                    // finishing and the dialog is showing.
                    if (SmsActivity.context != null) {

                        if (!SmsActivity.context.isFinishing() && SmsActivity.context.alertDialogBuy != null) {
                            if (SmsActivity.context.alertDialogBuy.isShowing()) {
                                SmsActivity.context.alertDialogBuy.dismiss();
                            }
                        }

                    }
                    // Finishing returns the user to the screen beneath this one.
                    finish();

                } else {
                    // A rejection leaves this screen open; with the flag cleared, later resumes do
                    // nothing until a new sendWS.
                    Toast.makeText(MyApplication.getContext(), "Reject", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCache(ParentContext parentContext, Object response) {

            }

            @Override
            public void onError(final ParentContext parentContext, final Exception exception, final String errorCode, final String errorMessage) {
                Log.e("Error", exception.toString());

                // A network failure does not clear the flag or token, so the next onResume tries
                // again.
                LoadBox.Hide();
                Alert("ERROR", "Failed");
            }

            @Override
            public void onResponse(ParentContext parentContext, ResponseString response) {
                LoadBox.Hide();
            }
        });
        builder.build().executeAnSync();

    }

    @Override
    protected void onResume() {
        super.onResume();
        verifyWS();
    }


    /**
     * Posts the given order id, a device fingerprint and isMonthly as form fields to severUrl,
     * expecting a text reply. Every handler callback is empty, so the reply is neither read nor
     * shown.
     */
    private void sendServerWS(int yekpayOrderId) {


        Requester.RequesterBuilder builder = new Requester.RequesterBuilder(this)
                .setUrl(severUrl)
                .addHeaderParam("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .addBodyParams("lan", SharedPref.read(MyApplication.getContext(), "lan"))
                .addBodyParams("code", yekpayOrderId)
                .addBodyParams("deviceId", DeviceMessageDigest.getInstance().fingerPrint())
                .addBodyParams("isMonthly", isMonthly)
                .addMapClass(YekPayVerify.class)
                .setRequestMethod(RequestMethod.POST)
                .addHeaderParam("sessionId", "YOUR_SESSION_ID")
                .setResponseContentType(ContentType.TEXT);

        builder.addRequestHandler(new RequestHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final ParentContext parentContext, final Object response, final int statusCode, final boolean isCached) {

            }

            @Override
            public void onCache(ParentContext parentContext, Object response) {

            }

            @Override
            public void onError(final ParentContext parentContext, final Exception exception, final String errorCode, final String errorMessage) {
            }

            @Override
            public void onResponse(ParentContext parentContext, ResponseString response) {

            }
        });
        builder.build().executeAnSync();

    }


}
