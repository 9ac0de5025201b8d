/*
 * Collects billing details, confirms a Google account, runs a hosted payment flow against the
 * gateway at UrlUtils' yekpayUrl, and then reports the outcome to the app's own server. The form's
 * button validates every field and saves it to SharedPref, then launches Google sign-in. The
 * sign-in result passes through onActivityResult, handleSignInResult and updateUI to sendWS, which
 * requests a payment. On code 100, sendWS records closepay0 and the authority and opens the
 * gateway's start page in a browser. When the user comes back, onResume calls verifyWS, which acts
 * only while those two preferences mark a pending payment; it verifies the payment, clears the
 * preferences, and calls sendServerWS and sendWSMe. SharedPref is the state shared between these
 * steps, so the pending authority outlasts this screen's time in the background.
 */
package ir.norvarel.music.app;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bpadashi.smspc.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import ir.bpadashi.requester.RequestHandler;
import ir.bpadashi.requester.Requester;
import ir.bpadashi.requester.model.ParentContext;
import ir.bpadashi.requester.model.ResponseString;
import ir.bpadashi.requester.statics.ContentType;
import ir.bpadashi.requester.statics.RequestMethod;
import ir.norvarel.music.app.DialogBox.LoadBox;
import ir.norvarel.music.app.Model.YekPayRequest;
import ir.norvarel.music.app.Model.YekPayVerify;
import ir.norvarel.music.app.config.UrlUtils;
import ir.norvarel.music.app.custom.EndlessRecyclerOnScrollListener;
import ir.norvarel.music.app.custom.SweetAlertDialogCustom;
import ir.norvarel.music.app.fragment.FragmentHome;
import ir.norvarel.music.app.utils.Anims;
import ir.norvarel.music.app.utils.DeviceMessageDigest;
import ir.norvarel.music.app.utils.SharedPref;

import java.util.Locale;

public class YekPayActivity extends AppCompatActivity {
    /**
     * Set to the newest instance in onCreate and used as the Context for SharedPref, LoadBox and
     * dialogs throughout, including request callbacks that run long after the click handler has
     * returned.
     */
    public static YekPayActivity context;
    /**
     * Chooses which stored price sendWS sends ("amount2" when true, "amount" otherwise) and is
     * forwarded by sendServerWS; nothing in this class assigns it.
     */
    public static boolean isMonthly;
    /**
     * Milliseconds since the epoch at the moment sendWS runs, so each payment request carries a
     * new order number unless two requests start in the same millisecond, which the gateway
     * reports as code -7.
     */
    public static long orderNumber;
    Toolbar mToolbar;
    /**
     * Request code that ties the sign-in launch in the click handler to the check in
     * onActivityResult; results returning with any other code are ignored there.
     */
    private int RC_SIGN_IN = 1020;
    GoogleSignInClient mGoogleSignInClient;

    /**
     * Gateway endpoints built from the configured base URL; startUrl ends with a slash because the
     * authority returned by the request call is appended to it to form the browser page.
     */
    public static final String requestUrl = UrlUtils.getInstance().yekpayUrl + "/api/payment/request";
    public static final String startUrl = UrlUtils.getInstance().yekpayUrl + "/api/payment/start/";
    public static final String verifyUrl = UrlUtils.getInstance().yekpayUrl + "/api/payment/verify";
    /**
     * Holds the last parsed payment request reply; only its Code, Authority and Description are
     * read.
     */
    YekPayRequest yekPayRequest;
    /**
     * App server endpoint that sendServerWS notifies with the verify result code.
     */
    public static final String severUrl = UrlUtils.getInstance().mainUrl + "/bulksmssender/restful/services/verifyserver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else because setLang, the prefill reads and the later callbacks
        // all go through this static.
        context = this;
        // Runs before super.onCreate and setContentView so that the layout is inflated with the
        // stored language's resources.
        setLang();

        // The theme has to be applied before super.onCreate and view creation for it to take
        // effect.
        setTheme(R.style.AppThemeBlue_back_white);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yekpay);

        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The client is kept in a field for the click handler, which launches its sign-in intent
        // after the form is saved.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        initToolbar();

        try {
            // Only on releases newer than VANILLA_ICE_CREAM: each time insets are dispatched, the
            // decor view's background is painted with the accent color and the insets are returned
            // unconsumed, so children still receive them. Any exception from this setup is printed
            // and creation continues.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.VANILLA_ICE_CREAM){
                ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, insets) -> {
                    insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
                    return insets;
                });
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Slide-up entrance transition; onBackPressed plays the matching slide-left transition on
        // exit.
        Animatoo.animateSlideUp(this);

        final EditText firstName=(EditText) findViewById(R.id.firstName);
        final EditText lastName=(EditText) findViewById(R.id.lastName);
        final EditText email=(EditText) findViewById(R.id.email);
        final EditText mobile=(EditText) findViewById(R.id.mobile);
        final EditText address=(EditText) findViewById(R.id.address);
        final EditText postalCode=(EditText) findViewById(R.id.postalCode);
        final EditText country=(EditText) findViewById(R.id.country);
        final EditText city=(EditText) findViewById(R.id.city);
        final EditText description=(EditText) findViewById(R.id.description);

        // Prefills every field from the values saved by the last submit, so a returning user only
        // edits what changed; the email shown may be the Google account email that updateUI stored
        // rather than the one typed.
        firstName.setText(SharedPref.read(YekPayActivity.context,"firstName"));
        lastName.setText(SharedPref.read(YekPayActivity.context,"lastName"));
        email.setText(SharedPref.read(YekPayActivity.context,"email"));
        mobile.setText(SharedPref.read(YekPayActivity.context,"mobile"));
        address.setText(SharedPref.read(YekPayActivity.context,"address"));
        postalCode.setText(SharedPref.read(YekPayActivity.context,"postalCode"));
        country.setText(SharedPref.read(YekPayActivity.context,"country"));
        city.setText(SharedPref.read(YekPayActivity.context,"city"));
        description.setText(SharedPref.read(YekPayActivity.context,"description"));


        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the press animation on the button before validation runs.
                new Anims(v);

                // Fields are checked from top to bottom, and the first empty one gets an error and
                // stops the submit. Clearing each error once its field passes removes marks left
                // from an earlier attempt. Only length is tested, so a single space passes, and
                // description is never required.
                if (firstName.getText().toString().length()==0)
                {
                    firstName.setError(getString(R.string.plz_fill));
                    return;
                }
                firstName.setError(null);


                if (lastName.getText().toString().length()==0)
                {
                    lastName.setError(getString(R.string.plz_fill));
                    return;
                }
                lastName.setError(null);

                if (email.getText().toString().length()==0)
                {
                    email.setError(getString(R.string.plz_fill));
                    return;
                }
                email.setError(null);



                if (mobile.getText().toString().length()==0)
                {
                    mobile.setError(getString(R.string.lenght_too_high));
                    return;
                }
                mobile.setError(null);


                if (address.getText().toString().length()==0)
                {
                    address.setError(getString(R.string.lenght_too_high));
                    return;
                }
                address.setError(null);

                if (postalCode.getText().toString().length()==0)
                {
                    postalCode.setError(getString(R.string.lenght_too_high));
                    return;
                }
                postalCode.setError(null);

                if (country.getText().toString().length()==0)
                {
                    country.setError(getString(R.string.lenght_too_high));
                    return;
                }
                country.setError(null);


                if (city.getText().toString().length()==0)
                {
                    city.setError(getString(R.string.lenght_too_high));
                    return;
                }
                city.setError(null);


                String country_c = country.getText().toString();
                try {
                    if(country_c.toLowerCase().contains("israel")){country_c="spain";}
                }catch (Exception e){e.printStackTrace();}


                // Resets the home pager to its first page; FragmentHome.context must already be
                // set, because it is dereferenced directly.
                FragmentHome.context.viewPager.setCurrentItem(0);
                // The form is persisted before sign-in because sendWS and sendWSMe read every body
                // field back from SharedPref rather than from the views; the country is stored
                // from country_c, not straight from the field.
                SharedPref.write(YekPayActivity.context,"firstName",firstName.getText().toString());
                SharedPref.write(YekPayActivity.context,"lastName",lastName.getText().toString());
                SharedPref.write(YekPayActivity.context,"email",email.getText().toString());
                SharedPref.write(YekPayActivity.context,"mobile",mobile.getText().toString());
                SharedPref.write(YekPayActivity.context,"address",address.getText().toString());
                SharedPref.write(YekPayActivity.context,"postalCode",postalCode.getText().toString());
                SharedPref.write(YekPayActivity.context,"country",country_c);
                SharedPref.write(YekPayActivity.context,"city",city.getText().toString());
                SharedPref.write(YekPayActivity.context,"description",description.getText().toString());

                // Sign-in is the last step of the click; the payment request starts only when its
                // result arrives in onActivityResult.
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);

            }
        });
    }
    /**
     * Replaces the stored email with the account's email when sign-in returned one. With a null
     * account, as after a failed sign-in, the typed email is kept. In both cases the payment
     * request is then sent.
     */
    private void updateUI(GoogleSignInAccount account) {
        if (account!=null && account.getEmail()!=null)
        SharedPref.write(YekPayActivity.context,"email",account.getEmail());
        sendWS();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
     * getResult throws ApiException when sign-in failed or was cancelled. The failure is logged
     * under EndlessRecyclerOnScrollListener's tag and the flow continues with a null account, so a
     * failed sign-in does not block the payment.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, continue with the payment request.
            updateUI(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(EndlessRecyclerOnScrollListener.TAG, "signInResult:failed code=" + e.getStatusCode());
            updateUI(null);
        }
    }

    /**
     * Builds a Locale from the language code stored under "lancc" and makes it the JVM default. It
     * then pushes the Locale into the base context's resource configuration, together with the
     * current display metrics; the new Configuration carries only the locale.
     */
    public void setLang() {
        Locale locale = new Locale(SharedPref.read(this, "lancc"));

        Locale.setDefault(locale);

        Configuration config = new Configuration();

        config.locale = locale;

        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

    }
    /**
     * Installs the toolbar as the action bar with its title hidden and the home/up arrow shown;
     * onOptionsItemSelected handles that arrow.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.color_day_night));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow goes through onBackPressed so the slide-left exit animation plays, while
        // action_back finishes without it. Both cases still fall through to the superclass.
        if(item.getItemId()==android.R.id.home) {
            onBackPressed();
        }

        else if(item.getItemId()==R.id.action_back)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has started finishing the screen, so the transition
        // applies to this screen's exit.
        Animatoo.animateSlideLeft(this);

    }



    private void sendWS()
    {
        // A blocking wait box stays up until one of the request callbacks hides it.
        LoadBox.ShowLoadStay(context, context.getString(R.string.plz_wait));
        orderNumber = System.currentTimeMillis();
        // The price is read as a string from preferences: "amount2" for a monthly purchase,
        // "amount" otherwise.
        String amount = SharedPref.read(YekPayActivity.context,"amount");
        if (isMonthly)amount = SharedPref.read(YekPayActivity.context,"amount2");

        // Form-encoded POST whose JSON reply is mapped to YekPayRequest, with every field taken
        // from SharedPref. lastName gets a hyphen plus the first six characters of the device
        // fingerprint appended, so Smith becomes "Smith-" followed by those characters;
        // description gets a space plus the same six. The fingerprint must have at least six
        // characters or substring throws. The call is asynchronous, so sendWSMe below starts
        // without waiting for it.
        new Requester.RequesterBuilder(YekPayActivity.this)
                .setUrl(YekPayActivity.requestUrl)
                .addHeaderParam("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .addBodyParams("lan", SharedPref.read(MyApplication.getContext(),"lan"))
                .addBodyParams("merchantId", SharedPref.read(YekPayActivity.context,"merchantId"))
                .addBodyParams("amount", amount)
                .addBodyParams("fromCurrencyCode", SharedPref.read(YekPayActivity.context,"fromCurrencyCode"))
                .addBodyParams("toCurrencyCode", SharedPref.read(YekPayActivity.context,"toCurrencyCode"))
                .addBodyParams("orderNumber", orderNumber)
                .addBodyParams("callback", SharedPref.read(YekPayActivity.context,"callback"))
                .addBodyParams("firstName", SharedPref.read(YekPayActivity.context,"firstName"))
                .addBodyParams("lastName", SharedPref.read(YekPayActivity.context,"lastName") + "-" + DeviceMessageDigest.getInstance().fingerPrint().substring(0, 6))
                .addBodyParams("email", SharedPref.read(YekPayActivity.context,"email"))
                .addBodyParams("mobile", SharedPref.read(YekPayActivity.context,"mobile"))
                .addBodyParams("address", SharedPref.read(YekPayActivity.context,"address"))
                .addBodyParams("postalCode", SharedPref.read(YekPayActivity.context,"postalCode"))
                .addBodyParams("country", SharedPref.read(YekPayActivity.context,"country"))
                .addBodyParams("city", SharedPref.read(YekPayActivity.context,"city"))
                .addBodyParams("description", SharedPref.read(YekPayActivity.context,"description") + " " + DeviceMessageDigest.getInstance().fingerPrint().substring(0, 6))
                .addMapClass(YekPayRequest.class) //Class of POJO
                .setRequestMethod(RequestMethod.POST)
                .addHeaderParam("sessionId","ffffffff-c665-0933-ffff-ffffef05ac4a")
                .setResponseContentType(ContentType.JSON)
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ParentContext parentContext, Object response, int statusCode, boolean isIntermediate) {
                        LoadBox.Hide();
                        // A null reply only hides the wait box. Code 100 saves closepay0 and the
                        // authority before leaving for the browser, which is what lets verifyWS in
                        // onResume pick the payment up on return. Each listed negative code maps
                        // to a fixed message, and any other code shows nothing.
                        yekPayRequest = (YekPayRequest) response;
                        if (yekPayRequest != null){
                            if (yekPayRequest.Code == 100){
                                SharedPref.writeBool(MyApplication.getContext(),"closepay0",true);
                                SharedPref.write(MyApplication.getContext(),"authority",yekPayRequest.Authority);

                                // The gateway's hosted page opens in an external browser, with the
                                // authority as the last path segment.
                                final String url = startUrl + yekPayRequest.Authority;
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }else if (yekPayRequest.Code == -1){
                                // Only code -1 adds the gateway's Description to the message, and
                                // only when one is present.
                                if (yekPayRequest.Description == null)
                                    Alert("ERROR","The parameters are incomplete");
                                else
                                    Alert("ERROR","The parameters are incomplete. "+yekPayRequest.Description);
                            }else if (yekPayRequest.Code == -2){
                                Alert("ERROR","Merchant code is incorrect");
                            }else if (yekPayRequest.Code == -3){
                                Alert("ERROR","Merchant code is not active");
                            }else if (yekPayRequest.Code == -4){
                                Alert("ERROR","Currencies is not valid");
                            }else if (yekPayRequest.Code == -5){
                                Alert("ERROR","Maximum/Minimum amount is not valid");
                            }else if (yekPayRequest.Code == -6){
                                Alert("ERROR","Your IP is restricted");
                            }else if (yekPayRequest.Code == -7){
                                Alert("ERROR","Order id must be unique");
                            }else if (yekPayRequest.Code == -100){
                                Alert("ERROR","Unknown error");
                            }
                        }
                    }

                    @Override
                    public void onError(ParentContext parentContext, Exception e, String userMessage, String userMessageCode) {
                        // Network or parse failures hide the wait box and show a generic message.
                        // Nothing is written to preferences, so no verify runs on the next resume.
                        Log.e("Error",e.toString());
                        LoadBox.Hide();
                        Alert("ERROR","Failed");
                    }

                    @Override
                    public void onCache(ParentContext parentContext, Object response) {

                    }

                    @Override
                    public void onResponse(ParentContext parentContext, ResponseString responseContent) {
                        // The wait box is hidden here as well as in onSuccess and onError.
                        LoadBox.Hide();
                    }
                }).build().executeAnSync();

        // Sent right after the payment request is queued, regardless of how that request turns
        // out.
        sendWSMe(0);
    }

    /**
     * Posts the same customer data, without amount or order number but with a fixed submit field,
     * to the app server's setyekpay endpoint. The reply is ignored, and only errors are logged.
     */
    private void sendWSMe(final int t)
    {
        new Requester.RequesterBuilder(YekPayActivity.this)
                .setUrl(UrlUtils.getInstance().mainUrl+"/bulksmssender/restful/services/setyekpay")
                .addHeaderParam("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .addBodyParams("lan", SharedPref.read(MyApplication.getContext(),"lan"))
                .addBodyParams("merchantId", SharedPref.read(YekPayActivity.context,"merchantId"))
                .addBodyParams("fromCurrencyCode", SharedPref.read(YekPayActivity.context,"fromCurrencyCode"))
                .addBodyParams("toCurrencyCode", SharedPref.read(YekPayActivity.context,"toCurrencyCode"))
                .addBodyParams("callback", SharedPref.read(YekPayActivity.context,"callback"))
                .addBodyParams("firstName", SharedPref.read(YekPayActivity.context,"firstName"))
                .addBodyParams("lastName", SharedPref.read(YekPayActivity.context,"lastName") + "-" + DeviceMessageDigest.getInstance().fingerPrint().substring(0, 6))
                .addBodyParams("email", SharedPref.read(YekPayActivity.context,"email"))
                .addBodyParams("mobile", SharedPref.read(YekPayActivity.context,"mobile"))
                .addBodyParams("address", SharedPref.read(YekPayActivity.context,"address"))
                .addBodyParams("postalCode", SharedPref.read(YekPayActivity.context,"postalCode"))
                .addBodyParams("country", SharedPref.read(YekPayActivity.context,"country"))
                .addBodyParams("city", SharedPref.read(YekPayActivity.context,"city"))
                .addBodyParams("submit", "submit")
                .addBodyParams("description", SharedPref.read(YekPayActivity.context,"description") + " " + DeviceMessageDigest.getInstance().fingerPrint().substring(0, 6))
                .addMapClass(YekPayRequest.class) //Class of POJO
                .setRequestMethod(RequestMethod.POST)
                .addHeaderParam("sessionId","ffffffff-c665-0933-ffff-ffffef05ac4a")
                .setResponseContentType(ContentType.JSON)
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ParentContext parentContext, Object response, int statusCode, boolean isIntermediate) {

                    }

                    @Override
                    public void onError(ParentContext parentContext, Exception e, String userMessage, String userMessageCode) {
                        Log.e("Error",e.toString());
                    }

                    @Override
                    public void onCache(ParentContext parentContext, Object response) {

                    }

                    @Override
                    public void onResponse(ParentContext parentContext, ResponseString responseContent) {

                    }
                }).build().executeAnSync();
    }

    private void Alert(String title,String text)
    {
        // The dialog cannot be dismissed by back or by an outside tap; only the close button
        // dismisses it, with animation.
        SweetAlertDialogCustom mDialog = new SweetAlertDialogCustom(YekPayActivity.context);
        mDialog.setTitle(title);
        mDialog.setContentText(text);
        mDialog.setCancelable(false);
        mDialog.setConfirmButton(context.getString(R.string.close), new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        mDialog.show();

    }



    private void verifyWS()
    {
        // Bails out unless a payment is pending, meaning closepay0 was set by a code-100 request
        // and the stored authority is not blank. onResume calls this on every resume, including
        // the first one after onCreate, so these guards keep it from verifying when no payment was
        // started.
        if (!SharedPref.readBool(MyApplication.getContext(),"closepay0"))
        {
            return;
        }
        if (SharedPref.read(MyApplication.getContext(),"authority").trim().length() == 0){
            return;
        }
        LoadBox.ShowLoadStay(context, context.getString(R.string.plz_wait));
        new Requester.RequesterBuilder(YekPayActivity.this)
                .setUrl(verifyUrl)
                .addHeaderParam("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .addBodyParams("lan", SharedPref.read(MyApplication.getContext(),"lan"))
                .addBodyParams("merchantId", SharedPref.read(YekPayActivity.context,"merchantId"))
                .addBodyParams("authority", SharedPref.read(MyApplication.getContext(),"authority"))
                .addMapClass(YekPayVerify.class) //Class of POJO
                .setRequestMethod(RequestMethod.POST)
                .addHeaderParam("sessionId","ffffffff-c665-0933-ffff-ffffef05ac4a")
                .setResponseContentType(ContentType.JSON)
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ParentContext parentContext, Object response, int statusCode, boolean isIntermediate) {
                        // The pending state is cleared as soon as any verify reply arrives,
                        // whatever its code, so the same authority is never verified twice;
                        // sendWSMe(1) resends the customer data to the app server.
                        LoadBox.Hide();
                        sendWSMe(1);
                        SharedPref.writeBool(MyApplication.getContext(),"closepay0",false);
                        SharedPref.write(MyApplication.getContext(),"authority","");
                        YekPayVerify yekPayVerify = (YekPayVerify) response;
                        if (yekPayVerify!=null){
                            // The server is told the verify code for every result, not only for
                            // 100. Exceptions while building that request are printed so that the
                            // closepay handling below still runs.
                            try {
                                sendServerWS(yekPayVerify.Code);
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            // On code 100 the purchase is marked done with closepay. The buy
                            // dialog on SmsActivity is closed if that screen exists, is not
                            // finishing and is showing the dialog, and then this screen finishes.
                            // Other codes leave the screen open with no message.
                            if (yekPayVerify.Code == 100){
                                SharedPref.writeBool(MyApplication.getContext(),"closepay",true);
                                if (SmsActivity.context != null && !SmsActivity.context.isFinishing() && SmsActivity.context.alertDialogBuy!=null && SmsActivity.context.alertDialogBuy.isShowing()){
                                    SmsActivity.context.alertDialogBuy.dismiss();
                                }
                                finish();

                            }

                        }

                    }

                    @Override
                    public void onError(ParentContext parentContext, Exception e, String userMessage, String userMessageCode) {
                        // A failed verify leaves closepay0 and the authority set, so the next
                        // resume retries it.
                        Log.e("Error",e.toString());
                        LoadBox.Hide();
                        Alert("ERROR","Failed");
                    }

                    @Override
                    public void onCache(ParentContext parentContext, Object response) {

                    }

                    @Override
                    public void onResponse(ParentContext parentContext, ResponseString responseContent) {
                        LoadBox.Hide();
                    }
                }).build().executeAnSync();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resuming is where the browser round trip ends, so verification is triggered here.
        verifyWS();
    }

    /**
     * Reports the verify code, the full device fingerprint and the isMonthly flag to the app
     * server. The reply is requested as text and every callback is empty, so the result has no
     * effect on this screen.
     */
    private void sendServerWS(final int code)
    {
        new Requester.RequesterBuilder(YekPayActivity.this)
                .setUrl(severUrl)
                .addHeaderParam("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .addBodyParams("lan", SharedPref.read(MyApplication.getContext(),"lan"))
                .addBodyParams("code",code)
                .addBodyParams("deviceId",DeviceMessageDigest.getInstance().fingerPrint())
                .addBodyParams("isMonthly",isMonthly)
                .addMapClass(YekPayVerify.class) //Class of POJO
                .setRequestMethod(RequestMethod.POST)
                .addHeaderParam("sessionId","ffffffff-c665-0933-ffff-ffffef05ac4a")
                .setResponseContentType(ContentType.TEXT)
                .addRequestHandler(new RequestHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ParentContext parentContext, Object response, int statusCode, boolean isIntermediate) {

                    }

                    @Override
                    public void onError(ParentContext parentContext, Exception e, String userMessage, String userMessageCode) {

                    }

                    @Override
                    public void onCache(ParentContext parentContext, Object response) {

                    }

                    @Override
                    public void onResponse(ParentContext parentContext, ResponseString responseContent) {

                    }
                }).build().executeAnSync();
    }
}
