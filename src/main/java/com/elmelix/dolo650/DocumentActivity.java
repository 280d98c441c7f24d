/*
 * Drives a document step in which the user attaches a shop photo and a license photo from the
 * gallery or the camera. A large image is downscaled, shown in its ImageView and written to a PNG
 * file. The upload button sends both files, plus profile fields read from SharedPrefsHelper, as
 * one multipart request, and skip sends only those fields. The isShopselected flag, set by
 * whichever layout was tapped, decides which slot a returned image fills. Permission requests use
 * code 0 for the camera and 1 for the gallery, and the intent resumes once access is granted. Both
 * network paths open the dashboard on success; the upload path also moves on after a failed
 * upload, while skip stays on this screen.
 */
package com.elmelix.dolo650;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elmelix.dolo650.models.SignUpResponse;
import com.elmelix.dolo650.models.User;
import com.elmelix.dolo650.service.ApiService;
import com.elmelix.dolo650.util.NetworkHelper;
import com.elmelix.dolo650.util.SharedPrefsHelper;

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
import retrofit2.Retrofit;

public class DocumentActivity extends AppCompatActivity {

    private static final String TAG = "Document";
    /**
     * Request code for the gallery picker, matched in onActivityResult. The gallery permission
     * request also uses the value 1, but that code arrives through onRequestPermissionsResult
     * instead.
     */
    private int GALLERY = 1;
    /**
     * Request code for the camera capture intent, matched in onActivityResult.
     */
    private int CAMERA = 2;
    private Button mUpdate, mSkip;
    private ImageView imageview;
    private ImageView imageview1;
    /**
     * These two flags record which document the next picked image belongs to. Each layout's click
     * handler sets exactly one of them before opening the dialog, and onActivityResult treats
     * anything that is not shop as license.
     */
    private boolean isShopselected;
    private boolean isLicenseselected;
    /**
     * Local PNG files for the shop and license images, written by getnewFile. Both must be
     * non-null before the upload button will call callUpdateProfileAPI.
     */
    private File mShopFile, mLiecenseFile;
    private ProgressBar mUpdateProgress;
    /**
     * Size of the most recently processed bitmap in KiB (byte count divided by 1024), recomputed
     * after each resize step.
     */
    private int bitmapSize;
    /**
     * Content type given to every text field in the multipart requests.
     */
    private static final String MULTIPART_DT = "multipart/form-data";

    static final Integer LOCATION = 0x1;
    static final Integer CALL = 0x2;
    static final Integer WRITE_EXST = 0x3;
    static final Integer READ_EXST = 0x4;
    static final Integer CAMERAA = 0x1;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below can find these views.
        setContentView(R.layout.activity_document);
        imageview = findViewById(R.id.img_shop);
        imageview1 = findViewById(R.id.img_license);

        mUpdate = findViewById(R.id.btnupload);
        mSkip = findViewById(R.id.btnskip);
        mUpdateProgress = findViewById(R.id.updateProgress);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Documents");
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Shop on click
        LinearLayout layout = findViewById(R.id.linearLayoutShop);
        // Marks the shop slot as the target before the dialog opens, so the picked image goes to
        // img_shop and mShopFile.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShopselected = true;
                isLicenseselected = false;

                showPictureDialog();
            }
        });

        // License on click
        LinearLayout layinear = findViewById(R.id.linearLayoutLicense);
        // Marks the license slot as the target, so the picked image goes to img_license and
        // mLiecenseFile.
        layinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShopselected = false;
                isLicenseselected = true;

                showPictureDialog();
            }
        });

        mUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both document files are required here because callUpdateProfileAPI reads the
                // name and contents of each one without checking.
                if (mShopFile != null && mLiecenseFile != null) {
                    // The spinner is shown before the connectivity check. The offline branch hides
                    // it again; on the online branch the API callbacks hide it.
                    mUpdateProgress.setVisibility(View.VISIBLE);

                    if (NetworkHelper.isOnline(DocumentActivity.this)) {
                        callUpdateProfileAPI();
                    } else {
                        mUpdateProgress.setVisibility(View.GONE);
                        Toast.makeText(DocumentActivity.this, "Please check your internet connection or try again after some time", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(DocumentActivity.this, "Please select the file to upload", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip submits the stored profile fields without any document images.
                mUpdateProgress.setVisibility(View.VISIBLE);
                if (NetworkHelper.isOnline(DocumentActivity.this)) {
                    callUpdateProfileData();
                } else {
                    mUpdateProgress.setVisibility(View.GONE);
                    Toast.makeText(DocumentActivity.this, "Please check your internet connection or try again after some time", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the stored profile text fields to UpdateByData with the session token and no files. An
     * HTTP success with body status 1 stores the returned photo URLs, sets registered to true and
     * opens the dashboard. Every other outcome, including a network failure, sets registered to
     * false and leaves the user on this screen with a message.
     */
    private void callUpdateProfileData() {
        String token = SharedPrefsHelper.getInstance().get("token", "");
        String one_signal_token = SharedPrefsHelper.getInstance().get("one_signal_token", "");
        String states = SharedPrefsHelper.getInstance().get("state", "");
        String city = SharedPrefsHelper.getInstance().get("city", "");
        String name = SharedPrefsHelper.getInstance().get("name", "");
        String shop_address = SharedPrefsHelper.getInstance().get("address", "");
        String pin_code = SharedPrefsHelper.getInstance().get("pincode", "");
        String email = SharedPrefsHelper.getInstance().get("email", "");

        RequestBody pRequestBodyName = RequestBody.create(MediaType.parse(MULTIPART_DT), name);
        RequestBody pRequestAddress = RequestBody.create(MediaType.parse(MULTIPART_DT), shop_address);
        RequestBody pRequestState = RequestBody.create(MediaType.parse(MULTIPART_DT), states);
        RequestBody pRequestCity = RequestBody.create(MediaType.parse(MULTIPART_DT), city);
        RequestBody pRequestPinCode = RequestBody.create(MediaType.parse(MULTIPART_DT), pin_code);
        RequestBody pRequestEmail = RequestBody.create(MediaType.parse(MULTIPART_DT), email);
        RequestBody pRequestOneSignalToken = RequestBody.create(MediaType.parse(MULTIPART_DT), one_signal_token);
        Retrofit retrofit = DoloApp.getRetrofit();
        ApiService apiService = retrofit.create(ApiService.class);
        // Arguments are positional, so they must follow the parameter order of UpdateByData: name,
        // address, pin code, email, notification token, state, city.
        apiService.UpdateByData(token, pRequestBodyName,
                pRequestAddress,
                pRequestPinCode,
                pRequestEmail,
                pRequestOneSignalToken,
                pRequestState,
                pRequestCity).enqueue(new Callback<SignUpResponse>() {
            @Override
            public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                // The spinner is hidden before any branch runs, so no outcome leaves it showing.
                mUpdateProgress.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    SignUpResponse signupResponse = response.body();
                    // A body status of 1 means success. A 2xx response with any other status, or
                    // with no body, is handled like an HTTP error.
                    if (signupResponse != null && signupResponse.getStatus() == 1) {
                        Toast.makeText(DocumentActivity.this, signupResponse.getMessage() + "", Toast.LENGTH_LONG).show();
                        User user = signupResponse.getUser().getUser();
                        // This overwrites the stored profilephoto value, which
                        // callUpdateProfileAPI later parses as a URI.
                        SharedPrefsHelper.getInstance().save("profilephoto", user.getProfilephoto());
                        SharedPrefsHelper.getInstance().save("shopphoto", user.getShopphoto());
                        SharedPrefsHelper.getInstance().save("licensephoto", user.getLicensephoto());
                        SharedPrefsHelper.getInstance().save("registered", true);
                        sendToNextactivity();
                    } else {
                        // response.code() is the HTTP status, which is 2xx here, not the status
                        // field from the body.
                        Toast.makeText(DocumentActivity.this, "Please Contact your admin " + response.code(), Toast.LENGTH_LONG).show();
                        SharedPrefsHelper.getInstance().save("registered", false);
                    }
                } else {
                    Toast.makeText(DocumentActivity.this, "Please Contact your admin " + response.code(), Toast.LENGTH_LONG).show();
                    SharedPrefsHelper.getInstance().save("registered", false);
                }
            }

            @Override
            public void onFailure(Call<SignUpResponse> call, Throwable t) {
                mUpdateProgress.setVisibility(View.GONE);
                SharedPrefsHelper.getInstance().save("registered", false);
                Toast.makeText(DocumentActivity.this, "Please Contact your admin " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Uploads the shop and license images together with the stored profile fields. It adds the
     * profile photo as a third part only when profile_isselected is true, calling
     * UpdateProfileByCity in that case and UpdateByCity otherwise. Every outcome saves registered
     * as true and opens the dashboard. Only a response with body status 1 also stores the returned
     * photo URLs; the other outcomes tell the user to retry from the Profile section.
     */
    private void callUpdateProfileAPI() {
        // When true, the image at the stored profilephoto path is uploaded as an extra file part.
        boolean isprofileselected = SharedPrefsHelper.getInstance().get("profile_isselected", false);
        String token = SharedPrefsHelper.getInstance().get("token", "");
        String one_signal_token = SharedPrefsHelper.getInstance().get("one_signal_token", "");
        String states = SharedPrefsHelper.getInstance().get("state", "");
        String city = SharedPrefsHelper.getInstance().get("city", "");
        // profilephoto holds a URI string, and its path component is used as a local file path for
        // the optional profile upload.
        String path = SharedPrefsHelper.getInstance().get("profilephoto", "");
        Uri mProfileurl = Uri.parse(path);
        File file = new File(mProfileurl.getPath());
        String name = SharedPrefsHelper.getInstance().get("name", "");
        String shop_address = SharedPrefsHelper.getInstance().get("address", "");
        String pin_code = SharedPrefsHelper.getInstance().get("pincode", "");
        String email = SharedPrefsHelper.getInstance().get("email", "");

        RequestBody pRequestBodyName = RequestBody.create(MediaType.parse(MULTIPART_DT), name);
        RequestBody pRequestAddress = RequestBody.create(MediaType.parse(MULTIPART_DT), shop_address);
        RequestBody pRequestState = RequestBody.create(MediaType.parse(MULTIPART_DT), states);
        RequestBody pRequestCity = RequestBody.create(MediaType.parse(MULTIPART_DT), city);
        RequestBody pRequestPinCode = RequestBody.create(MediaType.parse(MULTIPART_DT), pin_code);
        RequestBody pRequestEmail = RequestBody.create(MediaType.parse(MULTIPART_DT), email);
        RequestBody pRequestOneSignalToken = RequestBody.create(MediaType.parse(MULTIPART_DT), one_signal_token);


        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        RequestBody requestFileSHop = RequestBody.create(MediaType.parse("image/*"), mShopFile);
        RequestBody requestFileLicense = RequestBody.create(MediaType.parse("image/*"), mLiecenseFile);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("profilephoto", file.getName(), requestFile);
        // The server receives the form field names shopphoto and licensephoto. The file names sent
        // are the local names written by getnewFile, shop and liecense.
        MultipartBody.Part body1 = MultipartBody.Part.createFormData("shopphoto", mShopFile.getName(), requestFileSHop);
        MultipartBody.Part body2 = MultipartBody.Part.createFormData("licensephoto", mLiecenseFile.getName(), requestFileLicense);

        Retrofit retrofitadapter = DoloApp.getRetrofit();
        ApiService apiService = retrofitadapter.create(ApiService.class);

        // The profile part built above is sent only on this branch. The other branch sends just
        // the two document parts.
        if (isprofileselected) {
            apiService.UpdateProfileByCity(token, pRequestBodyName,
                    pRequestAddress,
                    pRequestPinCode,
                    pRequestEmail,
                    pRequestOneSignalToken,
                    pRequestState,
                    pRequestCity,
                    body, body1, body2).enqueue(new Callback<SignUpResponse>() {
                @Override
                public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                    mUpdateProgress.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        SignUpResponse signupResponse = response.body();
                        if (signupResponse != null && signupResponse.getStatus() == 1) {
                            Toast.makeText(DocumentActivity.this, signupResponse.getMessage() + "", Toast.LENGTH_LONG).show();
                            User user = signupResponse.getUser().getUser();
                            SharedPrefsHelper.getInstance().save("profilephoto", user.getProfilephoto());
                            SharedPrefsHelper.getInstance().save("shopphoto", user.getShopphoto());
                            SharedPrefsHelper.getInstance().save("licensephoto", user.getLicensephoto());
                            SharedPrefsHelper.getInstance().save("registered", true);
                            sendToNextactivity();
                        } else {
                            // A failed upload does not block the user, who still moves on marked
                            // as registered.
                            Toast.makeText(DocumentActivity.this, "Unable to upload image, try uploading again from Profile section.", Toast.LENGTH_LONG).show();
                            // sendToNextactivity only starts the dashboard and finishes this
                            // activity, so the save on the next line still runs inside this
                            // callback.
                            sendToNextactivity();
                            SharedPrefsHelper.getInstance().save("registered", true);
                        }
                    } else {
                        Toast.makeText(DocumentActivity.this, "Unable to upload image, try uploading again from Profile section.", Toast.LENGTH_LONG).show();
                        sendToNextactivity();
                        SharedPrefsHelper.getInstance().save("registered", true);
                    }
                }

                @Override
                public void onFailure(Call<SignUpResponse> call, Throwable t) {
                    mUpdateProgress.setVisibility(View.GONE);
                    sendToNextactivity();
                    SharedPrefsHelper.getInstance().save("registered", true);
                    Toast.makeText(DocumentActivity.this, "Unable to upload image, try uploading again from Profile section.", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            apiService.UpdateByCity(token, pRequestBodyName,
                    pRequestAddress,
                    pRequestPinCode,
                    pRequestEmail,
                    pRequestOneSignalToken,
                    pRequestState,
                    pRequestCity,
                    body1, body2).enqueue(new Callback<SignUpResponse>() {
                @Override
                public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                    mUpdateProgress.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        SignUpResponse signupResponse = response.body();
                        if (signupResponse != null && signupResponse.getStatus() == 1) {
                            Toast.makeText(DocumentActivity.this, signupResponse.getMessage() + "", Toast.LENGTH_LONG).show();
                            User user = signupResponse.getUser().getUser();
                            SharedPrefsHelper.getInstance().save("profilephoto", user.getProfilephoto());
                            SharedPrefsHelper.getInstance().save("shopphoto", user.getShopphoto());
                            SharedPrefsHelper.getInstance().save("licensephoto", user.getLicensephoto());
                            SharedPrefsHelper.getInstance().save("registered", true);
                            sendToNextactivity();
                        } else {
                            Toast.makeText(DocumentActivity.this, "Unable to upload image, try uploading again from Profile section.", Toast.LENGTH_LONG).show();
                            SharedPrefsHelper.getInstance().save("registered", true);
                            sendToNextactivity();
                        }
                    } else {
                        Toast.makeText(DocumentActivity.this, "Unable to upload image, try uploading again from Profile section.", Toast.LENGTH_LONG).show();
                        SharedPrefsHelper.getInstance().save("registered", true);
                        sendToNextactivity();
                    }
                }

                @Override
                public void onFailure(Call<SignUpResponse> call, Throwable t) {
                    mUpdateProgress.setVisibility(View.GONE);
                    SharedPrefsHelper.getInstance().save("registered", true);
                    sendToNextactivity();
                    Toast.makeText(DocumentActivity.this, "Unable to upload image, try uploading again from Profile section. ", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * setFlags sets CLEAR_TOP and addFlags then ORs in NEW_TASK and CLEAR_TASK, so all three are
     * set. The dashboard becomes the root of a new task, and back cannot return to this screen or
     * to earlier screens in the task. finish() also ends this activity.
     */
    private void sendToNextactivity() {
        Intent intent = new Intent(DocumentActivity.this, PharmacyDashBoardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The item index picks the action: 0 leads to choosePhotoFromGallary and 1 to
     * takePhotoFromCamera. Reordering the labels therefore also requires changing the switch.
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
     * If permission is already held, the picker opens at once. Otherwise it opens later from
     * onRequestPermissionsResult.
     */
    public void choosePhotoFromGallary() {
        askGalleryPermission();
    }

    public void takePhotoFromCamera() {
        askForPermission(Manifest.permission.CAMERA, CAMERAA);
    }

    /**
     * When read access is missing, requests read and write storage under code 1, which case 1 of
     * onRequestPermissionsResult handles. When access is already held, the picker result comes
     * back under GALLERY.
     */
    private void askGalleryPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto , GALLERY);
        }
    }

    /**
     * Checks the camera permission. If it is missing, requests camera and write storage under code
     * 0, which case 0 of onRequestPermissionsResult handles.
     */
    private void askForPermission(String permission, Integer requestCode){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With no app able to handle image capture, nothing starts and no result comes back.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();  // close this activity and return to preview activity (if there is any)
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the previously chosen file and preview.
        if (resultCode == RESULT_CANCELED){
            return;
        }
        // Gallery result: decodes the full picked image from its content URI, then shrinks it in
        // up to two passes before previewing and saving it.
        if (requestCode == GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);
                    // Integer division gives KiB. A 4000x3000 image at 4 bytes per pixel is
                    // 48,000,000 / 1024 = 46,875, which is above 5000, so it is scaled to 500x375,
                    // or 750,000 / 1024 = 732 KiB. An image of 5000 KiB or less is kept at full
                    // size.
                    bitmapSize = bitmap.getByteCount();
                    bitmapSize = bitmapSize / 1024;
                    if (bitmapSize > 5000) {
                        Bitmap resized = getResizedBitmap(bitmap, 500);
                        bitmapSize = resized.getByteCount();
                        bitmapSize = bitmapSize / 1024;
                        Log.d(TAG, "Bitmap Size: " + bitmapSize);

                        // A first-pass result of 500 KiB or more goes through getResizedBitmap
                        // again with the same 500 px limit. The 732 KiB example above takes this
                        // branch.
                        if (bitmapSize >= 500) {
                            Bitmap bitmapResize = getResizedBitmap(resized, 500);
                            bitmapSize = bitmapResize.getByteCount();
                            bitmapSize = bitmapSize / 1024;
                            Log.d(TAG, "Bitmap Size: " + bitmapSize);
                            // Only the slot chosen by the tapped layout is replaced; the other
                            // document is left as it was.
                            if (isShopselected) {
                                imageview.setImageBitmap(bitmapResize);
                                mShopFile = getnewFile(bitmapResize,"shop");
                            } else {
                                imageview1.setImageBitmap(bitmapResize);
                                mLiecenseFile = getnewFile(bitmapResize,"liecense");
                            }
                        } else {
                            if (isShopselected) {
                                imageview.setImageBitmap(resized);
                                mShopFile = getnewFile(resized,"shop");
                            } else {
                                imageview1.setImageBitmap(resized);
                                mLiecenseFile = getnewFile(resized,"liecense");
                            }
                        }
                    } else {
                        if (isShopselected) {
                            imageview.setImageBitmap(bitmap);
                            mShopFile = getnewFile(bitmap,"shop");
                        } else {
                            imageview1.setImageBitmap(bitmap);
                            mLiecenseFile = getnewFile(bitmap,"liecense");
                        }
                    }
                } catch (IOException e) {
                    // A decoding failure is only printed, so the slot keeps its previous preview
                    // and file.
                    e.printStackTrace();
                }
            }
        }
        // Camera result: without EXTRA_OUTPUT, the capture app returns a small bitmap in the data
        // extra, which goes through the same size thresholds as the gallery path.
        if (requestCode == CAMERA ) {
            if(data!=null){
            try {
                // A missing extras bundle or data bitmap throws here or at getByteCount. The
                // exception is caught below, and the slot stays unchanged.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                bitmapSize = bitmap.getByteCount();
                bitmapSize = bitmapSize / 1024;
                Log.d(TAG, "Bitmap Size: " + bitmapSize);

                if (bitmapSize > 5000) {
                    Bitmap resized = getResizedBitmap(bitmap, 500);
                    bitmapSize = resized.getByteCount();
                    bitmapSize = bitmapSize / 1024;
                    Log.d(TAG, "Bitmap Size: " + bitmapSize);

                    if (bitmapSize >= 500) {
                        Bitmap bitmapResize = getResizedBitmap(resized, 500);
                        bitmapSize = bitmapResize.getByteCount();
                        bitmapSize = bitmapSize / 1024;
                        Log.d(TAG, "Bitmap Size: " + bitmapSize);
                        if (isShopselected){
                            imageview.setImageBitmap(bitmapResize);
                            mShopFile = getnewFile(bitmapResize, "shop");
                        }else {
                            imageview1.setImageBitmap(bitmapResize);
                            mLiecenseFile = getnewFile(bitmapResize, "liecense");
                        }
                    } else {
                        if (isShopselected){
                            imageview.setImageBitmap(resized);
                            mShopFile = getnewFile(resized, "shop");
                        }else {
                            imageview1.setImageBitmap(resized);
                            mLiecenseFile = getnewFile(resized, "liecense");
                        }
                    }
                }else {
                    if (isShopselected){
                        imageview.setImageBitmap(bitmap);
                        mShopFile = getnewFile(bitmap, "shop");
                    }else {
                        imageview1.setImageBitmap(bitmap);
                        mLiecenseFile = getnewFile(bitmap, "liecense");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        }
    }

    /**
     * Compresses the bitmap to PNG in memory and writes it to a file named by filename in the root
     * of external storage. Each new pick for a slot therefore overwrites the same shop or liecense
     * file. PNG is lossless, so the quality value 100 is ignored. An IOException is only logged,
     * and the File is still returned whether or not it was written.
     */
    private File getnewFile(Bitmap image, String filename) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        File f = new File(Environment.getExternalStorageDirectory()
                + File.separator + filename);
        try {
            // createNewFile leaves an existing file in place, and the FileOutputStream then
            // truncates it, so the old contents are replaced.
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            Log.d(TAG, "getnewFile: excepi "+e.getMessage());
        }
        return f;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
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
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (pickPhoto.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(pickPhoto , GALLERY);
                    }
                }
                break;

            default:
                Toast.makeText(this, "Nothing is selected", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Scales the bitmap so its longer side becomes maxSize, keeping the aspect ratio. A 4000x3000
     * image has ratio 1.333, giving width 500 and height (int)(500/1.333) = 375. A 3000x4000 image
     * has ratio 0.75, giving height 500 and width 375. A square has ratio 1, takes the else branch
     * and becomes maxSize by maxSize. A smaller image, such as 200x100, is scaled up to 500x250.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int maxSize) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        //Work out if bitmap is landscape
        float ratio = (float)width/(float)height;
        //If is landscape
        if(ratio>1){
            //Fixed width
            width = maxSize;
            height = (int)(width/ratio);
        }
        else{
            //Fixed height
            height = maxSize;
            width = (int)(height*ratio);
        }
        // The true argument enables bilinear filtering, which gives smoother results when the
        // bitmap is scaled.
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }
}
