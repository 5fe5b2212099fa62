/*
 * Chooses an avatar image: either one of nine preset pictures or a cropped photo from the camera
 * or gallery. A preset tap in onClick decodes the picture and closes the screen at once. The add
 * button shows a camera-or-gallery dialog when camera permission is granted; otherwise it requests
 * permissions, and onRequestPermissionsResult shows the dialog once the camera is allowed. The
 * chosen source comes back through onActivityResult, which passes the gallery or camera image to
 * DialogUtils.cropPhoto. The crop result returns as "imgBitmap" with code SELECT_IMG.
 */
package com.lannoria.rendara.module.device;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.config.Constants;
import com.lannoria.rendara.utils.DialogUtils;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;

/**
 * 功能描述：人员管理，头像选择页面
 */
public class SelectHeadImgActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "SelectHeadImgActivity";
    private ImageView ivFather;
    private ImageView ivMother;
    private ImageView ivHusband;
    private ImageView ivWife;
    private ImageView ivGrandpa;
    private ImageView ivGrandma;
    private ImageView ivSon;
    private ImageView ivDaugther;
    private ImageView ivKola;
    private ImageView ivAdd;

    /**
     * Created on first use by showSetPhoto and reused while it exists. Any activity result
     * dismisses and nulls it, so the next add tap builds a fresh one.
     */
    private Dialog cameraDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_head_img);
        assignViews();
    }


    private void assignViews() {
        ivFather = (ImageView)findViewById(R.id.iv_father);
        ivMother = (ImageView)findViewById(R.id.iv_mother);
        ivHusband = (ImageView)findViewById(R.id.iv_husband);
        ivWife = (ImageView)findViewById(R.id.iv_wife);
        ivGrandpa = (ImageView)findViewById(R.id.iv_grandpa);
        ivGrandma = (ImageView)findViewById(R.id.iv_grandma);
        ivSon = (ImageView)findViewById(R.id.iv_son);
        ivDaugther = (ImageView)findViewById(R.id.iv_daugther);
        ivKola = (ImageView)findViewById(R.id.iv_kola);
        ivAdd = (ImageView)findViewById(R.id.iv_add);

        ivFather.setOnClickListener(this);
        ivMother.setOnClickListener(this);
        ivHusband.setOnClickListener(this);
        ivWife.setOnClickListener(this);
        ivGrandpa.setOnClickListener(this);
        ivGrandma.setOnClickListener(this);
        ivSon.setOnClickListener(this);
        ivDaugther.setOnClickListener(this);
        ivKola.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every preset decodes its mipmap into a Bitmap and returns it as "imgBitmap" with code
        // SELECT_IMG. The cropped photo uses the same key and code, so the caller cannot tell a preset
        // from a photo.
        Intent it = new Intent();
        Bitmap bitmap = null;
        switch (v.getId()){
            case R.id.iv_father:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.father_small);
                it.putExtra("imgBitmap", bitmap);
                IntentUtils.finish(this, it, Constants.SELECT_IMG);
                break;
            case R.id.iv_mother:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mom_small);
                it.putExtra("imgBitmap", bitmap);
                IntentUtils.finish(this, it, Constants.SELECT_IMG);
                break;
            case R.id.iv_husband:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.husband_small);
                it.putExtra("imgBitmap", bitmap);
                IntentUtils.finish(this, it, Constants.SELECT_IMG);
                break;
            case R.id.iv_wife:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.wife_small);
                it.putExtra("imgBitmap", bitmap);
                IntentUtils.finish(this, it, Constants.SELECT_IMG);
                break;
            case R.id.iv_grandpa:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.grandpa_small);
                it.putExtra("imgBitmap", bitmap);
                IntentUtils.finish(this, it, Constants.SELECT_IMG);
                break;
            case R.id.iv_grandma:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.grandma_small);
                it.putExtra("imgBitmap", bitmap);
                IntentUtils.finish(this, it, Constants.SELECT_IMG);
                break;
            case R.id.iv_son:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.son_small);
                it.putExtra("imgBitmap", bitmap);
                IntentUtils.finish(this, it, Constants.SELECT_IMG);
                break;
            case R.id.iv_daugther:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.daugther_small);
                it.putExtra("imgBitmap", bitmap);
                IntentUtils.finish(this, it, Constants.SELECT_IMG);
                break;
            case R.id.iv_kola:
                // The view named ivKola returns the koala_small picture.
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.koala_small);
                it.putExtra("imgBitmap", bitmap);
                IntentUtils.finish(this, it, Constants.SELECT_IMG);
                break;
            case R.id.iv_add:
                // Only CAMERA decides this branch; the two storage permissions are requested
                // together with it but are not checked here.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this,new String[]{
                                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            Constants.MY_PERMISSIONS_REQUEST_CAMERA);
                    // Stops here without opening the dialog; onRequestPermissionsResult opens it
                    // once the camera is granted.
                    break;
                }
                showSetPhoto();
                break;
            default:
                break;
        }
    }

    /**
     * 显示拍照或从相册选择的对话框
     */
    private void showSetPhoto(){
        // On the first call the dialog is created and shown, so the second check finds it showing
        // and skips it. On later calls, a dialog that exists but is hidden is shown again by the
        // second check.
        if(cameraDialog == null){
            cameraDialog = DialogUtils.getCameraOrImage(this);
            cameraDialog.setCanceledOnTouchOutside(true);
            cameraDialog.show();
        }
        if(cameraDialog != null && !cameraDialog.isShowing()){
            cameraDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Done before the switch, so the dialog closes whatever result arrives, even from the crop
        // step.
        if(cameraDialog != null && cameraDialog.isShowing()){
            cameraDialog.dismiss();
            cameraDialog = null;
        }
        // Cases key on requestCode only. Gallery and camera both lead to cropping, and the crop result
        // closes this screen.
        switch (requestCode) {
            case Constants.UPLOAD_LOCAL_IMAGE: // 返回选择的图片
                // Only data is checked, not resultCode; a cancelled pick normally returns no data
                // and is ignored.
                if (data != null) {
                    Uri uri = data.getData();
                    DialogUtils.cropPhoto(this, uri);
                }
                break;
            case Constants.UPLOAD_CAMERA_IMAGE:        //调用照相机返回图片文件

                // The camera result is read from the file in Constants.photoFile, not from data.
                // If the camera was cancelled or that file is null, nothing is cropped.
                if(resultCode == RESULT_OK && Constants.photoFile != null){
                    Logger.e(TAG, "PAIZHAO:" + Constants.photoFile);
                    DialogUtils.cropPhoto(this, Uri.fromFile(Constants.photoFile));
                }
                break;
            // This result arrives after cropPhoto from either source, and a non-null bitmap ends
            // the screen with the same key and code as a preset.
            case Constants.PHOTO_REQUEST_CUT:    //取得裁剪后的图片
                if (data != null) {
                    // The cropped image is read from the "data" extra; if it is missing, the
                    // screen stays open with no message.
                    Bitmap headBitmap = data.getParcelableExtra("data");
                    Logger.e(TAG, "CAIJIAN:" + headBitmap);

                    if (headBitmap != null) {
                        Intent it = new Intent();
                        it.putExtra("imgBitmap", headBitmap);
                        IntentUtils.finish(this, it, Constants.SELECT_IMG);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 授权结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults[0] is the CAMERA result, as it is first in the requested array; the storage
        // results are not consulted. Other request codes are passed to the superclass.
        if(requestCode == Constants.MY_PERMISSIONS_REQUEST_CAMERA){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showSetPhoto();
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
