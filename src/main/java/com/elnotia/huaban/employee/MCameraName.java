/*
 * Lets the user rename a camera: the Camera passed as the "data" extra supplies the starting name,
 * and the confirm button in the header returns the edited name. On success the activity sets
 * RESULT_OK with its own launching intent plus a "name" extra and finishes, so the caller gets the
 * original extras back along with the new name. A clear button is shown only while the field has
 * text and focus.
 */
package com.elnotia.huaban.employee;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.elnotia.huaban.employee.bean.Camera;
import com.dm.ioc.anno.InjectView;
import com.dm.ui.activity.BaseActivity;
import com.dm.utils.DataValidation;

/**
 * 修改摄像头名称
 *
 */
public class MCameraName extends BaseActivity {

    @InjectView(id = R.id.txt)
    private EditText txt;
    @InjectView(click = "clear", id = R.id.clear)
    private ImageView clear;
    /**
     * Confirm view inflated from common_ok and placed on the right of the title bar; its click
     * runs ok().
     */
    private View ok;
    /**
     * Read from the intent in onCreate; ok() compares the edited text against its CM_name.
     */
    private Camera camera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.m_cam_name);
        setHeaderTitle("摄像头名称");
        // The caller must pass a Camera under "data"; its name is shown with the cursor placed at
        // the end.
        camera = (Camera) getIntent().getSerializableExtra("data");
        txt.setText(camera.CM_name);
        txt.setSelection(txt.getText().length());
        txt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear button appears as soon as there is text and hides when the field
                // becomes empty.
                if (txt.getText().length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus always hides the button; gaining focus shows it only if text is
                // present.
                if (hasFocus) {
                    if (txt.getText().length() > 0) {
                        clear.setVisibility(View.VISIBLE);
                    }
                } else {
                    clear.setVisibility(View.GONE);
                }
            }
        });
        ok = LayoutInflater.from(mContext).inflate(R.layout.common_ok, null);
        mTitleHeaderBar.setCustomizedRightView(ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok();
            }
        });
    }

    private void ok() {
        String nicknameStr = camera.CM_name;
        // The name is rejected when DataValidation.isEmpty reports it empty or when it exactly
        // equals the current name; the comparison is case-sensitive, so changing "Cam" to "cam"
        // counts as a change.
        if (DataValidation.isEmpty(txt.getText().toString())) {
            showToast("请输入名称");
        } else if (nicknameStr.equals(txt.getText().toString())) {
            showToast("名称相同");
        } else {
            nicknameStr = txt.getText().toString();
            // Reusing the launching intent keeps its "data" extra alongside the new "name".
            Intent data = getIntent();
            data.putExtra("name", nicknameStr);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    public void clear() {
        // setText("") also fires the text watcher, which hides the button as well.
        txt.setText("");
        clear.setVisibility(View.GONE);
    }
}
