/*
 * Builds the explore screen of four entry tiles and hides some of them according to the user's
 * role. Each tile's click is bound by the InjectView click name to the method of the same name,
 * which opens one screen through the base activity's navigation helpers.
 */
package com.elnotia.huaban.employee;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dm.ioc.anno.InjectView;
import com.dm.ui.activity.BaseActivity;

public class ActExplore extends BaseActivity {
    @InjectView(id = R.id.food_menu, click = "food_menu")
    View food_menu;
    @InjectView(id = R.id.cam, click = "cam")
    View cam;
    @InjectView(id = R.id.activity, click = "activity")
    View activity;
    @InjectView(id = R.id.address, click = "address")
    View address;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_explore);
        hideLeft();
        setHeaderTitle("发现");
        mTitleHeaderBar.getRightViewContainer().setVisibility(View.GONE);

        // The role from MainContext decides which tiles are hidden: roleIdT hides the camera tile
        // and the line_address view inside the address tile, and roleIdD also hides the activity
        // tile; any other role keeps all four.
        int roleId = MainContext.getRoleId();
        switch (roleId) {
            case MainContext.roleIdT:
                cam.setVisibility(View.GONE);
                View v = address.findViewById(R.id.line_address);
                v.setVisibility(View.GONE);
                break;
            case MainContext.roleIdD:
                cam.setVisibility(View.GONE);
                activity.setVisibility(View.GONE);
                View v1 = address.findViewById(R.id.line_address);
                v1.setVisibility(View.GONE);
                break;
        }
    }

    public void activity() {
        // Only this tile passes its own slide-in and slide-out animations rather than the default
        // ones.
        gotoActivity(ActActivity.class, R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void food_menu() {
        gotoActivityWithDefaultAnmi(ActFoodMenu.class);
    }

    public void cam() {
        gotoActivityWithDefaultAnmi(MCameras.class);
    }

    public void address() {
        gotoActivityWithDefaultAnmi(ActContact.class);
    }
}
