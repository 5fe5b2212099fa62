/*
 * Lets the signed-in user edit their profile (head photo, name, email, sex and birthday) and send
 * the changes to the server. The user record comes from UserManager in onCreate and fills the
 * screen. Text, sex and date edits stay in fields until the save button posts them through
 * updateUserInfo. A new photo goes its own way: TakePhoto returns a compressed image to
 * takeSuccess, mHandler shows it, SaveBitmapTask writes it as a PNG in the background, and
 * sendHeadImg2Server uploads it. Both paths write the changed record through the greenDAO
 * UserTableDao and then call UserManager.setInstanceNull.
 */
package com.lannoria.rendara.module.me;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendara.greendao.UserTable;
import com.rendara.greendao.UserTableDao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.base.MyApplication;
import com.lannoria.rendara.config.Constants;
import com.lannoria.rendara.http.OkHttpClientManager;
import com.lannoria.rendara.http.UserManager;
import com.lannoria.rendara.http.url.UserMethod;
import com.lannoria.rendara.http.url.HttpBaseUrl;
import com.lannoria.rendara.listener.SoftKeyBoardListener;
import com.lannoria.rendara.utils.BitmapUtils;
import com.lannoria.rendara.utils.CheckUtils;
import com.lannoria.rendara.utils.ConditionsUtils;
import com.lannoria.rendara.utils.DialogUtils;
import com.lannoria.rendara.utils.DpToPxUtils;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.Logger;
import com.lannoria.rendara.utils.TimeUtils;
import com.lannoria.rendara.utils.ToastUtils;
import com.lannoria.rendara.utils.ToolsUtils;
import com.lannoria.rendara.view.time.ScreenInfo;
import com.lannoria.rendara.view.time.WheelMain;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TakePhoto reports results through TakeResultListener. It asks this activity through
 * InvokeListener before starting an action that needs a permission.
 */
public class MyInfoActivity extends BaseActivity implements
        View.OnClickListener, TakePhoto.TakeResultListener, InvokeListener {
    private final String TAG = "MyInfoActivity";
    private ImageView ivBreak;
    private TextView tvRight;
    private RelativeLayout rlPhoto;
    private ImageView ivPhoto;
    private Dialog cameraDialog;
    /**
     * Holds "M" or "F" once picked in the sex dialog, or whatever the stored record held. It is
     * sent unchanged on save.
     */
    private String sex = "";
    private TextView tvSex;
    private String email = null;
    private String name = null;
    /**
     * A dash-separated date string. It is loaded from the record and replaced by the date picker.
     * showCalendarPopupWindow parses it, and saving is refused while it is empty.
     */
    private String birth = null;
    private String photoUrl = null;
    private RelativeLayout rlSex;
    private TextView tvNameLabelBig;
    private TextView tvNameLabelSmall;
    private EditText etName;
    private RelativeLayout rlName;
    private RelativeLayout rlEmail;
    private TextView tvEmailLabelBig;
    private TextView tvEmailLabelSmall;
    private EditText etEmail;
    private RelativeLayout rlAge;
    private TextView tvAge;
    private TextView tvTitle;
    /**
     * The cached user record. It is updated in place after a successful upload or save and then
     * written back through getUserDao. When it is null, initEvents leaves every field at its
     * layout default.
     */
    private UserTable userDto = null;
    private TakePhoto takePhoto;
    /**
     * Kept only when invoke gets a WAIT result, so onRequestPermissionsResult can hand the pending
     * TakePhoto call back to PermissionManager.
     */
    private InvokeParam invokeParam;
    private Dialog sex_dialog;
    private Dialog loadingDialog = null;

    //消息处理
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://显示头像
                    // takeSuccess sets mHeadBitmap before sending what=1, so this shows the newest
                    // image, rounded. The unrounded bitmap then goes to SaveBitmapTask to be saved
                    // and uploaded.
                    ivPhoto.setImageBitmap(BitmapUtils.toRoundBitmap(mHeadBitmap));
                    //保存头像bitmap到本地
                    new SaveBitmapTask().execute(mHeadBitmap);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        // Must run before any photo action. configCompress, configTakePhotoOption and
        // selectPhotoType use the takePhoto field directly and do not create it.
        getTakePhoto();
        // Read before assignViews and initEvents, because initEvents fills the views from this
        // record.
        userDto = UserManager.getInstance(this).getUserDto();
        assignViews();
        initEvents();
    }

    private void assignViews() {
        ivBreak = (ImageView) findViewById(R.id.iv_break);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        rlPhoto = (RelativeLayout) findViewById(R.id.rl_photo);
        ivPhoto = (ImageView) findViewById(R.id.iv_photo);
        rlName = (RelativeLayout) findViewById(R.id.rl_name);
        tvNameLabelBig = (TextView) findViewById(R.id.tv_name_label_big);
        tvNameLabelSmall = (TextView) findViewById(R.id.tv_name_label_small);
        etName = (EditText) findViewById(R.id.et_name);
        rlEmail = (RelativeLayout) findViewById(R.id.rl_email);
        tvEmailLabelBig = (TextView) findViewById(R.id.tv_email_label_big);
        tvEmailLabelSmall = (TextView) findViewById(R.id.tv_email_label_small);
        etEmail = (EditText) findViewById(R.id.et_email);
        rlSex = (RelativeLayout) findViewById(R.id.rl_sex);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        rlAge = (RelativeLayout) findViewById(R.id.rl_age);
        tvAge = (TextView) findViewById(R.id.tv_age);
        loadingDialog = DialogUtils.getLoadingDialog(this, getString(R.string.loading));

        // The save button starts greyed and disabled. setSaveButton enables it only after an edit:
        // keyboard shown, sex picked, date confirmed or photo taken.
        ivBreak.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.INVISIBLE);
        tvRight.setText(getString(R.string.save));
        tvRight.setBackgroundResource(R.mipmap.button_save_null);
        tvRight.setTextColor(Color.parseColor("#cccccc"));
        tvRight.setFocusable(false);
        tvRight.setFocusableInTouchMode(false);
        tvRight.setClickable(false);
        tvRight.setEnabled(false);

        rlName.setOnClickListener(this);
        rlEmail.setOnClickListener(this);
        ivBreak.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        rlAge.setOnClickListener(this);
        // Caps the name length while typing. See EditChangedListener.
        etName.addTextChangedListener(new EditChangedListener());//给姓名编辑框添加监听
    }

    /**
     * 拍照成功 设置头像
     *
     * @param result
     */
    @Override
    public void takeSuccess(TResult result) {
        // The compressed path is filled because configCompress turns compression on before every
        // pick or capture. A null path or an undecodable file leaves the screen unchanged.
        if (result.getImage().getCompressPath() != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(result.getImage().getCompressPath());
            if (bitmap != null) {
                mHeadBitmap = bitmap;
                // The image is shown, saved and uploaded at once, without waiting for the save
                // button. The button is still enabled here so the other fields can be saved.
                mHandler.sendEmptyMessage(1);
                tvRight.setBackgroundResource(R.drawable.btn_save_selector);
                setSaveButton();
            }
        }
    }

    /**
     * 发送头像到服务器
     */
    private void sendHeadImg2Server(String filePath, File imgFile) {
        // Streams the cached PNG as raw octet-stream content. The file is not read into memory
        // first.
        RequestBody image = createProgressRequestBody(MediaType.parse("application/octet-stream"), imgFile);

        // Multipart form with two parts. "imgFile" carries the file under the name filePath, which
        // is the random "headImg<uuid>.png" name from SaveBitmapTask, not the cache file's own
        // name. "userCode" names the user.
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("imgFile", filePath, image)
                .addFormDataPart("userCode", userDto.getUserCode())
                .build();
        // Only a returnCode of "0" counts as success. The message body of that response is taken
        // as the new head image URL.
        OkHttpClientManager.getInstance().postImg(HttpBaseUrl.BASE_URL + UserMethod.SENDHEAD.getValue(), requestBody, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                ToastUtils.showMessage(MyInfoActivity.this.getBaseContext(), getString(R.string.text_sendheadfail));
                Log.e(TAG, "onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                String returnCode = ToolsUtils.getReturnCode(response);
                Log.e(TAG, "onResponse: " + response);
                if ("0".equals(returnCode)) {
                    ToastUtils.showMessage(MyInfoActivity.this.getBaseContext(), getString(R.string.text_sendheadsuccess));
                    String url = ToolsUtils.getMesssageBody(response);
                    userDto.setHeadImgUrl(url);
                    getUserDao().update(userDto);
                    // Same step as after a profile save: the record is written to the local
                    // database first, then UserManager.setInstanceNull is called.
                    UserManager.getInstance(MyInfoActivity.this).setInstanceNull();
                } else {
                    ToastUtils.showMessage(MyInfoActivity.this.getBaseContext(), getString(R.string.text_sendheadfail));
                }
            }
        });
    }

    /**
     * Wraps the file in an OkHttp RequestBody that reports a known length and copies the file into
     * the request sink in chunks.
     */
    public <T> RequestBody createProgressRequestBody(final MediaType contentType, final File file) {
        byte[] mfileData = null;
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // For a file-backed body this is file.length(), so the multipart request can carry
                // an exact length.
                return mfileData == null ? file.length() : mfileData.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    if (mfileData == null) {
                        source = Okio.source(file);
                    } else {
                        source = Okio.source(new ByteArrayInputStream(mfileData));
                    }
                    Buffer buf = new Buffer();
                    long remaining = contentLength();
                    long current = 0;
                    // Reads at most 2048 bytes per step into buf and writes exactly what was read,
                    // until the source returns -1. A 5000-byte file takes three reads: 2048, 2048,
                    // 904.
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        current += readCount;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The exception is rethrown after printing, so OkHttp still fails the request
                    // and onFailure runs. The finally block closes the source either way.
                    throw e;
                } finally {
                    if (source != null) source.close();
                }
            }
        };
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionManager turns the raw grant results into a type. handlePermissionsResult then
        // resumes or drops the stored invokeParam through the TakePhoto listeners on this
        // activity.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // WAIT means a permission request is in flight. The call is kept until
        // onRequestPermissionsResult arrives, and other types are passed straight back to
        // TakePhoto.
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }


    /**
     * Only enables the button and sets its text white. Each caller sets the active background
     * itself just before calling this.
     */
    private void setSaveButton() {
        tvRight.setEnabled(true);
        tvRight.setFocusable(true);
        tvRight.setFocusableInTouchMode(true);
        tvRight.setClickable(true);
        tvRight.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * 初始化赋值
     */
    private void initEvents() {
        // For sex, an empty value shows the "select" prompt, "F" shows female, and any other
        // non-empty value shows male.
        if (userDto != null) {
            sex = userDto.getSex();
            email = userDto.getEmail();
            name = userDto.getUserName();
            birth = userDto.getBirthday();
            photoUrl = userDto.getHeadImgUrl();
            if (!TextUtils.isEmpty(name)) {
                etName.setText("" + name);
                tvNameLabelBig.setText("" + name);
            } else {
                tvNameLabelBig.setText(getResources().getString(R.string.enter_name));
            }
            if (!TextUtils.isEmpty(email)) {
                etEmail.setText("" + email);
                tvEmailLabelBig.setText("" + email);
            } else {
                tvEmailLabelBig.setText(getResources().getString(R.string.enter_email));
            }
            if (TextUtils.isEmpty(sex)) {
                tvSex.setText(getString(R.string.select_sex));
            } else if ("F".equals(sex)) {
                tvSex.setText(getString(R.string.female));
            } else {
                tvSex.setText(getString(R.string.male));
            }
            if (!TextUtils.isEmpty(birth)) {
                // The stored birthday is shown as whatever TimeUtils.calculateDatePoor derives
                // from it, not as the raw date.
                tvAge.setText(TimeUtils.calculateDatePoor(birth));
            }
            setImg();
        }
        // setText above leaves the cursor at the start, so it is moved to the end of any preloaded
        // text.
        etName.setSelection(etName.getText().length());//光标放在文本最后
        etEmail.setSelection(etEmail.getText().length());//光标放在文本最后

        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // Opening the keyboard counts as an edit, so the save button is enabled even if
                // the text is never changed.
                tvRight.setBackgroundResource(R.drawable.btn_save_selector);
                setSaveButton();
            }

            @Override
            public void keyBoardHide(int height) {
                // When the keyboard closes, both fields go back to label mode. Each edit text is
                // made non-focusable and hidden, and its large label shows the trimmed text, or
                // the "enter" prompt when the text is empty.
                etName.setFocusable(false);
                etName.setFocusableInTouchMode(false);
                tvNameLabelBig.setVisibility(View.VISIBLE);
                tvNameLabelSmall.setVisibility(View.INVISIBLE);
                tvNameLabelBig.setText(etName.getText().toString().trim());
                if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                    tvNameLabelBig.setText(getResources().getString(R.string.enter_name));
                } else {
                    tvNameLabelBig.setText(etName.getText().toString().trim());
                }
                etName.setVisibility(View.INVISIBLE);

                etEmail.setFocusable(false);
                etEmail.setFocusableInTouchMode(false);
                tvEmailLabelBig.setVisibility(View.VISIBLE);
                tvEmailLabelSmall.setVisibility(View.INVISIBLE);
                etEmail.setVisibility(View.INVISIBLE);
                if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
                    tvEmailLabelBig.setText(getResources().getString(R.string.enter_email));
                } else {
                    tvEmailLabelBig.setText(etEmail.getText().toString().trim());
                }
            }
        });
    }

    /**
     * 设置头像
     */
    private void setImg() {
        String url = userDto.getHeadImgUrl();
        // A saved local copy comes first. A remote URL is used only if it starts with "http", and
        // otherwise the koala_mid resource is shown.
        Bitmap localBitmap = BitmapUtils.getLocalBitmap(userDto.getHeadImg());
        if (localBitmap != null) {
            ivPhoto.setImageBitmap(BitmapUtils.toRoundBitmap(localBitmap));
        } else if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            // The image is decoded at a 100dp square, converted to pixels for this screen density.
            ImageSize imageSize = new ImageSize(DpToPxUtils.dip2px(this, 100.0F),
                    DpToPxUtils.dip2px(this, 100.0F));
            ImageLoader.getInstance().loadImage(url,
                    imageSize, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            ivPhoto.setImageResource(R.mipmap.koala_mid);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap bitmap) {
                            // A completed load with no bitmap is handled like a failure and falls
                            // back to the default image.
                            if (bitmap == null) {
                                ivPhoto.setImageResource(R.mipmap.koala_mid);
                            } else {
                                ivPhoto.setImageBitmap(DpToPxUtils.toRoundBitmap(bitmap));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        } else {
            ivPhoto.setImageResource(R.mipmap.koala_mid);
        }
    }

    private UserTableDao getUserDao() {
        return MyApplication.getInstance().getDaoSession().getUserTableDao();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // RESULT_EDIT_MYINFO is the same result a successful save returns. The cached user is
            // cleared so the caller reloads it.
            case R.id.iv_break:
                setResult(Constants.RESULT_EDIT_MYINFO);
                UserManager.getInstance(this).setInstanceNull();
                IntentUtils.finish(this);
                break;
            case R.id.iv_photo:  //拍照和相册
                // Only CAMERA is checked. If it is missing, camera and both storage permissions
                // are requested together under MY_PERMISSIONS_REQUEST_CAMERA.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.MY_PERMISSIONS_REQUEST_CAMERA);
                } else {
                    showSetPhoto();
                }
                break;
            case R.id.rl_age:
                // birth is passed so the picker opens on the current value, or on values from
                // TimeUtils when it is empty.
                showCalendarPopupWindow(this, v, birth);
                break;
            case R.id.rl_email://邮箱
                // Swaps the email row into edit mode. The large label hides and the small one
                // shows. The field must be made focusable again before requestFocus, because
                // keyBoardHide made it non-focusable, and requestFocus does nothing on a
                // non-focusable view.
                tvEmailLabelBig.setVisibility(View.INVISIBLE);
                tvEmailLabelSmall.setVisibility(View.VISIBLE);
                etEmail.setVisibility(View.VISIBLE);
                etEmail.setFocusable(true);
                etEmail.setFocusableInTouchMode(true);
                etEmail.requestFocus();
                showSoftInput(etEmail);
                break;
            case R.id.rl_name://姓名 
                tvNameLabelBig.setVisibility(View.INVISIBLE);
                tvNameLabelSmall.setVisibility(View.VISIBLE);
                etName.setVisibility(View.VISIBLE);
                etName.setFocusable(true);
                etName.setFocusableInTouchMode(true);
                etName.requestFocus();
                showSoftInput(etName);
                break;
            case R.id.rl_sex:
                // A new sex dialog is built on every tap and kept in sex_dialog so its buttons can
                // dismiss it.
                sex_dialog = showDialog(MyInfoActivity.this);
                sex_dialog.show();
                break;
            case R.id.tv_right: //保存
                // Name and email are re-read and trimmed from the edit texts now, so text typed
                // since the last keyboard hide is included.
                name = etName.getText().toString().trim();
                email = etEmail.getText().toString().trim();

                // Checks run in order and stop at the first failure: nickname rule, email present,
                // email format, birthday chosen. Sex is not checked and may go out empty.
                if (!CheckUtils.verifyNickname(this, name)) {
                    return;
                } else if (TextUtils.isEmpty(email)) {
                    ToastUtils.showMessage(this, getString(R.string.email_not_null));
                    return;
                } else if (!CheckUtils.EmailFormat(email)) {
                    ToastUtils.showMessage(this, getString(R.string.email_error));
                    return;
                } else if (TextUtils.isEmpty(birth)) {
                    ToastUtils.showMessage(this, getString(R.string.select_birth));
                    return;
                } else {
                    updateUserInfo(name, email, birth, sex);
                }
                break;
            default:
                break;
        }
    }

    private void showSetPhoto() {
        // The dialog is built only once and reused. onActivityResult nulls it, so the next tap
        // after a pick or capture builds a new one.
        if (cameraDialog == null) {
            cameraDialog = getCameraOrImage(this);
            cameraDialog.show();
        } else if (!cameraDialog.isShowing()) {
            cameraDialog.show();
        }
    }

    public Dialog getCameraOrImage(Context context) {
        Dialog dialog = new Dialog(context, R.style.no_title);

        // The back key closes the dialog but an outside touch does not. The two choice buttons
        // leave it open, and onActivityResult closes it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_camera, null);
        TextView xcxz = (TextView) view.findViewById(R.id.text_xcxz);
        TextView xjpz = (TextView) view.findViewById(R.id.text_xjpz);
        TextView cancel = (TextView) view.findViewById(R.id.text_cancel);

        dialog.getWindow().setWindowAnimations(
                R.style.main_menu_animstyle);
        // text_xcxz starts type 1 and text_xjpz starts type 2. See selectPhotoType for what each
        // type does.
        xcxz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhotoType(1);

            }
        });

        xjpz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhotoType(2);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        return dialog;

    }

    /**
     * 配置TakePhotoOption
     */
    private void configTakePhotoOption() {
        // With its own gallery on, TakePhoto uses its built-in picker, and image correction is
        // turned on for picked images.
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(true);
        builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());

    }

    /**
     * 初始化takePhoto
     *
     * @return
     */
    public TakePhoto getTakePhoto() {
        // Created once, lazily. Binding through TakePhotoInvocationHandler routes
        // permission-needing calls through invoke on this activity before they run.
        if (takePhoto == null) {
            Log.e("aaaa", "takePhoto");
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }

        return takePhoto;
    }

    /**
     * 配置压缩信息
     */
    private void configCompress() {
        // Luban compression aims for at most 102400 bytes and 800x800 pixels. Its output path is
        // what takeSuccess reads.
        int maxSize = 100 * 1024; //压缩图片大小 单位byte
        int width = 800; //压缩图片宽 单位px
        int height = 800; //压缩图片高 单位px
        LubanOptions option = new LubanOptions.Builder().setMaxHeight(height).setMaxWidth(width).setMaxSize(maxSize).create();
        CompressConfig config = CompressConfig.ofLuban(option);
        // Only the compressed copy is kept. Progress display is turned off by the false passed
        // below.
        config.enableReserveRaw(false); //设置压缩是否保留原图
        takePhoto.onEnableCompress(config, false); //设置是否显示进度

    }

    private void selectPhotoType(int photoType) {
        // Each capture gets a new file under "temp" on external storage, named by the current time
        // in milliseconds. The directory is created first if it is missing.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // The Uri is used only for a camera capture. The gallery path ignores it.
        Uri imageUri = Uri.fromFile(file);
        configCompress();//配置压缩信息
        configTakePhotoOption(); //配置拍照和相册选取信息
        // Type 1 picks a single image from the gallery, since the limit is 1. Any other value
        // opens the camera and writes to imageUri. Compression and options are set just before, so
        // each call uses the current settings.
        if (photoType == 1) {
            takePhoto.onPickMultiple(1);
        } else {
            takePhoto.onPickFromCapture(imageUri);
        }
    }

    /**
     * 显示软键盘
     */
    public void showSoftInput(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as a soft request, which the system may decline.
        inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private void updateUserInfo(final String nickName, final String eMail, final String bir, final String sex) {
        JSONObject json = new JSONObject();
        try {
            // A new object with one value per key, so accumulate stores each value as a plain
            // field and not an array.
            json.accumulate("userName", nickName);
            json.accumulate("email", eMail);
            json.accumulate("birthday", bir);
            json.accumulate("sex", sex);
            Logger.e(TAG, "json:" + json);
            OkHttpClientManager.postJsonAndHeader(HttpBaseUrl.BASE_URL + UserMethod.UPDATE_USER_INFO.getValue(),
                    new OkHttpClientManager.StringCallback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            Logger.e(TAG, "request:" + request);
                            ToastUtils.showMessage(MyInfoActivity.this, getString(R.string.net_bad));
                        }

                        @Override
                        public void onResponse(String response) {
                            Logger.e(TAG, "response:" + response);
                            String returnCode = ToolsUtils.getReturnCode(response);
                            // Only a "0" return code updates the record. Any other code, or a
                            // failed request, leaves the record unchanged and the screen open.
                            if ("0".equals(returnCode)) {
                                userDto.setUserName(nickName);
                                userDto.setEmail(eMail);
                                userDto.setBirthday(bir);
                                userDto.setSex(sex);
                                getUserDao().update(userDto);
                                UserManager.getInstance(MyInfoActivity.this).setInstanceNull();
                                ToastUtils.showMessage(MyInfoActivity.this, getString(R.string.save_ok));
                                // Same result code as the back button, so the calling screen
                                // handles a save and a plain exit the same way.
                                setResult(Constants.RESULT_EDIT_MYINFO);
                                IntentUtils.finish(MyInfoActivity.this);
                            }
                        }
                    }, json);
        } catch (JSONException e) {
            // A JSON error means no request is sent and nothing is shown to the user.
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto must see every activity result first, because it turns camera and gallery
        // results into takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Closing and dropping the chooser here makes showSetPhoto build a new one next time.
        if (cameraDialog != null && cameraDialog.isShowing()) {
            cameraDialog.dismiss();
            cameraDialog = null;
        }
    }

    /**
     * 显示Dialog
     *
     * @param context
     * @return
     */
    public Dialog showDialog(Context context) {
        // The sex chooser slides in at the bottom with the menu animation. Picking male or female
        // sets sex to "M" or "F", updates the label, closes the dialog through sex_dialog and
        // enables save.
        Dialog dialog = new Dialog(context, R.style.no_title);
        Window win = dialog.getWindow();
        win.setWindowAnimations(R.style.main_menu_animstyle);//添加动画
        win.setGravity(Gravity.BOTTOM);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sex, null);
        TextView tv_male = (TextView) view.findViewById(R.id.tv_male);
        TextView tv_female = (TextView) view.findViewById(R.id.tv_female);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);

        tv_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSex.setText(context.getResources().getString(R.string.male));
                sex = "M";
                if (sex_dialog != null && sex_dialog.isShowing()) {
                    sex_dialog.dismiss();
                }
                tvRight.setBackgroundResource(R.drawable.btn_save_selector);
                setSaveButton();
            }
        });

        tv_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSex.setText(context.getResources().getString(R.string.female));
                sex = "F";
                if (sex_dialog != null && sex_dialog.isShowing()) {
                    sex_dialog.dismiss();
                }
                tvRight.setBackgroundResource(R.drawable.btn_save_selector);
                setSaveButton();
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. sex and the label keep their previous values.
                if (sex_dialog != null && sex_dialog.isShowing()) {
                    sex_dialog.dismiss();
                }
            }
        });

        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 显示日历
     *
     * @param ctx
     * @param view
     * @param birthday
     */
    @SuppressWarnings("ResourceType")
    private void showCalendarPopupWindow(Context ctx, View view, String birthday) {
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.calendar_popup, null);
        // Full-width popup. A BitmapDrawable background is set along with outside-touchable, so a
        // touch outside closes it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        FrameLayout timer_edit = (FrameLayout) contentView
                .findViewById(R.id.timer_edit);
        View timepickerview = View.inflate(ctx, R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        final WheelMain wheelMain = new WheelMain(timepickerview);
        wheelMain.screenheight = screenInfo.getHeight();
        // Without a birthday, the picker starts from three TimeUtils.getNowTime values, with the
        // second lowered by one, the same way as the parsed month below.
        if (TextUtils.isEmpty(birthday)) {
            wheelMain.initDateTimePicker(TimeUtils.getNowTime(1), TimeUtils.getNowTime(2) - 1, TimeUtils.getNowTime(3));
        } else {
            // The date must have at least three dash-separated integer parts, or parsing throws.
            // The month is passed one lower: "1990-05-12" gives (1990, 4, 12).
            String[] bir = birthday.split("-");
            wheelMain.initDateTimePicker(Integer.parseInt(bir[0]), Integer.parseInt(bir[1]) - 1,
                    Integer.parseInt(bir[2]));
        }
        timer_edit.addView(timepickerview);
        TextView data_cancle = (TextView) contentView.findViewById(R.id.data_cancle);
        TextView data_sure = (TextView) contentView.findViewById(R.id.data_sure);

        data_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

            }
        });
        data_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("data:" + TimeUtils.formatTime(wheelMain.getTime()) + ";;;;;" + TimeUtils.calculateDatePoor(TimeUtils.formatTime(wheelMain.getTime())));
                // Confirming shows the value derived by calculateDatePoor and stores the formatted
                // date in birth, which the save button sends.
                tvAge.setText(TimeUtils.calculateDatePoor(TimeUtils.formatTime(wheelMain.getTime())));
                birth = TimeUtils.formatTime(wheelMain.getTime());
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                tvRight.setBackgroundResource(R.drawable.btn_save_selector);
                setSaveButton();
            }
        });

        popupWindow.setAnimationStyle(R.style.main_menu_animstyle);
        // Anchors on the view found by the tapped view's id and opens at the bottom of the window.
        popupWindow.showAtLocation((View) findViewById(view.getId()), Gravity.BOTTOM, 0, 0); // 在指定view下弹出菜单

    }

    /**
     * The latest decoded head image, written by takeSuccess and read when mHandler handles what=1.
     */
    Bitmap mHeadBitmap;//头像

    /**
     * 后台保存头像bitmap到本地，完成后上传到服务器
     */
    private class SaveBitmapTask extends AsyncTask<Bitmap, Integer, File> {

        private File mResult; // 获取的头像图片文件
        private String fliePath; //上传时使用的头像文件名

        public SaveBitmapTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected File doInBackground(Bitmap... params) {
            // With no bitmap, null is returned and onPostExecute does not upload anything.
            if (params == null || params.length == 0) {
                return null;
            }
            Bitmap bitmap = params[0];
            if (bitmap == null) {
                return null;
            }
            FileOutputStream out = null;
            File imgFile = null;
            // 1. 先判断文件夹是否存在
            File dirFile = new File(getExternalCacheDir(), "headImg");
            // Files go in a "headImg" folder under the app's external cache directory, which is
            // created if missing.
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            // Two separate random UUIDs are used here: fliePath is the name sent in the upload,
            // and filePath is the name of the file on disk.
            fliePath = "headImg" + UUID.randomUUID() + ".png";
            String filePath = dirFile + File.separator + UUID.randomUUID().toString() + ".png";
            imgFile = new File(filePath);
            if (!imgFile.exists()) {
                try {
                    imgFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //将bitmap存储为文件
            try {
                out = new FileOutputStream(imgFile);
                // PNG is lossless, so the quality value of 70 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
                out.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return imgFile;
        }

        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the upload starts from there once the file
            // has been written.
            if (result != null) {
                mResult = result;
                sendHeadImg2Server(fliePath, result);
            }
        }
    }

    /**
     * Watches the name field and cuts it back to the length limit for the current language.
     */
    class EditChangedListener implements TextWatcher {
        String[] dataArr;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String data = etName.getText().toString();
            String languages = ConditionsUtils.getLanguages();
            // "CN", "TW" and "HK" allow at most 10 characters, and every other language allows 30.
            // Typing an 11th character under "CN" shows a toast and keeps the first 10.
            if ((languages.equals("CN") || languages.equals("TW") || languages.equals("HK"))) {
                if (data.length() > 10) {//判断文本中的内容长度是否大于所规定的长度
                    Toast.makeText(getApplicationContext(), R.string.Mine_nickName_wrong,
                            Toast.LENGTH_SHORT).show();
                    String text = data.substring(0, 10);//截取规定长度的数据
                    // setText triggers this watcher again, but the text now fits the limit, so the
                    // second pass changes nothing and there is no loop.
                    etName.setText(text);//将剩余的数据存储到文本中
                    etName.setSelection(text.length());//将光标移到文本最后
                }
            } else {
                if (data.length() > 30) {//判断文本中的内容长度是否大于所规定的长度
                    Toast.makeText(getApplicationContext(), R.string.Mine_nickName_wrong,
                            Toast.LENGTH_SHORT).show();
                    String text = data.substring(0, 30);//截取规定长度的数据
                    etName.setText(text);//将剩余的数据存储到文本中
                    etName.setSelection(text.length());//将光标移到文本最后
                }

            }
        }
    }
}
