/*
 * Hosts a Live2D view. onCreate sets up the file and sound managers and the preference listener.
 * onStart extracts the bundled archive from assets into the files cache when "/live2d" is not
 * cached yet, then creates the manager. The OnLoading and OnShow view handlers add the manager's
 * view into live2DLayout and toggle its visibility, so they work only after onStart has created
 * live2DMgr. onResume and onPause forward to the manager, and onDestroy releases sound and
 * unregisters the listener.
 */
package com.valrarix.live.launcher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valrarix.live.live2d.LAppLive2DManager;
import com.valrarix.live.live2d.LAppView;
import com.valrarix.live.live2d.utils.CacheType;
import com.valrarix.live.live2d.utils.FileManager;
import com.valrarix.live.live2d.utils.SharedPreManager;
import com.valrarix.live.live2d.utils.SoundManager;
import com.valrarix.live.live2d.utils.ZipManager;

public class MainActivity extends Activity{

    static final String TAG = "MainActivity";
    public LAppLive2DManager live2DMgr;
    /**
     * Mirrors the value last passed to SetView; OnLoading sets it to true because the view is
     * added visible.
     */
    private boolean isVisable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //初始化
        FileManager.init(this);
        SoundManager.init(this);

        SharedPreManager.registerOnSharedPreferenceChangeListener(this);
        SharedPreManager.loadUserSetting(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //释放Assets里的请求资源
        String zipFile = "live2d.7z";

        String outfile = FileManager.getCacheDirectory(CacheType.Files, "").getPath();
        boolean result = FileManager.exists_cache("/live2d");
        // Extraction happens only when the cached folder is missing, so later starts skip it.
        if(!result)
        {
            ZipManager.doExtractFileFormAssets(this, zipFile, outfile);
        }
        // One manager per activity, made at its first start, so the view that OnLoading added stays
        // with it. onResume and onPause reach it through this field.
        if(live2DMgr==null)
        {
            live2DMgr=new LAppLive2DManager();
        }
    }
    public void OnLoading(View view)
    {
        isVisable=true;
        LAppView liveView= live2DMgr.createView(this);
        FrameLayout layout=(FrameLayout)findViewById(R.id.live2DLayout);
        // Index 0 puts the Live2D view below the layout's other children.
        layout.addView(liveView,0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    public void OnShow(View view)
    {
        // Each call flips the flag and passes the new value to the manager: true becomes false and
        // false becomes true.
        if(this.isVisable)
        {
            isVisable=false;
            live2DMgr.SetView(isVisable);
        }
        else{
            isVisable=true;
            live2DMgr.SetView(isVisable);
        }
    }
    public void OnTest(View view)
    {

    }
    @Override
    protected void onResume() {
        super.onResume();
        if(live2DMgr!=null){
            live2DMgr.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The manager is paused before the activity's own pause.
        if(live2DMgr!=null){
            live2DMgr.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        SoundManager.release();

        SharedPreManager.unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }
}
