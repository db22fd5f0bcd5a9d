/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog. There is no share screen:
 * each content it is asked to show is logged and kept, in order, in SHOWN (read by a run or test).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {
    public static final List<ShareContent> SHOWN = Collections.synchronizedList(new ArrayList<ShareContent>());

    public enum Mode {
        AUTOMATIC, NATIVE, WEB, FEED
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareContent content, Mode mode) {
        Log.i("ShareDialog", "show " + mode + " on " + activity.getLocalClassName() + ": " + content);
        SHOWN.add(content);
    }
}
