// Stand-in for the Cocos2d-x engine's activity: the engine itself is not rebuilt, this only lets
// kdsg run as a plain Activity.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    protected void setPackageName(String packageName) {
    }
}
