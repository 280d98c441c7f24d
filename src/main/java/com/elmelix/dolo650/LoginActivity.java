/*
 * Signs a user in by phone number, then registers that sign-in with the app's backend and routes
 * the user to a screen for their role. The user picks a role with three check boxes, enters a
 * 10-character number and, unless manager, an MR code. Firebase phone auth then sends an SMS code,
 * and onCodeSent swaps the form for the OTP panel. Either automatic verification or a typed code
 * signs in to Firebase, after which loginUser posts the user and saves the returned profile, and
 * update_location posts coordinates and an address and picks the next activity. Fields such as
 * mPhoneNumber, mSelectedcountrycode, mUserType, mMrcode, mVerificationId and mResendToken carry
 * the state across these asynchronous callbacks.
 */
package com.elmelix.dolo650;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.elmelix.dolo650.interfaces.CountryPickerListener;
import com.elmelix.dolo650.models.Country;
import com.elmelix.dolo650.models.DataResponse;
import com.elmelix.dolo650.models.ResponseCoupon;
import com.elmelix.dolo650.models.ScannedQR;
import com.elmelix.dolo650.models.SignUpResponse;
import com.elmelix.dolo650.models.User;
import com.elmelix.dolo650.service.ApiService;
import com.elmelix.dolo650.service.UpdateOneSignalTokenService;
import com.elmelix.dolo650.util.CountryPicker;
import com.elmelix.dolo650.util.LocationHandler;
import com.elmelix.dolo650.util.NetworkHelper;
import com.elmelix.dolo650.util.SharedPrefsHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    /**
     * Number without the dial code, expected to be 10 characters; written by the send, edit and
     * resend handlers, then saved to prefs and sent to the backend as the mobile number.
     */
    private String mPhoneNumber;
    private String mSelectedPhoneNumber;
    private static final String TAG = "Login";
    private FirebaseAuth mAuth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private EditText mMobileNumber;
    private EditText mCountryCodeResend;
    private EditText mPhoneNumberResend;
    /**
     * Dial code joined to the number exactly as first sent; the resend handler falls back to it
     * when the resend fields fail their length checks.
     */
    private String mPhoneNumberwithCode;
    private Button mSendOtp;
    private CheckBox mPharmacyBox;
    private CheckBox mMedicalRepBox;
    private CheckBox mManagerBox;
    private EditText etCountryCode;
    private boolean mVerificationInProgress = false;
    /**
     * Set in onCodeSent and read when the typed OTP is turned into a credential; null until the
     * first code has been sent.
     */
    private String mVerificationId;
    /**
     * Token from onCodeSent, passed to each resend so Firebase treats it as a resend of the same
     * number.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private EditText mEntereOtp;
    private Button mVerifyBtn;
    private Button mResendBtn;
    private static boolean activityVisible=true;
    private CountryPicker mCountryPicker;
    private ProgressBar mProgressBar;
    private ImageView editPhonenumber;
    /**
     * Dial code as text; taken from the country field when sending, from the resend field when
     * resending, and saved to prefs after Firebase sign-in.
     */
    private String mSelectedcountrycode;
    private boolean isCodeSent=false;
    private EditText mMRcode;
    /**
     * MR code read by validatePhoneNumber; sent to the backend for every role except manager and
     * saved to prefs.
     */
    private String mMrcode;
    /**
     * One of "pharmacy", "mr" or "manager", set by the role check boxes; it decides both the
     * backend user type and, for returning users, which dashboard opens.
     */
    private String mUserType = "pharmacy";
    private ImageView mloginImage;
    private TextView mTitle;
    private View vOtpView;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Armed by the first back press and cleared 2000 ms later by a posted Runnable; see
     * onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;

    private String mUserTypeMedicalRep;
    /**
     * Built at field initialisation with this activity; setUpGClient is called here and again
     * after sign-in, and update_location reads the static LocationHandler.mylocation.
     */
    LocationHandler locationHandler = new LocationHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // intialiseUi must run first: it binds etCountryCode and creates mCountryPicker, which
        // setCountryPickerListener and getCountryDialCode then use.
        intialiseUi();
        // Builds mCallbacks, which every verifyPhoneNumber call in this class passes to Firebase.
        fireBaseControls();
        setCountryPickerListener();
        getCountryDialCode();
        // Both this READ_SMS request and the one in checkAndRequestPermissions use request code 1.
        getRuntimePermission();
        locationHandler.setUpGClient();
        checkAndRequestPermissions();
    }

    private void getRuntimePermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.READ_SMS},
                1);

    }

    private void sendToNextActivity() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stored session values are read here but not acted upon
        String usertype=SharedPrefsHelper.getInstance().get("user_type","");
        SharedPrefsHelper.getInstance().get("loggedin",false);
    }

    /**
     * The country field takes no typing, so a click opens the picker; a selection writes the dial
     * code both to the field and to mSelectedcountrycode.
     */
    private void setCountryPickerListener() {
        etCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCountryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
            }
        });
        // Set Country Picker Listener
        mCountryPicker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode,
                                        int flagDrawableResID) {
                etCountryCode.setText(dialCode);
                mSelectedcountrycode = dialCode;
                mCountryPicker.dismiss();
            }
        });
        getUserCountryInfo();
    }
    /**
     * Sets mSelectedcountrycode from the SIM only. Sending a code takes it from the field again, so
     * the locale's code shown without a SIM is used too.
     */
    private void getUserCountryInfo() {
        // Here we are retrieving the country by using the SIM
        Country country = Country.getCountryFromSIM(getApplicationContext());
        if (country != null) {

            mSelectedcountrycode=country.getDialCode();
        }

    }
    /**
     * One callback object serves both the first send and every resend, so their outcomes are
     * handled the same way.
     */
    private void fireBaseControls() {
        mAuth = FirebaseAuth.getInstance();

        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                mVerificationInProgress = false;
                // The spinner is hidden here and shown again straight away by signInWithProgress;
                // it then stays up until the Firebase sign-in and the backend calls finish.
                mProgressBar.setVisibility(View.GONE);
                // Attempt sign in with the phone credential
                signInWithProgress(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                mProgressBar.setVisibility(View.GONE);
                mVerificationInProgress = false;

                // Other FirebaseException types show no message; the spinner is hidden and the
                // form left as it is in every case.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    Snackbar.make(findViewById(android.R.id.content), "Invalid Phone number", Snackbar.LENGTH_SHORT).show();

                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    Snackbar.make(findViewById(android.R.id.content), "Quota exceeded.We have blocked all requests from this device due to unusual activity. Try again later.", Snackbar.LENGTH_SHORT).show();

                } else if (e instanceof FirebaseNetworkException) {
                    Snackbar.make(findViewById(android.R.id.content), "Network failure,Please Try again", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                // Save verification ID and resending token so we can use them later
                mProgressBar.setVisibility(View.GONE);
                // Each onCodeSent, including those after a resend, replaces the stored ID and
                // token, so verification always uses the latest ID.
                mVerificationId = verificationId;
                mResendToken = token;
                // GONE hides the entry form and shows the OTP panel with the number prefilled.
                visibleOtpScreen(View.GONE);
            }
        };
    }

    /**
     * Called only from automatic verification; the catch covers exceptions thrown before the
     * sign-in task starts, while task failures are handled in the completion listener.
     */
    private void signInWithProgress(PhoneAuthCredential credential) {
        try {
            mProgressBar.setVisibility(View.VISIBLE);
            signInWithPhoneAuthCredential(credential);
        }catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "signInWithProgress: "+e.getMessage() );
        }


    }

    /**
     * Applies one visibility to every form widget. GONE also prefills the resend fields from
     * mSelectedcountrycode and mPhoneNumber and shows the OTP panel; any other value hides that
     * panel. The only caller here is onCodeSent, which passes GONE.
     */
    private void visibleOtpScreen(int visibility) {
        etCountryCode.setVisibility(visibility);
        mSendOtp.setVisibility(visibility);
        mManagerBox.setVisibility(visibility);
        mPharmacyBox.setVisibility(visibility);
        mMedicalRepBox.setVisibility(visibility);
        mMobileNumber.setVisibility(visibility);
        mTitle.setVisibility(visibility);
        mMRcode.setVisibility(visibility);
        mloginImage.setVisibility(visibility);


        // The resend fields are filled before the panel appears, so the user sees the number the
        // code went to.
        if (visibility == View.GONE) {
            mCountryCodeResend.setText(mSelectedcountrycode);
            mPhoneNumberResend.setText(mPhoneNumber);
            vOtpView.setVisibility(View.VISIBLE);
        } else {
            vOtpView.setVisibility(View.GONE);
        }
    }

    private void intialiseUi() {
        mTitle=findViewById(R.id.textView4);
        mSendOtp = findViewById(R.id.btn_login);
        mPharmacyBox = findViewById(R.id.check_pharmacy);
        mMedicalRepBox = findViewById(R.id.check_med_rep);
        mManagerBox = findViewById(R.id.check_manager);
        mMobileNumber = findViewById(R.id.mbl_num);
        etCountryCode = findViewById(R.id.tv_country_code);
        vOtpView  = findViewById(R.id.otplayout);
        mEntereOtp = findViewById(R.id.otpView);
        mVerifyBtn = findViewById(R.id.otpContinue_login);
        mResendBtn = findViewById(R.id.sign_in_otpResend);
        mCountryCodeResend = findViewById(R.id.etcountrycode);
        mPhoneNumberResend = findViewById(R.id.etphonenumber);
        editPhonenumber = findViewById(R.id.editphonenumber);
        mProgressBar = findViewById(R.id.progressotp);
        mMRcode = findViewById(R.id.mrcode);
        mloginImage = findViewById(R.id.imageViewLogin);

        // The user type check boxes act as a radio group; a checked box cannot be unchecked
        mMedicalRepBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMedicalRepBox.isChecked()) {
                    mManagerBox.setChecked(false);
                    mPharmacyBox.setChecked(false);
                    mMedicalRepBox.setChecked(true);
                    // The MR code field is shown for all three roles, although only non-managers
                    // need it to pass validation.
                    mMRcode.setVisibility(View.VISIBLE);
                    mUserType = "mr";
                    mMRcode.setVisibility(View.VISIBLE);
                } else {
                    mMedicalRepBox.setChecked(true);
                }
            }
        });
        mPharmacyBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPharmacyBox.isChecked()) {
                    mMedicalRepBox.setChecked(false);
                    mManagerBox.setChecked(false);
                    mMRcode.setVisibility(View.VISIBLE);
                    mPharmacyBox.setChecked(true);
                    mUserType = "pharmacy";
                    mMRcode.setVisibility(View.VISIBLE);
                } else {
                    mPharmacyBox.setChecked(true);
                }
            }
        });
        mManagerBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mManagerBox.isChecked()) {
                    mMedicalRepBox.setChecked(false);
                    mPharmacyBox.setChecked(false);
                    mMRcode.setVisibility(View.VISIBLE);
                    mManagerBox.setChecked(true);
                    mUserType = "manager";
                    mMRcode.setVisibility(View.VISIBLE);
                } else {
                    mManagerBox.setChecked(true);
                }
            }
        });
        // A null key listener stops typing in the field while it still receives clicks, so only
        // the picker or getCountryDialCode change its text.
        etCountryCode.setKeyListener(null);
        mCountryPicker = CountryPicker.newInstance("Select Country");
        // Copies the resend fields into the state only when the code has exactly 3 characters
        // (such as "+44") and the number exactly 10. The number field is cleared after it is read,
        // so the user can type a new one.
        editPhonenumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String countrycode = mCountryCodeResend.getText().toString().trim();
                String phonenumber = mPhoneNumberResend.getText().toString().trim();
                mPhoneNumberResend.setText("");

                if(countrycode.length()==3){
                    mSelectedcountrycode=countrycode;
                }
                if(phonenumber.length()==10){
                    mPhoneNumber=phonenumber;
                }

            }
        });
        mResendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String countrycode = mCountryCodeResend.getText().toString().trim();
                String phonenumber = mPhoneNumberResend.getText().toString().trim();
                // This value is replaced by the resend field's code a few lines below, so the
                // resend field's code is what ends up stored.
                mSelectedcountrycode =etCountryCode.getText().toString().trim();
                mEntereOtp.setText("");
                isCodeSent=false;
                mProgressBar.setVisibility(View.VISIBLE);
                mCountryCodeResend.setText(countrycode);
                mPhoneNumberResend.setText(phonenumber);
                // The combined number is stored, but the string actually sent is chosen by the
                // length checks below.
                mSelectedPhoneNumber = countrycode + phonenumber;
                mSelectedcountrycode = countrycode;
                mPhoneNumber = phonenumber;
                hideKeyboard();
                // A code that is not exactly 3 characters, or a number that is not exactly 10,
                // falls back to the number held in mPhoneNumberwithCode, the one the code was
                // first sent to. For example, a 3-character code plus a 10-character number is
                // sent as one 13-character string.
                if (TextUtils.isEmpty(countrycode)||countrycode.length()!=3 ) {
                    resendVerificationCode(mPhoneNumberwithCode, mResendToken);
                }else if(TextUtils.isEmpty(phonenumber)||phonenumber.length()!=10){

                    resendVerificationCode(mPhoneNumberwithCode, mResendToken);
                }else{
                    resendVerificationCode(countrycode + phonenumber, mResendToken);
                }
            }


        });
        // Verification needs a non-empty OTP and a connection; the credential pairs the typed code
        // with mVerificationId from the last onCodeSent.
        mVerifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = mEntereOtp.getText().toString().trim();
                hideKeyboard();

                // The spinner is not shown yet, so this early return leaves nothing to hide.
                if (TextUtils.isEmpty(otp)) {
                    Snackbar.make(findViewById(android.R.id.content), "Otp cannot be empty.", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                mProgressBar.setVisibility(View.VISIBLE);
                if (NetworkHelper.isOnline(LoginActivity.this)) {
                    verifyPhoneNumberWithCode(mVerificationId,otp);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this, "Please check your internet connection or try again after some time ", Toast.LENGTH_SHORT).show();

                }

            }
        });
        mSendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read here and again inside validatePhoneNumber; both reads trim
                // the same field.
                mPhoneNumber = mMobileNumber.getText().toString().trim();
                hideKeyboard();

                if (!validatePhoneNumber()) {
                    return;
                }
                mProgressBar.setVisibility(View.VISIBLE);
                // The code shown in the field, from the SIM, the locale or the picker, is the one
                // used. The dial code and the number are joined with no separator. The same string
                // is passed to Firebase as the full number, and a resend falls back to it.
                mSelectedcountrycode = etCountryCode.getText().toString().trim();
                mSelectedPhoneNumber = mSelectedcountrycode + mPhoneNumber;
                mPhoneNumberwithCode = mSelectedPhoneNumber;
                // The offline check happens after the number and dial code are stored, so a later
                // resend can still use mPhoneNumberwithCode.
                if (NetworkHelper.isOnline(LoginActivity.this)) {

                    startPhoneNumberVerification(mSelectedcountrycode + mPhoneNumber);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(LoginActivity.this, "Please check your internet connection or try again after some time ", Toast.LENGTH_SHORT).show();

                }


            }
        });


        // The picker gets its own list holding every Country entry, in the order getAllCountries
        // returns them.
        ArrayList<Country> countries = new ArrayList<>();

        for (Country c : Country.getAllCountries()
                ) {
            countries.add(c);

        }

        mCountryPicker.setCountriesList(countries);
    }

    /**
     * Returns true only when the manager box is checked or an MR code was typed, and the trimmed
     * number is exactly 10 characters long. It also stores mMrcode and mPhoneNumber as side
     * effects. For example, pharmacy with an empty code fails with the "Emp code" message, while
     * manager with an empty code and a 10-character number passes. Only the length of the number
     * is checked here.
     */
    private boolean validatePhoneNumber() {

        mMrcode = mMRcode.getText().toString().trim();

        if(mManagerBox.isChecked() || !TextUtils.isEmpty(mMrcode)) {

            mPhoneNumber = mMobileNumber.getText().toString().trim();

            if (TextUtils.isEmpty(mPhoneNumber)) {
                Snackbar.make(findViewById(android.R.id.content), "phone number cannot be empty.", Snackbar.LENGTH_SHORT).show();
                return false;
            } else if (mPhoneNumber.length() != 10) {
                Snackbar.make(findViewById(android.R.id.content), "Enter the Valid phonenumber", Snackbar.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }

        }else{
            Snackbar.make(findViewById(android.R.id.content), "Emp code cannot be empty.", Snackbar.LENGTH_SHORT).show();

          return false;
        }

    }

    /**
     * Finds the country ISO code, looks up its dial code in a string-array resource, and writes it
     * into the country field with a "+" prefix.
     */
    private void getCountryDialCode() {

        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String dialCode = null;
        String contryId;
        // With no SIM the device locale's country is used, so the field is still filled on devices
        // without a SIM.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            contryId = Locale.getDefault().getCountry().toUpperCase();
            Log.d(TAG, "getCountryDialCode: " + contryId);
        }else{
            // SimCountryIso is the ISO 3166-1 alpha-2 country code equivalent for the SIM provider's country code
            contryId = tm.getSimCountryIso().toUpperCase();
            Log.d(TAG, "contryId: " + contryId);
            Log.d(TAG, "getCountryDialCode: " + dialCode);
        }

        Log.d(TAG, "getCountryDialCode: " + Country.getAllCountries());

        // Each entry is "dialCode,ISO"
        String[] arrContryCode = getResources().getStringArray(R.array.DialingCountryCode);
        // Linear scan in which the first entry whose ISO part matches wins. With an entry "44,GB"
        // and contryId "GB", dialCode becomes "44" and the field shows "+44".
        for (int i = 0; i < arrContryCode.length; i++) {
            String[] arrDial = arrContryCode[i].split(",");
            Log.d(TAG, "getCountryDialCode: " + arrDial[1]);
            if (arrDial[1].trim().equals(contryId.trim())) {
                dialCode = arrDial[0];
                break;
            }
        }
        Country country = Country.getCountryByISO(contryId);
        // The code is shown with a "+" prefix only when Country knows the ISO. This sets only the
        // text field; sending a code reads mSelectedcountrycode from it.
        if (country != null) {
            etCountryCode.setText("+" + dialCode);
        }
    }

    /**
     * Uses the mobile number field's window token, which belongs to the whole window, so the
     * keyboard closes whichever field had focus.
     */
    private void hideKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(mMobileNumber.getWindowToken(), 0);
    }


    /**
     * Starts the send: Firebase gets 60 seconds to auto-retrieve the SMS, and the result arrives
     * through mCallbacks (onCodeSent, onVerificationCompleted or onVerificationFailed).
     */
    private void startPhoneNumberVerification(String phoneNumber) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,       // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks
        mVerificationInProgress = true;
    }

    /**
     * Same as the first send but with the resend token. Only exceptions thrown at once are caught
     * here; later failures go to onVerificationFailed.
     */
    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {

        try {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    phoneNumber,        // Phone number to verify
                    60,                 // Timeout duration
                    TimeUnit.SECONDS,   // Unit of timeout
                    this,               // Activity (for callback binding)
                    mCallbacks,         // OnVerificationStateChangedCallbacks
                    token);             // ForceResendingToken from callbacks
        }catch (Exception e){
            e.printStackTrace();
            mProgressBar.setVisibility(View.GONE);
            Snackbar.make(findViewById(android.R.id.content), "Please Try Again Later", Snackbar.LENGTH_SHORT).show();
        }

    }


    /**
     * Builds a credential from the verification ID and the typed code and signs in through the
     * same path as automatic verification.
     */
    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * The listener is bound to this activity. On success the number, dial code and MR code are
     * saved and the backend login starts, with the spinner left visible. On failure the spinner is
     * hidden and the exception message is shown.
     */
    private void signInWithPhoneAuthCredential(final PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, register the user with the backend
                            task.getResult().getUser();


                            // Location setup is requested again before the backend calls, because
                            // update_location reads LocationHandler.mylocation once login returns.
                            locationHandler.setUpGClient();
                            SharedPrefsHelper.getInstance().save("phonenumber",mPhoneNumber);
                            SharedPrefsHelper.getInstance().save("countrycode",mSelectedcountrycode);
                            SharedPrefsHelper.getInstance().save("mrcode",mMrcode);
                            loginUser(mPhoneNumber, mUserType, mMrcode);
                        } else {
                            // Sign in failed, display a message and update the UI
                            mProgressBar.setVisibility(View.GONE);
                            // FirebaseAuthInvalidCredentialsException and FirebaseNetworkException
                            // both extend FirebaseException, so the last branch shows the message
                            // for any other Firebase error; exceptions of other types show
                            // nothing.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                                Snackbar.make(findViewById(android.R.id.content), task.getException().getMessage(), Snackbar.LENGTH_LONG).show();

                            } else if (task.getException() instanceof FirebaseNetworkException) {
                                Snackbar.make(findViewById(android.R.id.content), task.getException().getMessage(), Snackbar.LENGTH_LONG).show();

                            } else if (task.getException() instanceof FirebaseException) {
                                Snackbar.make(findViewById(android.R.id.content), task.getException().getMessage(), Snackbar.LENGTH_LONG).show();
                            }

                        }
                    }
                });
    }

    /**
     * Posts a User with an empty name and password, the number without its dial code, and the
     * role. The MR code is attached for every role but manager. A successful, non-null reply saves
     * the profile to prefs and chains into update_location. 401 shows the login-again dialog, 500
     * shows a toast, and other error codes only hide the spinner.
     */
    private void loginUser(String phoneNumber, String mUserType, String mMrcode) {
        ApiService apiService = DoloApp.getRetrofit().create(ApiService.class);

        User user = new User();
        user.setName("");
        user.setMobileNumber(phoneNumber);
        user.setPassword("");
        user.setUserType(mUserType);
        if(!mUserType.equals("manager")){
            user.setMrCode(mMrcode);
        }
        apiService.getSignUpRespone(user)
                .enqueue(new Callback<SignUpResponse>() {
                    @Override
                    public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {

                        if (response.isSuccessful()) {
                            SignUpResponse signUpResponse = response.body();

                            if (signUpResponse != null) {
                                DataResponse userData = signUpResponse.getUser();
                                String token = userData.getToken();
                                // The token is saved with its prefix already attached;
                                // update_location reads it back and sends it unchanged.
                                SharedPrefsHelper.getInstance().save("token", "Bearer" + token);
                                SharedPrefsHelper.getInstance().save("id",userData.getUser().getId());
                                SharedPrefsHelper.getInstance().save("empcode",userData.getUser().getEmpcode());
                                SharedPrefsHelper.getInstance().save("mrcode",userData.getUser().getMrCode());
                                SharedPrefsHelper.getInstance().save("mrcode",userData.getUser().getMrCode());
                                SharedPrefsHelper.getInstance().save("rewardpoints",userData.getUser().getRewardpoints());
                                SharedPrefsHelper.getInstance().save("name",userData.getUser().getName());
                                SharedPrefsHelper.getInstance().save("email",userData.getUser().getEmail());


                                SharedPrefsHelper.getInstance().save("address",userData.getUser().getAddress());
                                SharedPrefsHelper.getInstance().save("state", userData.getUser().getState());
                                SharedPrefsHelper.getInstance().save("city", userData.getUser().getCity());
                                SharedPrefsHelper.getInstance().save("pincode", userData.getUser().getZipcode());
                                SharedPrefsHelper.getInstance().save("profilephoto", userData.getUser().getProfilephoto());
                                SharedPrefsHelper.getInstance().save("licensephoto",userData.getUser().getLicensephoto());
                                SharedPrefsHelper.getInstance().save("shopphoto",userData.getUser().getShopphoto());
                                // An address is looked up only when a location fix already exists;
                                // otherwise location setup is requested again and the address
                                // stays null.
                                String address = null;
                                if (LocationHandler.mylocation != null) {
                                    address = getCompleteAddressString(LocationHandler.mylocation.getLatitude(), LocationHandler.mylocation.getLongitude());
                                }else {
                                    locationHandler.setUpGClient();
                                }
                                // A null or empty address is sent as a single space, so
                                // update_location always receives a non-empty string.
                                if(TextUtils.isEmpty(address)){
                                    update_location(userData," ");
                                }else{
                                    update_location(userData,address);
                                }



                            }
                        } else {
                            mProgressBar.setVisibility(View.GONE);
                            if(response.code()==HttpURLConnection.HTTP_UNAUTHORIZED){
                                showDialogForLoginAgain("MR code does not exist please contact admin");
                            }else if(response.code()==HttpURLConnection.HTTP_INTERNAL_ERROR){
                                Toast.makeText(LoginActivity.this, "Please Try Again Later", Toast.LENGTH_SHORT).show();

                            }

                        }

                    }

                    @Override
                    public void onFailure(Call<SignUpResponse> call, Throwable t) {

                        // A transport failure means no HTTP reply at all, so the same network
                        // message is shown whatever the cause.
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this, "Please check your network", Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Asks the Geocoder for one result and joins its address lines from 0 to
     * getMaxAddressLineIndex, each followed by a comma. Lines "A" and "B" give "A,B,". An index of
     * -1 gives "", and any exception also leaves "".
     */
    private String getCompleteAddressString(double LATITUDE, double LONGITUDE) {
        String strAdd = "";
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
                if (addresses != null) {
                    Address returnedAddress = addresses.get(0);
                    StringBuilder strReturnedAddress = new StringBuilder("");
                    for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                        strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(",");
                    }
                    strAdd = strReturnedAddress.toString();

                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }

    /**
     * Sends the current coordinates and address with the saved token. Status 1 marks the user
     * logged in, starts UpdateOneSignalTokenService and opens the next screen. Any other status
     * shows the backend's message. The spinner is hidden for every reply and every failure.
     */
    private void update_location(final DataResponse userdata, String address) {
        String token = SharedPrefsHelper.getInstance().get("token", "");
        ApiService apiService = DoloApp.getRetrofit().create(ApiService.class);
        ScannedQR scannedQR = new ScannedQR();
        if (LocationHandler.mylocation != null) {

            // Coordinates are sent as strings; with no fix both are "0".
            scannedQR.setLat(String.valueOf(LocationHandler.mylocation.getLatitude()));
            scannedQR.setLon(String.valueOf(LocationHandler.mylocation.getLongitude()));
        } else {

            scannedQR.setLat(String.valueOf(0));
            scannedQR.setLon(String.valueOf(0));
        }
        scannedQR.setAddress(address);
        apiService.update_location(token, scannedQR)
                .enqueue(new Callback<ResponseCoupon>() {
                    @Override
                    public void onResponse(Call<ResponseCoupon> call, Response<ResponseCoupon> response) {

                       mProgressBar.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            ResponseCoupon data = response.body();
                            if (data.getStatus() == 1) {

                                // loggedin is set before routing; the branch for a new user who is
                                // not a pharmacy resets it to false.
                                SharedPrefsHelper.getInstance().save("loggedin", true);
                                Intent serviceIntent = new Intent(LoginActivity.this, UpdateOneSignalTokenService.class);
                                startService(serviceIntent);

                                // new_user 0 routes by mUserType, the role picked on this screen;
                                // new_user 1 routes by the role the backend returns. Any other
                                // value opens no screen and leaves loggedin true.
                                if (userdata.getNew_user() == 0) {
                                    // A pharmacy whose name, address or zipcode is null or empty
                                    // goes to the profile screen instead, and "registered" is not
                                    // set.
                                    if (mUserType.equals("pharmacy")) {
                                        // A pharmacy with a complete profile goes to the dashboard
                                        if(userdata.getUser().getName()!=null && !userdata.getUser().getName().isEmpty() && userdata.getUser().getAddress ()!=null
                                                && !userdata.getUser().getAddress ().isEmpty() && userdata.getUser().getZipcode()!= null && ! userdata.getUser().getZipcode().isEmpty()){
                                            SharedPrefsHelper.getInstance().save("registered", true);
                                            SharedPrefsHelper.getInstance().save("user_type", "pharmacy");
                                            sendToPharmacyDashActivity();
                                        }else {
                                            SharedPrefsHelper.getInstance().save("user_type", "pharmacy");
                                            sendToProfileActivity();
                                        }

                                    } else if (mUserType.equals("mr")) {
                                        // The "mr" role is saved as "medicalrep", a different
                                        // string from the one sent to the backend.
                                        SharedPrefsHelper.getInstance().save("user_type", "medicalrep");
                                        sendToMedicalDashBoardActivity();

                                    } else if (mUserType.equals("manager")) {
                                        SharedPrefsHelper.getInstance().save("user_type", "manager");
                                        sendToManagerBoardActivity();

                                    }


                                } else if (userdata.getNew_user() == 1) {

                                    // Only a new pharmacy may continue to set up a profile. Any
                                    // other new user type gets the login-again dialog and is not
                                    // left logged in.
                                    if(userdata.getUser().getUsertype().contentEquals("pharmacy")) {
                                        SharedPrefsHelper.getInstance().save("user_type", "pharmacy");
                                        SharedPrefsHelper.getInstance().save("isFirstTimeUser", true);
                                        sendToProfileActivity();
                                    }else{
                                        SharedPrefsHelper.getInstance().save("loggedin", false);
                                        showDialogForLoginAgain("Your Number doesnot exist in our database.Please contact your admin or Tap Login Again to try entering proper mobile number and your employee code(MR code)");
                                    }

                                }

                            } else {
                                Toast.makeText(LoginActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            // Only 403 and 500 show a message; any other error code just hides the
                            // spinner.
                            if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                                Toast.makeText(LoginActivity.this, "Please Try Again Later ", Toast.LENGTH_SHORT).show();

                            } else if(response.code()==HttpURLConnection.HTTP_INTERNAL_ERROR){
                                Toast.makeText(LoginActivity.this, "Please Try Again Later", Toast.LENGTH_SHORT).show();
                            }

                        }


                    }

                    @Override
                    public void onFailure(Call<ResponseCoupon> call, Throwable t) {

                       mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();


                    }
                });
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. "Login Again" finishes this
     * activity and starts it again with the same intent, which resets all field state. "Cancel"
     * only closes the dialog and leaves the screen as it is.
     */
    private void showDialogForLoginAgain(String msg) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setCancelable(false);
            builder.setMessage(msg);
            builder.setPositiveButton("Login Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                    startActivity(getIntent());

                }
            });

            builder.setNegativeButton("Cancel", null);

            builder.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each send-to method calls finish after starting its target, so back from the next screen
     * does not return to login.
     */
    private void sendToManagerBoardActivity() {
        Intent intent = new Intent(LoginActivity.this, ManagerDashBoardActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the dashboard for the "mr" role and closes this screen.
     */
    private void sendToMedicalDashBoardActivity() {

        Intent intent = new Intent(LoginActivity.this, MedicalRepDashBoardActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Used both for new pharmacies and for returning pharmacies with an incomplete profile.
     */
    private void sendToProfileActivity() {

        Intent intent = new Intent(LoginActivity.this, ProfileFirstTimeActivity.class);
        startActivity(intent);

        finish();
    }

    /**
     * Reached only for a returning pharmacy whose name, address and zipcode are all non-empty.
     */
    private void sendToPharmacyDashActivity() {

        Intent intent = new Intent(LoginActivity.this, PharmacyDashBoardActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The first press shows a toast and arms the flag; a second press within 2000 ms runs the
     * default back action. Presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms
     * show the toast twice.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
    /**
     * Collects whichever of camera, fine location and coarse location are not granted and requests
     * them all in one call. Returns false when a request was made, and true when all were already
     * granted or an exception was caught.
     */
    private  boolean checkAndRequestPermissions() {
        try {
            int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int loc2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int loc1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

            List<String> listPermissionsNeeded = new ArrayList<>();
            if (camera != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
            if (loc1 != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (loc2 != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                return false;
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

}
