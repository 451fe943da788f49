/*
 * Lazily creates one shared MainApp and hands out its managers: the activity stack, photo
 * selection state, file paths, a permission controller, and the web-bridge handler map and startup
 * message queue. Four web callbacks live in static fields that static setters and getters write
 * and read, so any screen can register or fetch them without an instance. clear() drops those
 * callbacks and the singleton, so the next getInstance call builds a new MainApp with new
 * managers.
 */
package com.renletra.core;

import android.content.Context;

import com.renletra.activity.BaseActivity;
import com.renletra.mgr.ActivityMgr;
import com.renletra.mgr.FileMgr;
import com.renletra.mgr.PhotoSelectListMgr;
import com.renletra.misc.HashList;
import com.renletra.misc.OnWebCallBack;
import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.misc.OnWebViewSelectBitmapCallBack;
import com.renletra.misc.PermissionController;
import com.renletra.misc.WVJBMessage;
import com.renletra.misc.WVJBWebViewClient;

import java.util.ArrayList;

/**
 * App main
 */

public class MainApp {

    public static final String FROM = "from";
    public static final String MAX_NUM = "max_num";
    public static final String CODE = "code";

    /**
     * Static, so a callback stays registered across instances until a setter replaces it or
     * clear() nulls it. m_bitmapCallback is also public and can be assigned directly.
     */
    public static OnWebViewSelectBitmapCallBack m_bitmapCallback;
    public static OnWebCallBack m_webCallback;
    public static WVJBWebViewClient.WVJBResponseCallback m_engineCallback;
    public static OnWebViewCloseCallBack m_closeCallback;

    public boolean mIsNewLogic = false;
    private static MainApp m_app;
    private ActivityMgr m_actMgr = new ActivityMgr();
    private PhotoSelectListMgr m_photoSelectListMgr = new PhotoSelectListMgr();
    /**
     * Built on the first getFileMgr call, because construction needs a Context.
     */
    private FileMgr m_fileMgr;
    // One controller for the web screens, so the results their host forwards reach whoever asked.
    private PermissionController m_permissionController = new PermissionController();
    /**
     * The map and queue are returned by reference from their getters, so every caller reads and
     * changes this same shared state.
     */
    private HashList<String, WVJBWebViewClient.WVJBHandler> messageHandlers = new HashList<>();
    private ArrayList<WVJBMessage> startupMessageQueue = new ArrayList<WVJBMessage>();

    /**
     * Returns the shared instance, creating it on the first call or after clear() has reset it.
     */
    public static MainApp getInstance(BaseActivity activity) {
        if (m_app == null) {
            m_app = new MainApp();
        }
        return m_app;
    }

    public static MainApp getInstance() {
        if (m_app == null) {
            m_app = new MainApp();
        }
        return m_app;
    }

    public ActivityMgr getActMgr() {
        return m_actMgr;
    }

    public HashList<String, WVJBWebViewClient.WVJBHandler> getMessageHandlers() {
        return messageHandlers;
    }

    public ArrayList<WVJBMessage> getStartupMessageQueue() {
        return startupMessageQueue;
    }

    public PermissionController getPermissionController() {
        return m_permissionController;
    }

    public PhotoSelectListMgr getPhotoSelectListMgr() {
        return m_photoSelectListMgr;
    }

    /**
     * The Context matters only on the first call, when FileMgr picks its storage root. Later calls
     * return the same manager whatever context is passed.
     */
    public FileMgr getFileMgr(Context ctx) {
        if (m_fileMgr == null) {
            m_fileMgr = new FileMgr(ctx);
        }
        return m_fileMgr;
    }


    public static void setWebCallback(OnWebCallBack m_webCallback) {
        MainApp.m_webCallback = m_webCallback;
    }

    public static OnWebCallBack getWebCallback() {
        return m_webCallback;
    }

    public static void setEngineCallback(WVJBWebViewClient.WVJBResponseCallback m_engineCallback) {
        MainApp.m_engineCallback = m_engineCallback;
    }

    public static WVJBWebViewClient.WVJBResponseCallback getEngineCallback() {
        return m_engineCallback;
    }

    public static void setWebCloseCallBack(OnWebViewCloseCallBack m_closeCallback) {
        MainApp.m_closeCallback = m_closeCallback;
    }

    public static OnWebViewCloseCallBack getWebCloseCallBack() {
        return m_closeCallback;
    }

    public static OnWebViewSelectBitmapCallBack getWebBitmapCallBack() {
        return m_bitmapCallback;
    }

    public static void setWebBitmapCallBack(OnWebViewSelectBitmapCallBack callback) {
        m_bitmapCallback = callback;
    }
    /**
     * Nulls all four static callbacks and the singleton. Managers held by this instance are not
     * emptied, but anyone still holding this instance keeps them apart from the one getInstance
     * builds next.
     */
    public void clear(){
        m_bitmapCallback = null;
        m_webCallback = null;
        m_engineCallback =null;
        m_closeCallback = null;
        m_app = null;
    }
}
