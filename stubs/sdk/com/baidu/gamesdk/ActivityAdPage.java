// Stand-in for the channel SDK's ad page: no ad is shown; the listener is kept.
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAdPage {
    public interface Listener {
        void onClose();
    }

    final Listener listener;

    public ActivityAdPage(Activity activity, Listener listener) {
        this.listener = listener;
    }

    public void onResume() {
    }

    public void onStop() {
    }
}
