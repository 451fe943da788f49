/*
 * Tracks open BaseActivity screens in the order they were added, so all of them can be finished at
 * once before the web close callback fires.
 */
package com.renletra.mgr;

import com.renletra.activity.BaseActivity;
import com.renletra.core.MainApp;

import java.util.ArrayList;

/**
 * Activity Manager
 */

public class ActivityMgr {

    private ArrayList<BaseActivity> m_actMap;

    public ActivityMgr() {
        m_actMap = new ArrayList<BaseActivity>();
    }

    public void addActivity(final BaseActivity act) {
        m_actMap.add(act);
    }

    public void removeActivity(final BaseActivity act) {
        m_actMap.remove(act);
    }

    public void cleanActivity() {
        // Finishes from newest to oldest, then empties the list after the loop rather than during
        // it.
        for (int i = m_actMap.size() - 1; i >= 0; i--) {
            BaseActivity activity = m_actMap.get(i);
            activity.finish();
        }
        m_actMap.clear();
        if (MainApp.getWebCloseCallBack() != null) {
            MainApp.getWebCloseCallBack().callBack();
            // Reset after firing, so the callback runs at most once per registration.
            MainApp.setWebCloseCallBack(null);
        }

    }

}
