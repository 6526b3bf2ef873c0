// Stand-in for the Cocos2d-x engine's GL view: a plain SurfaceView that renders nothing.
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextField(Cocos2dxEditText textField) {
    }

    /**
     * This stub leaves onPause and onResume empty. The engine's Cocos2dxGLSurfaceView, a
     * GLSurfaceView, pauses and resumes its render thread here.
     */
    public void onPause() {
    }

    public void onResume() {
    }
}
