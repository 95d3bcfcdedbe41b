/*
 * Gets one image from the camera or the gallery, optionally crops it with the system cropper, and
 * returns its location to the caller through setResult. onCreate reads the target folder, the crop
 * flag and an optional type from the extras, and the type fixes the crop ratio and output size. It
 * then restores state after recreation, opens the camera directly, or shows a choice dialog. Each
 * external activity answers in onActivityResult, which passes the image Uri to nextFunction.
 * nextFunction either starts the cropper, which writes to imageUri, or returns the Uri at once. A
 * non-OK result, a dismissed dialog or missing storage finishes the screen without setting a
 * result.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.ralvazo.poem.utils.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommPhotoActivity extends Activity {
    //选取图片
    /*
     * 请求码 - 相册
     */
    public static final int PHOTO_FROM_ALBUM = 1;
    /*
     * 请求码 - 相机
     */
    public static final int PHOTO_FROM_CAMERA = 2;
    /*
     * 请求码 - 嵌套请求
     */
    public static final int CROP = 3;
    public static final String PHOTO_UPLOAD = "上传图片";
    public static final String PHOTO_UPLOADING = "正在上传图片...";
    public static final String CAPTURE = "相机拍摄";
    public static final String ALBUM = "手机相册";
    public static final String CANCEL = "取消";
    public static final String AVATER = "avater";
    public static final String COVER = "cover";
    public static final String BANNER = "banner";
    public static final String CONTENT = "content";

    /**
     * Folder for camera pictures, read from the "path_photo" extra. getFile appends it directly to
     * the external storage root path, so it needs its own leading separator.
     */
    public String PATH_PHOTO;


    String IMAGE_FILE_LOCATION;//temp file
    Uri imageUri;//The Uri to store the big bitmap
    /**
     * Uri string the cropper writes to. It is returned as "BitmapUrl" after cropping and saved in
     * instance state so a crop result still finds it after recreation.
     */
    String file;
    String type;
    /**
     * Set to 0 after choosing the camera and 1 after the gallery. The direct-camera path leaves it
     * at 0. It decides whether an uncropped result goes back as a string or a Uri.
     */
    int mode = 0;
    /**
     * Name of the file the camera writes. The camera result is located through
     * getFile(pictureName), so the name is kept across recreation.
     */
    private String pictureName;

    private DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the item index from showPhotoDialog: 0 is the camera entry and 1 the
            // gallery entry.
            if (which == 0) {
                mode = 0;
                FromCamera();
            } else if (1 == which) {
                mode = 1;
                FromAlbum();
            }
            dialog.dismiss();
            // Lets the dismiss listener tell a chosen source from a plain dismissal, such as back,
            // which finishes the screen.
            hasSet = true;
        }
    };

    DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!hasSet) {
                finish();
            }
        }
    };
    /**
     * Defaults give a square 320x320 crop when there is no type extra or the type is not one of
     * the four known values.
     */
    int aspectX = 1;
    int aspectY = 1;
    int outputX = 320;
    int outputY = 320;

    /**
     * When true, every picked image goes through the cropper. It is read from the "userCrop"
     * extra, and Bundle.getBoolean gives false when that extra is absent.
     */
    public boolean userCrop = true;
    private boolean hasSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PATH_PHOTO = getIntent().getExtras().getString("path_photo");
        userCrop = getIntent().getExtras().getBoolean("userCrop");
        boolean directCamera = getIntent().getExtras().getBoolean("camera");
        if (getIntent().hasExtra("type")) {
            type = getIntent().getExtras().getString("type");
            // Each known type sets the crop ratio and output size. For example, BANNER crops at
            // 16:9 and outputs 854x480, while COVER uses 9:16 and 720x1280.
            if (type.equals(AVATER)) {
                aspectX = 1;
                aspectY = 1;
                outputX = 256;
                outputY = 256;
            } else if (type.equals(BANNER)) {
                aspectX = 16;
                aspectY = 9;
                outputX = 854;
                outputY = 480;
            } else if (type.equals(CONTENT)) {
                aspectX = 1;
                aspectY = 1;
                outputX = 800;
                outputY = 800;
            } else if (type.equals(COVER)) {
                aspectX = 9;
                aspectY = 16;
                outputX = 720;
                outputY = 1280;
            }
        }
        IMAGE_FILE_LOCATION = FileUtil.getCacheDir(this);
        // Crop target named by the current time in milliseconds, so each run gets its own
        // temporary file name.
        file = "file:///sdcard/data/com.ralvazo.poem/cache/" + System.currentTimeMillis() + "_tmp.jpg";
        imageUri = Uri.parse(file);
        if (savedInstanceState != null && savedInstanceState.getString("pictureName") != null) {
            // Recreated while the camera or its cropper was in front: the result still to come
            // names the picture and the crop file of before.
            pictureName = savedInstanceState.getString("pictureName");
            file = savedInstanceState.getString("file");
            imageUri = Uri.parse(file);
        } else if (directCamera) {
            FromCamera();
        } else {
            Dialog d = showPhotoDialog(this, PHOTO_UPLOAD, dialogClick);
            // The listener finishes the screen unless a dialog item set hasSet first.
            d.setOnDismissListener(listener);
            d.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved so that a recreation while the camera or cropper is in front can
        // still finish in onActivityResult.
        outState.putString("pictureName", pictureName);
        outState.putString("file", file);
    }

    /**
     * 从相册中获取图片
     */
    private void FromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, PHOTO_FROM_ALBUM);
    }

    /**
     * 从相机中获取图片
     */
    private void FromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fresh timestamped name for each shot. It is stored in pictureName so the result can
        // locate the file again.
        pictureName = getDatetimeFileName(".jpg");
        File picture = getFile(pictureName);
        // Without mounted storage there is nowhere to put the picture.
        if (picture == null) {
            finish();
            return;
        }
        // The camera writes the full picture into this file, which is why the camera result is
        // read through getFile and not from the returned data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
        startActivityForResult(intent, PHOTO_FROM_CAMERA);// 用户点击了从相机获取
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including one from the cropper, finishes without setting a result.
        if (resultCode == RESULT_OK) {
            if (PHOTO_FROM_ALBUM == requestCode) {
                Uri uri = data.getData();
                nextFunction(uri);

            } else if (PHOTO_FROM_CAMERA == requestCode) {
                // 获取相机返回图片的URI
                Uri uri = Uri.fromFile(getFile(pictureName));
                nextFunction(uri);
            } else if (CROP == requestCode) {
                // Returns the crop target string, because the cropper wrote its output there.
                setResult(RESULT_OK, new Intent().putExtra("BitmapUrl", file));
                finish();
            }
        } else {
            finish();
        }
    }

    private void nextFunction(Uri uri) {
        if (userCrop) {
            startPhotoZoom(uri);
        } else {
            // Camera picks go back as a "BitmapUrl" string and gallery picks as a "BitmapUri" Uri,
            // so the caller must read the key that matches the source.
            if (mode == 0) {
                setResult(RESULT_OK, new Intent().putExtra("BitmapUrl", uri.toString()));
            } else {
                setResult(RESULT_OK, new Intent().putExtra("BitmapUri", uri));
            }
            finish();
        }
    }

    private File getFile(String fileName) {
        File file = null;
        // Returns null unless external storage is mounted, and FromCamera stops when it gets null.
        // Otherwise the folder is created if needed.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 设定保存文件路径
            String esd = Environment.getExternalStorageDirectory().getAbsolutePath();
            // 拼成完整的文件保存路径
            File dir = new File(esd + PATH_PHOTO);
            dir.mkdirs();
            file = new File(dir, fileName);
        }
        return file;
    }

    /**
     * 调用系统裁剪图片
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX,aspectY裁剪框的比例,宽高的比例
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        // outputX,outputY是剪裁图片的宽高
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);//部分机型支持裁剪之后保留黑边
        // The cropped image is written to imageUri rather than returned in the intent, which
        // matches return-data false below.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);
        startActivityForResult(intent, CROP);
    }

    /**
     * 使用系统当前日期加以调整作为照片的名称
     */
    public String getDatetimeFileName(String suffix) {
        Date date = new Date(System.currentTimeMillis());
        // kk gives hours 1 to 24. The name is the date followed by the time, with no separators,
        // then the suffix.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddkkmmss");
        return f.format(date) + suffix;
    }

    public Dialog showPhotoDialog(Context context, String title, DialogInterface.OnClickListener dialogClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // Camera is listed first and gallery second, which fixes the indices that dialogClick
        // tests.
        builder.setItems(new String[]{CAPTURE, ALBUM}, dialogClick);
        builder.setNegativeButton(CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel finishes the screen directly, whatever hasSet holds.
                finish();
            }
        });
        return builder.create();
    }
}
