/*
 * Base screen for the user pages: puts a custom title layout in the action bar, colors the action
 * bar and status bar, closes on the home arrow, reports pause and resume to the analytics agent,
 * and turns touches that no child view takes into swipe callbacks. A swipe to the right closes the
 * screen, while the other three directions do nothing unless a subclass overrides them.
 */
package com.android.launcher3.live2d.User;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrarix.live.launcher.R;
import com.valrarix.live2d.custom.OnTouchFuncEvent;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类，处理Activity Title的切换
 */
public class UserBaseActivity extends AppCompatActivity implements OnTouchFuncEvent {

    /**
     * Stays null when the theme gives no action bar, and SetTitleName then does nothing.
     */
    private TextView titleView;
    /**
     * Minimum travel in pixels, along one axis, for a touch to count as a swipe.
     */
    private static final int TOUCH_LIMIT = 200;
    /**
     * Start point is saved on finger down and compared with the end point on finger up.
     */
    private float xStart = 0, xEnd = 0, yStart = 0, yEnd = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before SetTitleName, since the title view only
        // exists after this runs.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            // Inflated without a parent; its size comes from lp, which fills the bar.
            View mActionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout, null);
            titleView = (TextView) mActionBarView.findViewById(R.id.activity_title);
            // 把自定义的视图添加到ActionBar中, 此处为自定义Title文字,也可以自定义其他控件
            actionBar.setCustomView(mActionBarView, lp);
            //设置actionbar左侧图片是否显示
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // DISPLAY_SHOW_CUSTOM above replaces all other display options; the home-as-up call
            // below then turns the back arrow on again.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // 设置Home左侧的箭头
            actionBar.setDisplayHomeAsUpEnabled(true);
            // One color is used for both the action bar and the status bar, so the two match.
            int barColor = Color.parseColor("#89E1C8");
            ColorDrawable colorDrawable = new ColorDrawable(barColor);
            actionBar.setBackgroundDrawable(colorDrawable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // setStatusBarColor only takes effect with this flag set, and both exist only from
                // API 21, hence the version check.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(barColor);
            }
        }
    }


    /**
     * 设置标题
     */
    public void SetTitleName(String titleName) {
        if (titleView != null) {
            titleView.setText(titleName);
        }
    }

    public void SetTitleName(int titleName) {
        if (titleView != null) {
            titleView.setText(titleName);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is handled here; other items fall through to the superclass result.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        // Analytics is told before the superclass pause and resume run.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The superclass already finishes by default; the extra finish keeps the screen closing
        // even if a subclass changes that.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //继承了Activity的onTouchEvent方法，直接监听点击事件
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //当手指按下的时候
            xStart = event.getX();
            yStart = event.getY();
        }
        // Activity.onTouchEvent only gets touches not taken by a view, so swipes that start on
        // clickable views are not seen here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //当手指离开的时候
            xEnd = event.getX();
            yEnd = event.getY();
            // Vertical movement is checked first, so a diagonal goes to up or down: from (100,
            // 500) to (400, 250) both axes move 250 and 300, and it counts as up.
            if (yStart - yEnd > TOUCH_LIMIT) {
                onTouchUpEvent(this);
            } else if (yEnd - yStart > TOUCH_LIMIT) {
                onTouchDownEvent(this);
            } else if (xStart - xEnd > TOUCH_LIMIT) {
                onTouchLeftEvent(this);
            } else if (xEnd - xStart > TOUCH_LIMIT) {
                onTouchRightEvent(this);
            }
        }
        // The swipe check never consumes the event; the superclass result is still returned.
        return super.onTouchEvent(event);
    }


    /**
     * Left, up and down swipes do nothing here; subclasses can override them.
     */
    @Override
    public void onTouchLeftEvent(Context context) {

    }

    @Override
    public void onTouchRightEvent(Context context) {
        // Right swipe closes the screen, e.g. from (100, 500) to (400, 480) the vertical move of
        // 20 is too small and the horizontal 300 passes 200.
        finish();
    }

    @Override
    public void onTouchUpEvent(Context context) {

    }

    @Override
    public void onTouchDownEvent(Context context) {

    }
}
