/*
 * Shows the signed-in user's profile from values saved in shared preferences and lets the user
 * replace the profile, shop or license photo and log out. onCreate fills read-only fields and
 * shows or hides sections by the stored user type, then loads the three photos from the backend
 * host with Glide. Tapping a photo sets one of three selection flags and opens a gallery-or-camera
 * dialog, which asks for permissions before starting the picker. onActivityResult reads the
 * returned bitmap, shrinks large images, shows the image, writes it to a cache PNG and uploads it
 * as multipart. A successful upload saves the new photo paths back to preferences.
 */
package com.elmelix.dolo650;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.elmelix.dolo650.models.SignUpResponse;
import com.elmelix.dolo650.models.User;
import com.elmelix.dolo650.service.ApiService;
import com.elmelix.dolo650.util.SharedPrefsHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ALL")
public class ProfileActivity extends AppCompatActivity {

    /**
     * Log tag used by the debug messages written when saving the cache file fails and when the
     * camera result cannot be handled.
     */
    private static final String TAG = "Profile";
    private TextView mName;
    private TextView mNum;
    private TextView mMail;
    private TextView mAddr;
    private TextView mState;
    private TextView mCity;
    private TextView mPIn;
    private TextView mMrCode;
    private ImageView mShopPic;
    private ImageView mLicensePic;
    private CircleImageView mProfilePhotoDash;
    private LinearLayout mShop;
    private LinearLayout mLicense;
    private LinearLayout mAddress;
    private LinearLayout mPincode;
    private LinearLayout mStateLayout;
    private LinearLayout mCityLayout;
    private LinearLayout mMRCode;
    private LinearLayout mEmailLayout;
    private ProgressBar mUpdateProgress;
    /**
     * Request codes passed to startActivityForResult and checked again in onActivityResult: 1
     * marks a gallery pick and 2 marks a camera capture. They are separate from the permission
     * request codes 0 and 1 used in onRequestPermissionsResult.
     */
    private int GALLERY=1;
    private int CAMERA=2;
    private Uri uri;
    /**
     * Cache files written by getnewFile for the image that was last uploaded for each slot. All
     * three point to the same cache file name, so each new selection overwrites what the previous
     * one wrote.
     */
    private File mProfileFile;
    private File mShopFile;
    private File mLiecenseFile;
    /**
     * Selection flags that tell onActivityResult which photo slot the returned image belongs to.
     * Each click listener sets exactly one of them to true. If neither the profile flag nor the
     * shop flag is set, the license branch runs.
     */
    private boolean isProfileSelected;
    private boolean isShopselected;
    private boolean isLicenseSelected;
    private SharedPreferences sharedPreferences;
    /**
     * Size of the current bitmap in kilobytes (byte count divided by 1024, with integer division).
     * It is compared against 5000 and 500 to decide whether to resize.
     */
    private int bitmapSize;
    private ImageView mLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mName = findViewById(R.id.txt_name);
        mNum = findViewById(R.id.txt_mbl);
        mMail = findViewById(R.id.txt_email);
        mAddr = findViewById(R.id.txt_address);
        mState = findViewById(R.id.txt_state);
        mCity = findViewById(R.id.txt_city);
        mPIn = findViewById(R.id.txt_pincode);
        mMrCode = findViewById(R.id.txt_mr_code);
        mShopPic = findViewById(R.id.profile_shop);
        mLicensePic = findViewById(R.id.profile_license);
        mProfilePhotoDash = findViewById(R.id.profile_image);
        mShop = findViewById(R.id.linearLayout7);
        mLicense = findViewById(R.id.linearLayout8);
        mAddress = findViewById(R.id.linearLayout10);
        mPincode = findViewById(R.id.linearLayout6);
        mStateLayout= findViewById(R.id.linearLayout5);
        mCityLayout = findViewById(R.id.linearLayout9);
        mMRCode = findViewById(R.id.linearLayoutMR);
        mEmailLayout = findViewById(R.id.linearLayout3);
        mUpdateProgress = findViewById(R.id.updateprofileprogress);
        mLogout = findViewById(R.id.btnLogout);

        // The user type stored at sign-in decides which sections become visible. An empty default
        // matches neither branch, so only the common fields are shown.
        String type = SharedPrefsHelper.getInstance().get("user_type", "");
        // Preferences hold only the server-relative path of each photo, and it is prefixed with
        // the backend host here. If a key is missing, the URL is just the host, and the Glide
        // error drawable is shown instead.
        String profile_path= "http://api.sample-backend.example" +SharedPrefsHelper.getInstance().get("profilephoto", "");
        String shop_path="http://api.sample-backend.example"+SharedPrefsHelper.getInstance().get("shopphoto", "");
        String license_path="http://api.sample-backend.example"+SharedPrefsHelper.getInstance().get("licensephoto", "");

        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });


        // Pharmacy users get the shop, license, pincode and address sections. Their photos are
        // loaded here and loaded again below with placeholders, so the later request with options
        // targets the same views.
        if(type.contentEquals("pharmacy")){
            mShop.setVisibility(View.VISIBLE);
            mLicense.setVisibility(View.VISIBLE);
            mPincode.setVisibility(View.VISIBLE);
            mAddress.setVisibility(View.VISIBLE);
            Glide.with(this).load(profile_path)
                    .apply(new RequestOptions().placeholder(R.drawable.defaultprofile)
                            .error(R.drawable.defaultprofile))
                    .into(mProfilePhotoDash);

            Glide.with(this).load(shop_path)
                    .into(mShopPic);

            Glide.with(this).load(license_path)
                    .into(mLicensePic);
        }
        else if(type.contentEquals("medicalrep")||type.contentEquals("manager")){
            // Medical reps and managers see their MR code as a non-editable field. The
            // one-argument get is used here, unlike the other lookups, which pass an empty
            // default.
            mMRCode.setVisibility(View.VISIBLE);
            String mrcode = SharedPrefsHelper.getInstance().get("mrcode");
            mMrCode.setText(mrcode);
            mMrCode.setEnabled(false);
        }

        // Every field is filled from preferences and disabled, so the screen only displays
        // details. Changing a photo is the only edit the screen offers.
        String phonenumber = SharedPrefsHelper.getInstance().get("phonenumber", "");
        mNum.setText(phonenumber);
        mNum.setEnabled(false);

        String name = SharedPrefsHelper.getInstance().get("name", "");
        mName.setText(name);
        mName.setEnabled(false);

        String email = SharedPrefsHelper.getInstance().get("email", "");
        // The email row is hidden when no email is stored. An empty string is the default returned
        // when the key is absent.
        if(email.contentEquals("")){
            mEmailLayout.setVisibility(View.GONE);
        }
        else {
            mEmailLayout.setVisibility(View.VISIBLE);
            mMail.setText(email);
            mMail.setEnabled(false);
        }



        String address = SharedPrefsHelper.getInstance().get("address", "");
        mAddr.setText(address);
        mAddr.setEnabled(false);

        String state = SharedPrefsHelper.getInstance().get("state","");
        // State and city rows are hidden for medical reps even when a value exists, and for any
        // type when the value is empty.
        if(state.contentEquals("") || type.contentEquals("medicalrep")){
            mStateLayout.setVisibility(View.GONE);
        }
        else {
            mStateLayout.setVisibility(View.VISIBLE);
            mState.setText(state);
            mState.setEnabled(false);
        }

        String city = SharedPrefsHelper.getInstance().get("city","");
        if(city.contentEquals("") || type.contentEquals("medicalrep")){
            mCityLayout.setVisibility(View.GONE);
        }
        else {
            mCityLayout.setVisibility(View.VISIBLE);
            mCity.setText(city);
            mCity.setEnabled(false);
        }

        String pin= SharedPrefsHelper.getInstance().get("pincode", "");
        mPIn.setText(pin);
        mPIn.setEnabled(false);


        // These loads run for every user type and set a type-specific placeholder and error image
        // for each view. The shop and license views are filled even when their layouts stay
        // hidden.
        Glide.with(this).load(profile_path)
                .apply(new RequestOptions().placeholder(R.drawable.defaultprofile)
                        .error(R.drawable.defaultprofile))
                .into(mProfilePhotoDash);

        Glide.with(this).load(shop_path)
                .apply(new RequestOptions().placeholder(R.drawable.shop)
                        .error(R.drawable.shop))
                .into(mShopPic);
        Glide.with(this).load(license_path)
                .apply(new RequestOptions().placeholder(R.drawable.license)
                        .error(R.drawable.license))
                .into(mLicensePic);




        // Each photo listener sets its own flag and clears the other two before opening the
        // dialog. This must happen first, because onActivityResult reads the flags only after the
        // picker returns.
        mProfilePhotoDash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isProfileSelected=true;
                isShopselected=false;
                isLicenseSelected=false;
                showPictureDialog();
            }
        });

        mShopPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isProfileSelected=false;
                isShopselected=true;
                isLicenseSelected=false;
                showPictureDialog();
            }
        });

        mLicensePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isProfileSelected=false;
                isShopselected=false;
                isLicenseSelected=true;
                showPictureDialog();
            }
        });

        // The action bar title and Up arrow are set after the content view is inflated. The Up
        // arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setTitle("Profile");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The Up arrow behaves like the system back button, returning to whatever screen
            // opened this one.
            case android.R.id.home:
               onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the pharmacy dashboard and finishes this activity so back navigation does not return
     * here.
     */
    private void navigateToDashboard(){
        Intent intent = new Intent(this, PharmacyDashBoardActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Item index 0 is the gallery and index 1 is the camera, matching the order of the strings
     * array. Both routes go through a permission check before any picker starts.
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
                        }
                    }
                });
        pictureDialog.show();
    }

    /**
     * Checks storage permission first and then starts the gallery picker, either directly or from
     * onRequestPermissionsResult.
     */
    public void choosePhotoFromGallary() {
        askGalleryPermission();
    }

    /**
     * Checks camera permission first and then starts the capture intent, either directly or from
     * onRequestPermissionsResult.
     */
    public void takePhotoFromCamera() {
        askForPermission();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera returns without touching the views, the files or the
        // upload.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Gallery result: the picked content URI is decoded into a full bitmap through the content
        // resolver.
        if (requestCode == GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);
                    // Byte count is converted to kilobytes. For example, a 4000×3000 bitmap at 4
                    // bytes per pixel is 48,000,000 bytes, which gives 46875 KB and takes the
                    // resize path.
                    bitmapSize=bitmap.getByteCount();
                    bitmapSize=bitmapSize/1024;

                    // for 5 MB compression
                    if(bitmapSize>5000){
                        // The first resize caps the longer side at 500 pixels. The 4000×3000
                        // example becomes 500×375, which is 750,000 bytes or 732 KB.
                        Bitmap resized = getResizedBitmap(bitmap,500);
                        bitmapSize=resized.getByteCount();
                        bitmapSize=bitmapSize/1024;

                        // for 500 kb compression
                        if(bitmapSize>500) {
                            // Resizes again with the same 500-pixel limit when the first result is
                            // still over 500 KB. A 500×375 image stays 500×375.
                            resized=getResizedBitmap(resized,500);
                            bitmapSize=resized.getByteCount();
                            bitmapSize=bitmapSize/1024;
                            // Each slot follows the same steps: show the bitmap at once, write it
                            // to the cache PNG, load it through Glide with that slot's
                            // placeholder, then upload it under the form field name that matches
                            // the preference key.
                            if(isProfileSelected){
                                mProfilePhotoDash.setImageBitmap(resized);
                                mProfileFile=getnewFile(resized);
                                loadimage(resized);
                                uri=Uri.fromFile(mProfileFile);
                                callNewUploadImageApi("profilephoto",mProfileFile);
                            }
                            else if(isShopselected){
                                mShopPic.setImageBitmap(resized);
                                mShopFile=getnewFile(resized);
                                loadimageShop(resized);
                                uri=Uri.fromFile(mShopFile);
                                callNewUploadImageApi("shopphoto",mShopFile);
                            }
                            else{
                                // License branch, also taken when neither the profile nor the shop
                                // flag is set.
                                mLicensePic.setImageBitmap(resized);
                                mLiecenseFile=getnewFile(resized);
                                loadimageLicense(resized);
                                uri=Uri.fromFile(mLiecenseFile);
                                callNewUploadImageApi("licensephoto",mLiecenseFile);
                            }
                        }
                        else{
                            if(isProfileSelected){
                                mProfilePhotoDash.setImageBitmap(resized);
                                mProfileFile=getnewFile(resized);
                                loadimage(resized);
                                uri=Uri.fromFile(mProfileFile);
                                callNewUploadImageApi("profilephoto",mProfileFile);
                            }
                            else if(isShopselected){
                                mShopPic.setImageBitmap(resized);
                                mShopFile=getnewFile(resized);
                                loadimageShop(resized);
                                uri=Uri.fromFile(mShopFile);
                                callNewUploadImageApi("shopphoto",mShopFile);
                            }
                            else{
                                mLicensePic.setImageBitmap(resized);
                                mLiecenseFile=getnewFile(resized);
                                loadimageLicense(resized);
                                uri=Uri.fromFile(mLiecenseFile);
                                callNewUploadImageApi("licensephoto",mLiecenseFile);
                            }
                        }
                    }
                    else {
                        // Images of 5000 KB or less are uploaded at their original size without
                        // resizing. The uri field is not updated on this path.
                        if(isProfileSelected){
                            mProfilePhotoDash.setImageBitmap(bitmap);
                            mProfileFile=getnewFile(bitmap);
                            loadimage(bitmap);
                            callNewUploadImageApi("profilephoto",mProfileFile);
                        }
                        else if(isShopselected){
                            mShopPic.setImageBitmap(bitmap);
                            mShopFile=getnewFile(bitmap);
                            loadimageShop(bitmap);
                            callNewUploadImageApi("shopphoto",mShopFile);
                        }
                        else{
                            mLicensePic.setImageBitmap(bitmap);
                            mLiecenseFile=getnewFile(bitmap);
                            loadimageLicense(bitmap);
                            callNewUploadImageApi("licensephoto",mLiecenseFile);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // Camera result: the bitmap comes from the intent's "data" extra, which is the thumbnail
        // the capture intent returns when no output file is given.
        if (requestCode == CAMERA) {
              if (data != null) {
                try {
                        // If the extras bundle or the bitmap is null, the exception is caught
                        // below and only logged, so nothing is shown or uploaded.
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    bitmapSize=bitmap.getByteCount();
                    bitmapSize=bitmapSize/1024;

                    // for 5 MB compression
                    if(bitmapSize>5000){
                        Bitmap resized = getResizedBitmap(bitmap,500);
                        bitmapSize=resized.getByteCount();
                        bitmapSize=bitmapSize/1024;

                        // for 500 kb compression
                        if(bitmapSize>=500) {
                            // On the camera path the second resize also runs when the size equals
                            // 500 KB exactly, unlike the gallery path, which requires more than
                            // 500.
                            resized=getResizedBitmap(resized,500);
                            bitmapSize=resized.getByteCount();
                            bitmapSize=bitmapSize/1024;
                            if(isProfileSelected){
                                mProfilePhotoDash.setImageBitmap(resized);
                                mProfileFile=getnewFile(resized);
                                loadimage(resized);
                                uri=Uri.fromFile(mProfileFile);
                                callNewUploadImageApi("profilephoto",mProfileFile);
                            }
                            else if(isShopselected){
                                mShopPic.setImageBitmap(resized);
                                mShopFile=getnewFile(resized);
                                loadimageShop(resized);
                                uri=Uri.fromFile(mShopFile);
                                callNewUploadImageApi("shopphoto",mShopFile);
                            }
                            else{
                                mLicensePic.setImageBitmap(resized);
                                mLiecenseFile=getnewFile(resized);
                                loadimageLicense(resized);
                                uri=Uri.fromFile(mLiecenseFile);
                                callNewUploadImageApi("licensephoto",mLiecenseFile);
                            }
                        }
                        else{
                            if(isProfileSelected){
                                mProfilePhotoDash.setImageBitmap(resized);
                                mProfileFile=getnewFile(resized);
                                loadimage(resized);
                                uri=Uri.fromFile(mProfileFile);
                                callNewUploadImageApi("profilephoto",mProfileFile);
                            }
                            else if(isShopselected){
                                mShopPic.setImageBitmap(resized);
                                mShopFile=getnewFile(resized);
                                loadimageShop(resized);
                                uri=Uri.fromFile(mShopFile);
                                callNewUploadImageApi("shopphoto",mShopFile);
                            }
                            else{
                                mLicensePic.setImageBitmap(resized);
                                mLiecenseFile=getnewFile(resized);
                                loadimageLicense(resized);
                                uri=Uri.fromFile(mLiecenseFile);
                                callNewUploadImageApi("licensephoto",mLiecenseFile);
                            }
                        }
                    }
                    else {
                        if(isProfileSelected){
                            mProfilePhotoDash.setImageBitmap(bitmap);
                            mProfileFile=getnewFile(bitmap);
                            loadimage(bitmap);
                            callNewUploadImageApi("profilephoto",mProfileFile);
                        }
                        else if(isShopselected){
                            mShopPic.setImageBitmap(bitmap);
                            mShopFile=getnewFile(bitmap);
                            loadimageShop(bitmap);
                            callNewUploadImageApi("shopphoto",mShopFile);
                        }
                        else{
                            mLicensePic.setImageBitmap(bitmap);
                            mLiecenseFile=getnewFile(bitmap);
                            loadimageLicense(bitmap);
                            callNewUploadImageApi("licensephoto",mLiecenseFile);
                        }
                    }
                        }
                        catch (Exception e){
                        // Any failure on the camera path, including decoding or file errors, is
                        // only written to the debug log with no message to the user.
                        Log.d(TAG, "onActivityResult: excwe "+e.getMessage()
                        );
                    }
            }
        }
    }

    /**
     * Uploads one image as a single multipart part whose form field name is the slot key, such as
     * "profilephoto". The progress bar stays visible until either callback runs.
     */
    private void callNewUploadImageApi(String fileName,File file) {
        mUpdateProgress.setVisibility(View.VISIBLE);
        String token = SharedPrefsHelper.getInstance().get("token", "");
        // The body is streamed from the cache file with a generic image media type, so the file
        // must already be written by getnewFile.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/*"), file);


        // The part's file name comes from the File, which is always "test.png" for files made by
        // getnewFile.
        MultipartBody.Part body =
                MultipartBody.Part.createFormData(fileName, file.getName(), requestFile);
        // The stored token is sent with the request, and an empty string is sent if none is saved.
        // enqueue runs the call asynchronously and delivers the callbacks on the main thread, so
        // they can update views.
        DoloApp.getRetrofit()
                .create(ApiService.class)
                .UpdateProfileNew(token, body).enqueue(new Callback<SignUpResponse>() {
            @Override
            public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                 mUpdateProgress.setVisibility(View.GONE);
                 // Non-2xx responses only hide the progress bar with no message. The success path
                 // needs a non-null body with a nested user.
                 if(response.isSuccessful()){
                     Toast.makeText(ProfileActivity.this, "Uploaded Sucessfully", Toast.LENGTH_SHORT).show();
                     // All three photo paths are saved from the server's user object, not just the
                     // uploaded one, so the preferences match the server. onCreate reads these
                     // paths the next time the screen opens.
                     User user = response.body().getUser().getUser();
                         SharedPrefsHelper.getInstance().save("profilephoto", user.getProfilephoto());
                         SharedPrefsHelper.getInstance().save("shopphoto", user.getShopphoto());
                         SharedPrefsHelper.getInstance().save("licensephoto", user.getLicensephoto());
                 }
            }

            @Override
            public void onFailure(Call<SignUpResponse> call, Throwable t) {
                // A network or conversion failure hides the progress bar and shows a generic retry
                // message. The new image stays displayed even though it was not saved on the
                // server.
                mUpdateProgress.setVisibility(View.GONE);
                Toast.makeText(ProfileActivity.this, "Please Try Again Later", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Loads the in-memory bitmap through Glide into the profile view, with the default profile
     * drawable as placeholder and error image. The shop and license variants below differ only in
     * the target view and the drawables.
     */
    private void loadimage(Bitmap bitmap) {
        Glide.with(this).load(bitmap)
                .apply(new RequestOptions().placeholder(R.drawable.defaultprofile)
                        .error(R.drawable.defaultprofile))
                .into(mProfilePhotoDash);
    }

    private void loadimageLicense(Bitmap bitmap) {
        Glide.with(this).load(bitmap)
                .apply(new RequestOptions().placeholder(R.drawable.license)
                        .error(R.drawable.license))
                .into(mLicensePic);
    }

    private void loadimageShop(Bitmap bitmap) {
        Glide.with(this).load(bitmap)
                .apply(new RequestOptions().placeholder(R.drawable.shop)
                        .error(R.drawable.shop))
                .into(mShopPic);
    }


    /**
     * Encodes the bitmap as PNG in memory, then writes it to a fixed file in the app cache
     * directory and returns that File even if writing failed.
     */
    private File getnewFile(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect. The file size depends only
        // on the pixel dimensions and content.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // The same name is used for every slot, so each call replaces the previous file. The
        // upload must read it before the next selection overwrites it.
        File f = new File(getCacheDir(), "test.png");
        try {
            // createNewFile returns false when the file already exists. The stream below still
            // truncates and rewrites it.
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            Log.d(TAG, "getnewFile: exception "+e.getMessage());

        }
        return f;
    }

    /**
     * Asks for camera and write-storage permission under request code 0 when the camera permission
     * is missing. Otherwise it launches the capture intent, but only if some app can handle it.
     */
    private void askForPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {

// Permission is not granted
            ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},0);

        }
        else {
            Intent takePictureFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no camera app is installed, and in that case
            // nothing happens.
            if (takePictureFromCamera.resolveActivity(this.getPackageManager()) != null) {
                startActivityForResult(takePictureFromCamera, CAMERA);
            }
        }
    }

    /**
     * Asks for read and write storage under request code 1 when read permission is missing.
     * Otherwise it opens the media store image picker directly.
     */
    private void askGalleryPermission() {
        // Only READ_EXTERNAL_STORAGE is checked here, even though two permissions are requested.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }
        else {
            // Picks from the shared external images collection. The result arrives in
            // onActivityResult under the GALLERY code.
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, GALLERY);
        }
    }


    /**
     * Continues the flow after the permission dialog, keyed by the codes used in the request
     * methods. Only the first permission in each request decides whether the picker starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                // Code 0 is the camera request. An empty result array means the request was
                // interrupted, so nothing is started.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent takePictureFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureFromCamera.resolveActivity(this.getPackageManager()) != null) {
                        startActivityForResult(takePictureFromCamera, CAMERA);
                    }

                }
                break;
            }
            case 1:{
                // Code 1 is the gallery request. Here the picker is launched only if an activity
                // can resolve it.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (galleryIntent.resolveActivity(this.getPackageManager()) != null) {
                        startActivityForResult(galleryIntent, GALLERY);
                    }
                }
                break;
            }
            // Any other request code shows a toast. No request in this activity uses such a code.
            default:
                Toast.makeText(ProfileActivity.this, "Nothing is selected", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Scales the bitmap so its longer side equals maxSize while keeping the aspect ratio, with
     * filtering enabled. Images smaller than maxSize are scaled up.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        // Float division keeps the fraction. A 4000×3000 image gives 1.333, a 3000×4000 image
        // gives 0.75, and a zero height would give an infinite or NaN ratio.
        float ratio = (float) width / (float) height;
        // Landscape: 4000×3000 with maxSize 500 becomes width 500 and height (int)(500/1.333),
        // which is 375.
        if (ratio > 1) {
            width = maxSize;
            height = (int) (width / ratio);
        } else {
            // Portrait and square images take this branch. 3000×4000 becomes height 500 and width
            // 375, and a square becomes 500×500.
            height = maxSize;
            width = (int) (height * ratio);
        }
        // createScaledBitmap returns a new bitmap, so the source bitmap stays unchanged.
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
    /**
     * Confirms logout. "Yes" clears local data, signs out of Firebase Authentication and opens the
     * login screen as a fresh task. "No" just closes the dialog.
     */
    private void showLogoutDialog() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Are you sure, you want to Logout ..?");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Preferences are wiped before the "eula" and "loggedin" flags are written.
                    // Saving after the clear is what keeps these two values, while the token and
                    // profile data are removed.
                    clearAllData();
                    FirebaseAuth.getInstance().signOut();
                    // navigate to login screen
                    Intent loginIntent = new Intent(ProfileActivity.this, LoginActivity.class);
                    // CLEAR_TOP is set first, then NEW_TASK and CLEAR_TASK are added. Together
                    // they discard the existing back stack, so Back from the login screen cannot
                    // return to this profile.
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The EULA flag stays true after logout, and loggedin is set to false so the
                    // app no longer treats the user as signed in.
                    SharedPrefsHelper.getInstance().save("eula",
                            true);
                    SharedPrefsHelper.getInstance().save("loggedin",
                            false);
                    startActivity(loginIntent);
                    finish();
                }
            });
            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                    dialog.dismiss();
                }
            });
            alert.show();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Removes every value held by the shared preferences helper, including the token, user type
     * and photo paths that this screen reads.
     */
    public void clearAllData() {
        SharedPrefsHelper.getInstance().clearAllData();

    }
}
