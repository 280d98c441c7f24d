/*
 * Collects a first-time user's profile details, checks them, stores them in shared preferences and
 * uploads them as multipart form parts. The state spinner is filled from a bundled JSON asset, and
 * the city spinner is refilled each time a state is picked. A profile picture comes from the
 * gallery or the camera: a permission request is made first, then an activity result arrives, and
 * the image may be downscaled before it is written to a file. The update button reads the fields,
 * saves them to preferences, validates them and, when online, calls callUpdateProfile. That method
 * reads the values back from preferences, so the saves must come first.
 */
package com.elmelix.dolo650;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelix.dolo650.adapter.StateAdapter;
import com.elmelix.dolo650.models.SignUpResponse;
import com.elmelix.dolo650.models.State;
import com.elmelix.dolo650.service.ApiService;
import com.elmelix.dolo650.util.NetworkHelper;
import com.elmelix.dolo650.util.SharedPrefsHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFirstTimeActivity extends AppCompatActivity {
    /**
     * Input widgets; the String fields on the next line receive their trimmed text only when the
     * update button is pressed.
     */
    private EditText mName,mMobile,mEmailId,mAddress,mPincode;
    private String mNametxt,mMobiletxt,mEmailIdtxt,mAddresstxt,mPincodetxt,mState,mCity;
    private ImageView mProfilePic;
    private Button mUpdate;
    private Spinner stateSpinner,citiesSpinner;
    /**
     * Set by onActivityResult after a picture is written to disk. It stays null until then, which
     * the update handler records as profile_isselected=false.
     */
    private File mProfileFile;
    private TextView tName,tEmail,tAddress,tCity,tState,tPincode;
    private static final String KEY_CITIES = "cities";
    private static final String KEY_STATE = "state";
    /**
     * Size in kilobytes of the most recent picked or captured bitmap, used to decide whether to
     * downscale it.
     */
    private int bitmapSize;
    private ProgressBar mUpdateProgress;
    private static final String MULTIPART_DT ="multipart/form-data";
    /**
     * Reads every profile value back from shared preferences rather than from the widgets, so it
     * depends on the click handler having saved them first. A missing key becomes an empty string
     * and is still sent as an empty part.
     */
    private void callUpdateProfile() {
        String token = SharedPrefsHelper.getInstance().get("token","");
        String onesignalToken = SharedPrefsHelper.getInstance().get("one_signal_token","");
        String state = SharedPrefsHelper.getInstance().get("state","");
        String city = SharedPrefsHelper.getInstance().get("city","");



        String name= SharedPrefsHelper.getInstance().get("name","");
        String address= SharedPrefsHelper.getInstance().get("address","");
        String pincode= SharedPrefsHelper.getInstance().get("pincode","");
        String email= SharedPrefsHelper.getInstance().get("email","");



        // wrap each profile field as a multipart form part
        RequestBody requestBody_Name = RequestBody.create(MediaType.parse(MULTIPART_DT), name);
        RequestBody requestBody_Address = RequestBody.create(MediaType.parse(MULTIPART_DT), address);
        RequestBody requestBody_State = RequestBody.create(MediaType.parse(MULTIPART_DT), state);
        RequestBody requestBody_City = RequestBody.create(MediaType.parse(MULTIPART_DT), city);
        RequestBody requestBody_Pincode = RequestBody.create(MediaType.parse(MULTIPART_DT), pincode);
        RequestBody requestBody_Email = RequestBody.create(MediaType.parse(MULTIPART_DT),email);
        RequestBody requestBody_onesignalToken = RequestBody.create(MediaType.parse(MULTIPART_DT),onesignalToken);

        // The auth token goes first, followed by the form parts in the order UpdateByData declares
        // them, which differs from the order they were built above.
        ApiService apiService = DoloApp.getRetrofit().create(ApiService.class);
        Call<SignUpResponse> call = apiService.UpdateByData(token,requestBody_Name,requestBody_Address,requestBody_Pincode,requestBody_Email,
                requestBody_onesignalToken,requestBody_State,requestBody_City);
        // The request runs asynchronously. Retrofit on Android delivers these callbacks on the
        // main thread, which is why they can touch views and show toasts directly.
        call.enqueue(new Callback<SignUpResponse>() {
            @Override
            public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                // Hidden first so that every outcome clears the progress bar that the click
                // handler showed before the call.
                mUpdateProgress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    SignUpResponse data = response.body();
                    // Only an HTTP success whose body has status 1 counts as registered. For
                    // example, HTTP 200 with status 0 falls to the else branch and shows "Please
                    // Contact your admin 200".
                    if (data != null && data.getStatus() == 1) {
                        Toast.makeText(ProfileFirstTimeActivity.this, "" + data.getMessage(), Toast.LENGTH_LONG).show();
                        data.getUser().getUser();
                        // Set to true just before navigating; every failure path in both callbacks
                        // sets it to false instead.
                        SharedPrefsHelper.getInstance().save("registered", true);
                        sendToNextactivity();
                    } else {
                        Toast.makeText(ProfileFirstTimeActivity.this, "Please Contact your admin " + response.code(), Toast.LENGTH_LONG).show();
                        SharedPrefsHelper.getInstance().save("registered", false);
                    }
                }
                else {
                    Toast.makeText(ProfileFirstTimeActivity.this, "Please Contact your admin " + response.code(), Toast.LENGTH_LONG).show();
                    SharedPrefsHelper.getInstance().save("registered", false);
                }

            }

            @Override
            public void onFailure(Call<SignUpResponse> call, Throwable t) {
                mUpdateProgress.setVisibility(View.GONE);
                SharedPrefsHelper.getInstance().save("registered", false);
                Toast.makeText(ProfileFirstTimeActivity.this, "Please Contact your admin " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This activity is not finished, so pressing back from DocumentActivity returns here.
     */
    private void sendToNextactivity() {
        Intent intent = new Intent(this,DocumentActivity.class);
        startActivity(intent);
    }

    private String TAG = "ProfileFAct";
    /**
     * Request codes for startActivityForResult. They differ from the permission request codes 0
     * and 1 used by the permission helpers, so the two callbacks never confuse each other.
     */
    private int GALLERY=3,CAMERA=4;
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_first_time);
        mName = findViewById(R.id.txt_name);
        mMobile = findViewById(R.id.txt_mbl);
        mEmailId = findViewById(R.id.txt_email);
        mAddress = findViewById(R.id.txt_address);
        mPincode = findViewById(R.id.txt_pincode);
        mProfilePic = findViewById(R.id.profile_image);
        mUpdate = findViewById(R.id.btnupdate);
        stateSpinner = findViewById(R.id.st_spinner);
        citiesSpinner = findViewById(R.id.ct_spinner);
        tName = findViewById(R.id.tv_name);
        tEmail = findViewById(R.id.tv_Email);
        tAddress = findViewById(R.id.tv_address);
        tCity = findViewById(R.id.tv_city);
        tState = findViewById(R.id.tv_state);
        tPincode = findViewById(R.id.tv_pincode);
        mUpdateProgress = findViewById(R.id.updateProgress);

        String black = "#000000";
        String grey="#A9A9A9";
        String red="#FF0000";
        String name = getColoredSpanned("Name",black);
        String email = getColoredSpanned("Email",black);
        String emailO = getColoredSpanned("(Optional)",grey);
        String address = getColoredSpanned("Address",black);
        String state = getColoredSpanned("State",black);
        String city = getColoredSpanned("City",black);
        String pincode = getColoredSpanned("Pincode",black);
        String mendatory=getColoredSpanned("*",red);

        // Html.fromHtml turns the font tags into colour spans. Required labels get a red asterisk
        // and the email label gets a grey "(Optional)".
        tName.setText(Html.fromHtml(name +" "+mendatory));
        tEmail.setText(Html.fromHtml(email+" "+emailO));
        tAddress.setText(Html.fromHtml(address+" "+mendatory));
        tCity.setText(Html.fromHtml(city+" "+mendatory));
        tState.setText(Html.fromHtml(state+" "+mendatory));
        tPincode.setText(Html.fromHtml(pincode+" "+mendatory));
        
        // The stored phone number is shown but the field is disabled, so the user cannot change it
        // here.
        String number = SharedPrefsHelper.getInstance().get("phonenumber","");

        mMobile.setText(number);
        mMobile.setEnabled(false);
        // Must run before the user presses update, because the click handler reads the selected
        // items of both spinners.
        loadfromAssets();
        mProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureDialog();
            }
        });
        mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNametxt = mName.getText().toString().trim();
                mMobiletxt = mMobile.getText().toString().trim();
                mEmailIdtxt=mEmailId.getText().toString().trim();
                mAddresstxt=mAddress.getText().toString().trim();
                mPincodetxt=mPincode.getText().toString().trim();
                // The spinner values are the toString of the selected adapter items.
                mState = stateSpinner.getSelectedItem().toString().trim();
                mCity = citiesSpinner.getSelectedItem().toString().trim();


                // These saves happen before any check below. Preferences therefore hold the latest
                // entries even when a check returns early, and callUpdateProfile later reads
                // exactly these values.
                SharedPrefsHelper.getInstance().save("name",mNametxt);
                SharedPrefsHelper.getInstance().save("email",mEmailIdtxt);
                SharedPrefsHelper.getInstance().save("address",mAddresstxt);
                SharedPrefsHelper.getInstance().save("state",mState);
                SharedPrefsHelper.getInstance().save("city",mCity);
                SharedPrefsHelper.getInstance().save("pincode",mPincodetxt);

                // Checks run in order. The first failing one sets an error on a field and returns,
                // so only one error shows at a time and no request is sent.
                if (mNametxt.isEmpty()){
                    mName.setError("Enter your Name");
                    return;
                }
                if (!mEmailIdtxt.isEmpty()){
                    if (!mEmailIdtxt.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")){
                        mEmailId.setError("Enter Proper Email Id");
                        return;
                    }


                }
                if (mAddresstxt.isEmpty()){
                    mAddress.setError("Enter Address");
                    return;
                }
                if (mState.isEmpty()){
                    mPincode.setError("Select the State");
                    return;
                }
                if (mCity.isEmpty()){
                    mPincode.setError("Select the City");
                    return;
                }
                // Accepts only exactly six characters after trimming. For example, "56001" is
                // rejected, and the code itself does not check that the characters are digits.
                if (mPincodetxt.length()==6&&!mPincodetxt.isEmpty()){

                }else {
                    mPincode.setError("Enter Proper Pincode");
                    return;
                }
                // Records whether a picture was chosen during this visit. mProfileFile is never
                // reset, so a later pick stays counted.
                if (mProfileFile==null){
                    SharedPrefsHelper.getInstance().save("profile_isselected",false);
                }else {
                    SharedPrefsHelper.getInstance().save("profile_isselected",true);
                }


                // The progress bar is shown here and hidden by whichever callback runs. When
                // offline, only a toast appears and nothing is sent.
                if (NetworkHelper.isOnline(ProfileFirstTimeActivity.this)) {
                    mUpdateProgress.setVisibility(View.VISIBLE);
                    callUpdateProfile();
                } else {
                    Toast.makeText(ProfileFirstTimeActivity.this, "Please check your internet connection or try again after some time", Toast.LENGTH_SHORT).show();
                }




            }
        });

    }
    /**
     * Builds an inline HTML fragment. For example, ("Name", "#000000") gives <font
     * color=#000000>Name</font>, which Html.fromHtml then renders.
     */
    private String getColoredSpanned(String text,String color){
        String input = "<font color="+color+">"+text+"</font>";
        return input;
    }

    /**
     * Parses the asset as an array of objects, each with a "state" string and a "cities" string
     * array, into one State per object, preserving their order.
     */
    private void loadfromAssets() {
        final List<State> statesList = new ArrayList<>();
        List<String> mCityList = new ArrayList<>();
        String jsonArrayObject = loadJSONFromAsset();
        try {
            JSONArray jsonArray = new JSONArray(jsonArrayObject);
            for (int i = 0; i < jsonArray.length(); i++) {
                String state;
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                state = jsonObject.getString(KEY_STATE);
                JSONArray array = jsonObject.getJSONArray(KEY_CITIES);
                for (int j = 0; j < array.length(); j++) {
                    mCityList.add(array.getString(j));
                }
                statesList.add(new State(state,mCityList));
                // A fresh list is needed after each State is built. Reusing the same list would
                // make every State share and keep growing one city list.
                mCityList = new ArrayList<>();

            }
            // The adapter holds the State objects, so a selected position maps straight back to
            // its city list.
            final StateAdapter stateAdapter = new StateAdapter(ProfileFirstTimeActivity.this,R.layout.state_list,R.id.spinnerText,statesList);
            stateSpinner.setAdapter(stateAdapter);
            // refill the city spinner whenever a state is picked
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A new city adapter is built on every selection, which resets the city
                    // spinner to its first entry. This listener also fires for the initial
                    // selection, so cities are filled at startup.
                    State state = stateAdapter.getItem(position);
                    List<String> list = state.getCities();
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ProfileFirstTimeActivity.this, R.layout.city_list, R.id.citySpinnerText, list);
                    citiesSpinner.setAdapter(adapter);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (JSONException e) {
            // On malformed JSON the error is only printed, and the state spinner may be left
            // without an adapter.
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. It returns
     * null if the asset cannot be opened or read.
     */
    public String loadJSONFromAsset() {
        String json;
        try {
            InputStream is = getAssets().open("countries.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (final IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }
    /**
     * The item index decides the source: 0 is the gallery and 1 is the camera; any other value
     * does nothing.
     */
    public void showPictureDialog(){
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle("Select Action");
        String[] pictureDialogItems = {
                "Select photo from gallery",
                "Capture photo from camera" };
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                choosePhotoFromGallary();
                                break;
                            case 1:
                                takePhotoFromCamera();
                                break;
                            default:
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    /**
     * Does not open the gallery directly; askGalleryPermission either launches it or requests
     * permission first.
     */
    public void choosePhotoFromGallary() {
        askGalleryPermission();
    }

    /**
     * Likewise routes through askForPermission before any capture intent is started.
     */
    public void takePhotoFromCamera() {
        askForPermission();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A cancelled pick or capture leaves mProfileFile and the shown picture unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == GALLERY&&data!=null) {
            Uri contentURI = data.getData();

                try {
                    // Loads the full-resolution image from the content URI, which is why its
                    // memory size is checked next.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);
                    // getByteCount is the in-memory size, not the file size. For example,
                    // 4000x3000 pixels at 4 bytes each is 48,000,000 bytes, or 46875 KB, which is
                    // above 5000 and so gets resized.
                    bitmapSize = bitmap.getByteCount();
                    bitmapSize =bitmapSize/1024;
                    // shrink images larger than about 5 MB in memory
                    if (bitmapSize>5000){
                        Bitmap resizedBitmap = getResizedBitmap(bitmap,500);
                        mProfilePic.setImageBitmap(resizedBitmap);
                        mProfileFile = getnewFile(resizedBitmap, "profile");
                        uri = Uri.fromFile(mProfileFile);
                        Log.d(TAG, "uri of profile : " + uri);
                        SharedPrefsHelper.getInstance().save("profilephoto",uri.toString());
                    }
                    else if ( requestCode == GALLERY) {
                    mProfilePic.setImageBitmap(bitmap);
                    mProfileFile = getnewFile(bitmap, "profile");
                    uri = Uri.fromFile(mProfileFile);
                    Log.d(TAG, "uri of profile : " + uri);
                    SharedPrefsHelper.getInstance().save("profilephoto",uri.toString());
                }
                } catch (IOException e) {
                    e.printStackTrace();
                }

        }
        if (requestCode == CAMERA) {
            // For an ACTION_IMAGE_CAPTURE intent without an output URI, the camera app returns a
            // small bitmap in the "data" extra, so this branch usually takes the unscaled path.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            bitmapSize = bitmap.getByteCount();
            bitmapSize =bitmapSize/1024;

            Log.d(TAG,"Bitmap Size: "+bitmapSize);
            if (bitmapSize>5000){
                Bitmap resizedBitmap = getResizedBitmap(bitmap,500);
                mProfilePic.setImageBitmap(resizedBitmap);
                mProfileFile = getnewFile(resizedBitmap, "profile");
                uri = Uri.fromFile(mProfileFile);
                Log.d(TAG, "uri of profile : " + uri);
            }
            else if ( requestCode == CAMERA) {
                mProfilePic.setImageBitmap(bitmap);
                mProfileFile = getnewFile(bitmap, "profile");
                uri = Uri.fromFile(mProfileFile);
                Log.d(TAG, "uri of profile : " + uri);
                if (uri!=null) {
                    SharedPrefsHelper.getInstance().save("profilephoto",uri.toString());
                }
            }

        }
    }
    /**
     * Encodes the bitmap as PNG (a lossless format, so the quality value of 50 is ignored) and
     * writes it to a file at the root of external storage. Every pick uses the name "profile", so
     * each one overwrites the previous file. The File is returned even if writing failed.
     */
    private File getnewFile(Bitmap bitmap,String imagename) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, bytes);
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + imagename);
        try {
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;

    }
    /**
     * Only the CAMERA permission is checked, but both camera and storage-write permissions are
     * requested, with code 0. If permission is already granted, capture starts only when some app
     * can handle the intent.
     */
    private void askForPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }
    /**
     * Checks storage read permission and requests read and write permissions with code 1. When
     * permission is already granted, the pick intent is started without the resolveActivity check
     * used after a grant.
     */
    private void askGalleryPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        } else {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, GALLERY);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(takePictureIntent, CAMERA);
                    }
                }

                break;
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (galleryIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(galleryIntent, GALLERY);
                    }

                }
                break;
            // Any request code other than 0 or 1 shows this toast and does nothing else.
            default:
                Toast.makeText(this, "Nothing is selected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scales so the longer side becomes maxSize and keeps the aspect ratio. For example, 4000x3000
     * has a ratio of 1.333, giving 500x375, and 3000x4000 has a ratio of 0.75, giving 375x500. A
     * square image takes the else branch and becomes 500x500. Smaller images are scaled up to
     * maxSize as well.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
}
