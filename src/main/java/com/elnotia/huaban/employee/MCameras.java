/*
 * Lists the current kindergarten's cameras with pull-to-refresh and starts playback when a row is
 * tapped. updateData runs on every onResume and on each pull. It stores the camera list and
 * interface data in responseCams, saves the interface name and password into accountPref, and
 * refills beanAdapter. Each row shows the camera name, its watch times, an enabled or disabled
 * icon, and a cached thumbnail file. A tap on a playable row opens ActCameraSDK for type "3" or
 * ActCameraMedia for type "2", then a background thread grabs a frame from the stream and saves it
 * as that camera's thumbnail. The row's set button opens MCameraSet.
 */
package com.elnotia.huaban.employee;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.elnotia.huaban.employee.bean.Camera;
import com.elnotia.huaban.employee.bean.CameraInterface;
import com.elnotia.huaban.employee.bean.ResponseCams;
import com.elnotia.huaban.employee.db.AccountPref;
import com.dm.adapter.BeanAdapter;
import com.dm.ioc.anno.Inject;
import com.dm.ioc.anno.InjectView;
import com.dm.network.DhNet;
import com.dm.network.NetTask;
import com.dm.network.Response;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.FileUtil;
import com.dm.utils.ImageUtil;
import com.dm.utils.ViewUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;
import wseemann.media.demo.Constants;
import wseemann.media.demo.Metadata;

/**
 * 摄像头直播
 */
@SuppressLint({ "SimpleDateFormat" })
public class MCameras extends BaseActivity {
    @InjectView(id = R.id.listview, itemClick = "onItemClick")
    ListView listview;

    @InjectView(id = R.id.ptr)
    PtrClassicFrameLayout mPtrFrame;

    // Result of the last successful fetch. bindView and onItemClick both index responseCams.list
    // by adapter position, which works because the adapter is filled from this same list in the
    // same order.
    ResponseCams responseCams;
    BeanAdapter<Camera> beanAdapter = null;

    // Camera from the most recent row tap.
    Camera cam = null;

    @Inject
    AccountPref accountPref;

    @Override
    @SuppressLint({ "SimpleDateFormat" })
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_cameras);
        setHeaderTitle(getString(R.string.str_live_video));
        // 下拉刷新
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A pull starts updateData, which ends the refresh when the response arrives.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                updateData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(
                        frame, content, header);
            }
        });

        beanAdapter = new BeanAdapter<Camera>(getContext(),
                R.layout.item_cam) {

            @Override
            public void bindView(View itemV, int position, Camera jo) {
                BeanAdapter.ViewHolder holder = BeanAdapter.ViewHolder
                        .getHolder(itemV);
                ImageView view = (ImageView) holder.getView(R.id.img);
                // Commas become spaces for display, for example "08:00-11:30,14:00-17:00" becomes
                // "08:00-11:30 14:00-17:00".
                String time = jo.CM_watch_time.replaceAll(",", " ");

                ViewUtil.bindView(holder.getView(R.id.name), jo.CM_name);
                Camera cam = responseCams.list.get(position);

                CameraInterface kobe = responseCams.kobe;

                // 摄像头的观看时间
                String cmwatchtimeString = cam.CM_watch_time;

                // The disabled icon and the "仅园长可看" suffix appear when Utils.isInValidTime returns
                // false for the watch times, or when CM_is_show is "0".
                if (!Utils.isInValidTime(cmwatchtimeString)
                        || "0".equals(jo.CM_is_show)) {// 仅园长可看
                    ViewUtil.bindView(
                            holder.getView(R.id.img),
                            R.drawable.icon_cam_disable,
                            "defalut");
                    time += "    仅园长可看";
                } else {// 可见可看
                    ViewUtil.bindView(
                            holder.getView(R.id.img),
                            R.drawable.icon_cam_enable,
                            "defalut");
                }
                // The thumbnail path matches the "__" + CM_id name used by getBitMap, with ".png"
                // added. If no file exists yet, the pic view is left unchanged.
                Bitmap bit = ImageUtil.readBitMap(FileUtil
                        .getImageDir() + "/__" + jo.CM_id + ".png");
                if (bit != null) {
                    ViewUtil.bindView(holder.getView(R.id.pic), bit, "defalut");
                }
                ViewUtil.bindView(holder.getView(R.id.time), time);
            }
        };

        beanAdapter.clear();
        listview.setAdapter(beanAdapter);
        beanAdapter.setOnInViewClickListener(R.id.set,
                new BeanAdapter.InViewClickListener() {

                    @Override
                    public void OnClickListener(View parentV, View v,
                                                Integer position, Object values) {
                        Bundle bundle = new Bundle();
                        // The row's own Camera is passed on, so MCameraSet edits exactly what this
                        // row shows.
                        bundle.putSerializable("data", beanAdapter.getItem(position));
                        gotoActivityWithDefaultAnmi(MCameraSet.class, bundle);
                    }
                });
    }

    /*
     * 通过摄像头API获取摄像头的URL
     */
    private void updateData() {
        DhNet net = new DhNet();
        net.setUrl(Config.camera_list);
        // The list is requested for the current kindergarten's K_id.
        net.addParam("kid", (MainContext.getCurrKindergarten().K_id));
        net.addParam("access_token", MainContext.getAccessToken());
        net.doGet(new NetTask(this) {
            @Override
            public void doInUI(
                    Response response, Integer transfer) {
                if ("success".equalsIgnoreCase(response.status)) {
                    responseCams = new ResponseCams();
                    responseCams.list = response.listFrom(Camera.class,
                            "data.list");
                    // data里面的interface
                    String inte = JSONObject.parseObject(response.data)
                            .getString("interface");
                    // The credentials are stored only when data.interface is present and is not
                    // the text "null". accountPref is committed in that branch even if the model
                    // parse returns null.
                    if (inte != null && !"null".equals(inte)) {
                        responseCams.kobe = response.modelFrom(
                                CameraInterface.class, "data.interface");
                        if (responseCams.kobe != null) {
                            accountPref.PI_P_name = responseCams.kobe.EI_E_name;
                            accountPref.PI_P_pwd = responseCams.kobe.EI_E_pwd;
                        }
                        accountPref.commit();
                    }
                    // The adapter is cleared on success even if list is null, which leaves an
                    // empty list on screen.
                    beanAdapter.clear();
                    if (responseCams.list != null) {
                        beanAdapter.addAll(responseCams.list);
                    }
                    beanAdapter.notifyDataSetChanged();
                }
                // The pull-to-refresh is ended on every status.
                mPtrFrame.refreshComplete();
            }
        });
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            final long id) {
        cam = responseCams.list.get(position);

        // A camera marked "0" can be played only when MainContext.isM() is true; everyone else
        // gets a toast.
        if ("0".equals(cam.CM_is_show) && !MainContext.isM()) {
            showToast("当前视频不能观看");
        } else {
            CameraInterface kobe = responseCams.kobe;

            String cmkeyString = cam.CM_key;
            String cmtypeString = cam.CM_type;
            final String cmurl = cam.CM_url1;
            // CM_url2 is played, or CM_url1 when CM_url2 is empty.
            final String cmurl2 = "".equals(cam.CM_url2) ? cmurl : cam.CM_url2;
            final String cmid = cam.CM_id;
            final String cmwatchtimeString = cam.CM_watch_time;

            // 类型3：通过SDK播放
            if (!cmkeyString.equals("") && cmtypeString.equals("3")) {
                // Type "3" with a non-empty CM_key plays through the SDK screen, which receives
                // the key, the watch times, the camera and m_bLogin set to true.
                Bundle bundle = new Bundle();
                bundle.putString("key", cmkeyString);
                bundle.putString("cmwatchtimeString", cmwatchtimeString);
                bundle.putSerializable("data", cam);
                bundle.putBoolean("m_bLogin", true);
                gotoActivityWithDefaultAnmi(ActCameraSDK.class, bundle);
            }
            // 类型2：通过播放地址播放
            if (cmtypeString.equals("2")) {
                // Playback is refused only when both URLs are empty.
                if (cmurl2.equals("") && cmurl.equals("")) {
                    // Type "2" is refused only when both URLs are empty; otherwise cmurl2 is
                    // passed as video_path.
                    showToast("观看地址无效");
                    return;
                }
                Intent intent = new Intent(MCameras.this,
                        ActCameraMedia.class);
                intent.putExtra("cmwatchtimeString", cmwatchtimeString);
                intent.putExtra("video_path", cmurl2);
                intent.putExtra("data", cam);
                startActivity(intent);
            }

            // 后台截取视频画面作为缩略图
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs after any allowed tap, whatever the camera type, on a separate thread
                    // so that stream decoding stays off the UI thread; the saved frame appears the
                    // next time the row is bound.
                    getBitMap(cmurl2, cmid);
                }
            }).start();
        }
    }

    // Reads metadata from the stream and saves its first available frame as "__" + the clicked
    // camera's CM_id. Errors are only printed.
    private void getBitMap(String mUri, String cmid) {
        List<Metadata> metadata = new ArrayList<Metadata>();
        if (mUri != null) {
            FFmpegMediaMetadataRetriever fmmr = null;
            try {
                fmmr = new FFmpegMediaMetadataRetriever();
                // Opens the stream URL. Any failure here or during extraction is caught below and
                // only printed.
                fmmr.setDataSource(mUri);

                String key = null;
                String value = null;

                for (int i = 0; i < Constants.METADATA_KEYS.length; i++) {
                    key = Constants.METADATA_KEYS[i];
                    value = fmmr
                            .extractMetadata(key);

                    if (value != null) {
                        metadata.add(new Metadata(key, value));
                    }
                }

                // Saved under "__" + cmid, the same name bindView reads back with ".png" appended.
                Bitmap b = fmmr.getFrameAtTime();
                if (b != null) {
                    metadata.add(new Metadata("image", b));
                    ImageUtil.saveBitmapToImgDir(b, "__" + cmid);

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Released in finally so the retriever is freed whether or not extraction failed.
                if (fmmr != null) {
                    fmmr.release();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on resume shows changes saved in MCameraSet when the user returns.
        updateData();
    }
}
