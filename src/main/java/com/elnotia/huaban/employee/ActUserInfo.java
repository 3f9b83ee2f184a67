/*
 * Shows the current user's name, nickname, mobile number and portrait from MainContext, and lets
 * the user change the nickname or the portrait. initData fills the fields on every onResume, so
 * changes made in ActUserInfoNick or fetched by updateData appear when this screen returns to the
 * front. Tapping the portrait row opens a bottom popup whose buttons route through onClick to a
 * camera or gallery intent. CropHelper receives the result through onActivityResult and reports
 * back through the CropHandler methods. A cropped photo is shown at once and uploaded, and the
 * user record is fetched again once the upload reports completion.
 */
package com.elnotia.huaban.employee;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnotia.huaban.employee.bean.User;
import com.elnotia.huaban.employee.bean.ValueFixer;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.ui.photo.BitmapUtil;
import com.dm.ui.photo.CropHandler;
import com.dm.ui.photo.CropHelper;
import com.dm.ui.photo.CropParams;
import com.dm.utils.DataValidation;
import com.dm.utils.SdCardUtil;
import com.dm.utils.ViewUtil;
import com.imgloader.ActCommonSingleImg;

import java.io.File;

public class ActUserInfo extends BaseActivity implements CropHandler, View.OnClickListener {
    @InjectView(click = "item_potrait", id = R.id.item_potrait)
    private View item_potrait;
    @InjectView(click = "item_nickname", id = R.id.item_nickname)
    private View item_nickname;
    @InjectView(id = R.id.mobile)
    private TextView mobile;
    @InjectView(id = R.id.nickname)
    private TextView nickname;
    @InjectView(id = R.id.name)
    private TextView name;
    @InjectView(id = R.id.portrait, click = "portraitClick")
    private ImageView portrait;
    View popView = null;
    View camView = null;
    View albumView = null;
    View cancelView = null;
    Pop pop = null;
    File tFile = new File(SdCardUtil.getNormalSDCardPath());
    public static Uri imageFileUri;
    public static final int requestCodeNick = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_user_info);
        mCropParams = new CropParams(this);
        setHeaderTitle("个人信息");
    }

    /**
     * Reads every value from the shared current user, not from this screen's state. With no photo
     * URL, ValueFixer picks a default image from E_sex instead; both cases are drawn with the
     * "round" style.
     */
    private void initData() {
        name.setText(MainContext.getCurrentUser().E_name);
        nickname.setText(MainContext.getCurrentUser().E_username);
        mobile.setText(MainContext.getCurrentUser().E_mobile);
        if (DataValidation.isEmpty(MainContext.getCurrentUser().E_photo)) {
            ViewUtil.bindView(portrait,ValueFixer.getManOrWomenImg(1, MainContext.getCurrentUser().E_sex),"round");
        } else {
            ViewUtil.bindView(portrait,MainContext.getCurrentUser().E_photo,"round");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Runs after an avatar upload so the server's photo URL replaces the local crop. Only the
     * nickname and photo are copied into the shared user before the fields are redrawn, and a
     * status other than success leaves everything unchanged.
     */
    private void updateData() {
        DhNet net = new DhNet();
        net.setUrl(Config.act_user_show);
        net.addParam("access_token", MainContext.getAccessToken());
        net.doGet(new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if ("success".equalsIgnoreCase(response.status)) {
                    User user = response.modelFrom(User.class, "data.user");
                    MainContext.getCurrentUser().E_username = user.E_username;
                    MainContext.getCurrentUser().E_photo = user.E_photo;
                    initData();
                }
            }
        });

    }

    public void item_nickname() {
        gotoActivityWithDefaultAnmi(ActUserInfoNick.class);
    }

    /**
     * Dismisses any earlier popup first, which undoes its window dimming and keeps only one
     * chooser open, then shows a new one at the bottom of the root view.
     */
    public void item_potrait() {
        if (pop != null) {
            pop.dismiss();
        }
        pop = new Pop();
        pop.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 控件的点击监听
     */
    @Override
    public void onClick(View v) {
        // Both image branches turn cropping on and compression off, which is the condition
        // onPhotoCropped checks before it displays and uploads the result. The URI refresh runs
        // first for every branch, cancel included.
        mCropParams.refreshUri();
        switch (v.getId()) {
            // 拍照获取图片
            case R.id.cam: {
                mCropParams.enable = true;
                mCropParams.compress = false;
                Intent intent = CropHelper.buildCameraIntent(mCropParams);
                // Whatever the request code, the result comes back through onActivityResult, which
                // hands it to CropHelper.
                startActivityForResult(intent, 128);
            }
            break;
            // 从相册获取图片
            case R.id.album: {
                mCropParams.enable = true;
                mCropParams.compress = false;
                Intent intent = CropHelper.buildGalleryIntent(mCropParams);
                startActivityForResult(intent, 127);
            }
            break;
            // 不获取图片
            case R.id.cancel: {
                if (pop != null) {
                    pop.dismiss();
                }
            }
            break;
        }
    }

    /**
     * Bottom sheet offering camera, album and cancel. The activity itself listens for clicks on
     * all three buttons, and popView, camView, albumView and cancelView are overwritten each time
     * a new Pop is built.
     */
    class Pop extends PopupWindow {

        public Pop() {
            // The background drawable, together with focusable and outside-touchable, lets a tap
            // outside the sheet close it.
            setBackgroundDrawable(new ColorDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.WRAP_CONTENT);
            setAnimationStyle(R.style.popupAnimation_push_bottom);
            // Dims the whole activity window to 30 percent opacity for as long as the sheet
            // exists; the overridden dismiss sets it back to 1.
            backgroundAlpha(0.3f);

            popView = LayoutInflater.from(mContext).inflate(R.layout.pop_choose_img, null);
            setContentView(popView);
            camView = popView.findViewById(R.id.cam);
            albumView = popView.findViewById(R.id.album);
            cancelView = popView.findViewById(R.id.cancel);
            camView.setOnClickListener(ActUserInfo.this);
            albumView.setOnClickListener(ActUserInfo.this);
            cancelView.setOnClickListener(ActUserInfo.this);

        }

        @Override
        public void dismiss() {
            super.dismiss();
            backgroundAlpha(1f);
        }

        /**
         * Changes the alpha of the activity's window, not the popup's, by rewriting its layout
         * attributes. The value runs from 0.0, fully transparent, to 1.0, opaque.
         */
        public void backgroundAlpha(float bgAlpha) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = bgAlpha; // 0.0-1.0
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onDestroy() {
        // Removes CropHelper's cached image files before the activity is torn down.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    /**
     * 上传图片的请求
     *
     * @param path
     */
    private void uploadImg(String path) {
        // The path is the local file produced by cropping; it is sent as the multipart field
        // avatar together with the access token.
        File file = new File(path);
        DhNet net = new DhNet(Config.user_udate_avatar);
        net.addParam("access_token", MainContext.getAccessToken()).addFile("avatar", file).upload(new NetTask(this) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                // Only a response whose "uploading" flag is false counts as the finished upload.
                // Only then are the toast shown, the popup closed and the user fetched again.
                if (response.isSuccess()) {
                    Boolean uploading = response.getBundle("uploading");
                    if (!uploading) {
                        showToast("上传完成");
                        if (pop.isShowing()) {
                            pop.dismiss();
                        }
                        updateData();
                    }
                }
            }

            @Override
            public void onErray(Response response) {
                super.onErray(response);
            }
        });
    }

    /**
     * 裁切完成之后会自动调用此方法
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        // Both picker branches in onClick set compress to false, so each crop ends here: the
        // bitmap is decoded from the URI for immediate display, and the same file is uploaded.
        if (!mCropParams.compress) {
            portrait.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));
            uploadImg(uri.getPath());
        }
    }

    /**
     * 无效果
     */
    @Override
    public void onCompressed(Uri uri) {
    }

    /**
     * 处理失败方法
     *
     * @param message
     */
    @Override
    public void onFailed(String message) {
        showToast("操作失败");
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // Lets CropHelper start its own intents through this activity, so their results also
        // return through onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCancel() {
    }

    /**
     * 处理图片 接口
     */
    CropParams mCropParams;

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    /**
     * 返回结果交给CropHelper处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to CropHelper together with this handler, whatever its request
        // code.
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    public void portraitClick() {
        // The full-size viewer opens only when the user has a photo URL; while the sex-based
        // default image is shown, a tap does nothing.
        if (!DataValidation.isEmpty(MainContext.getCurrentUser().E_photo)) {
            Bundle bundle = new Bundle();
            bundle.putString("image_url", MainContext.getCurrentUser().E_photo);
            this.gotoActivity(ActCommonSingleImg.class, bundle);
        }
    }
}
