/*
 * Face-token manager built on BaseCopyMgr. It registers a face file name with its original text,
 * keyed by that file name, and finds tokens with a regex that needs the @!#1& prefix and #!@
 * suffix. Its createDataHolder override takes the display string from the span data's original
 * span string instead of createDataHolderDisplayString. Each resolved token counts as one face
 * during text parsing, and a registered display string can be turned back into a SpannableString.
 */
package com.renletra.mgr;

import android.content.Context;
import android.text.SpannableString;

import com.renletra.spandata.FaceSpanData;

public class FaceCopyMgr extends BaseCopyMgr<FaceCopyMgr.FaceDataHolder> {

    /**
     * Matches @!#1&, then one or more word characters or $ # = . -, then #!@. The base class
     * compiles it case-insensitively.
     */
    private static final String REGEX_PATTERN = "@!#[1]&[\\w\\$\\#\\=\\.\\-]+#!@";

    public FaceCopyMgr(Context ctx) {
        super(ctx, REGEX_PATTERN, MsgCopyMgr.MGR_TYPE_FACE);
    }

    @Override
    protected String createDataHolderKey(Object... objs) {
        // The file name alone is the key, so registering the same name again returns the first
        // holder's display string, even if oriString differs.
        String faceFn = (String) objs[0];
        return faceFn;
    }

    @Override
    protected FaceDataHolder createDataHolderByData(Object... objs) {
        FaceDataHolder data = new FaceDataHolder(m_context);
        FaceSpanData spanData = data.getFaceSpanData();
        spanData.setFaceFn((String) objs[0]);
        String oriString = (String) objs[1];
        spanData.setOriString(oriString);
        // The span covers the whole original string, from 0 to its length.
        spanData.setPos(0, oriString.length());
        return data;
    }

    @Override
    protected void parseDataHolderForInfo(FaceDataHolder dataHolder, BaseCopyMgr.TextParseInfo info) {
        info.m_faceCount++;
    }

    @Override
    protected String createDataHolderDisplayString(Object... objs) {
        return "";
    }

    @Override
    protected String createDataHolder(String ownerHashkey, Object... objs) {
        String keyString = createDataHolderKey(objs);
        FaceDataHolder tmpHolder = m_dataMap.getByKey(keyString);
        if (tmpHolder != null) {
            return tmpHolder.getDisplayString();
        }
        FaceDataHolder dataHolder = createDataHolderByData(objs);
        // Display string comes from FaceSpanData, so getDataHolderByDisplayString later resolves
        // only text equal to that string.
        String displayString = dataHolder.getFaceSpanData().getOriginalSpanStr();

        (dataHolder).setDisplayString(displayString);
        (dataHolder).setOwnerHashkey(ownerHashkey);
        m_dataMap.putBack(keyString, dataHolder);
        m_displayToKeyMap.putBack(displayString, keyString);
        return displayString;
    }

    public String createFaceDataHolder(String fn, String oriString) {
        // Registers with an empty owner key, with objs ordered as file name then original text, as
        // createDataHolderByData expects.
        return createDataHolder("", fn, oriString);
    }

    /**
     * Null when the display string is unregistered. Otherwise a new SpannableString is built on
     * each call.
     */
    public SpannableString getSpanStringByDisplayString(String displayString) {
        FaceDataHolder data = getDataHolderByDisplayString(displayString);
        if (data == null) {
            return null;
        }
        return data.getSpanString();
    }

    public static class FaceDataHolder extends BaseCopyMgr.DataHolder {

        /**
         * Separate from the face file name set on FaceSpanData. It is what packSpanStr and
         * parseSpanStr carry as the single raw field.
         */
        private String m_fileFn = "";
        private Context m_ctx = null;
        private FaceSpanData m_faceSpanData = null;

        public FaceDataHolder(Context ctx) {
            m_ctx = ctx;
            m_faceSpanData = new FaceSpanData(true);
        }

        public void setFileName(String fn) {
            m_fileFn = fn;
        }

        public String getFileName() {
            return m_fileFn;
        }

        public FaceSpanData getFaceSpanData() {
            return m_faceSpanData;
        }

        /**
         * Wraps the original span string, has FaceSpanData apply its span using the stored
         * context, then calls clearRealSpan on the span data before returning.
         */
        public SpannableString getSpanString() {
            String oriString = m_faceSpanData.getOriginalSpanStr();
            SpannableString span = new SpannableString(oriString);
            m_faceSpanData.setSpan(m_ctx, span);
            m_faceSpanData.clearRealSpan();
            return span;
        }

        @Override
        protected String[] getRawData() {
            // Packed raw data is a single field holding the file name.
            String[] ret = {m_fileFn};
            return ret;
        }

        @Override
        protected void setRawData(String[] ss) {
            // Any field count other than one is ignored, and the current name is kept.
            if (ss.length != 1) {
                return;
            }
            m_fileFn = ss[0];
        }

    }

}
