/*
 * Owns one FaceCopyMgr per instance and returns it. MGR_TYPE_FACE is that manager's type tag.
 */
package com.renletra.mgr;

import android.content.Context;

/**
 * 收发消息的mgr
 */
public class MsgCopyMgr {

    public static final int MGR_TYPE_FACE = 2;

    private FaceCopyMgr m_faceMgr = null;

    public MsgCopyMgr(Context ctx) {
        m_faceMgr =  new FaceCopyMgr(ctx);
    }

    public FaceCopyMgr getFaceMgr() {
        return m_faceMgr;
    }

}
