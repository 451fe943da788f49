/*
 * Base for managers that map special tokens inside text to data holders. createDataHolder stores
 * each holder under a key built by the subclass and also maps its display string back to that key.
 * Text can then be scanned with the subclass regex, and each match resolved through
 * getDataHolderByDisplayString. checkSelectionRange adjusts a selection against the resolved
 * tokens, and parseTextString tallies counts per token. DataHolder packs its owner key, newer key
 * and raw fields into one delimited string and parses them back.
 */
package com.renletra.mgr;

import android.content.Context;

import com.renletra.misc.HashList;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseCopyMgr<T> {

    protected Context m_context = null;
    private int m_mgrType = -1;
    protected HashList<String, T> m_dataMap = null;
    /**
     * Reverse index from display string to data key. createDataHolder fills it together with
     * m_dataMap, and clear empties both.
     */
    protected HashList<String, String> m_displayToKeyMap = null;
    private String m_patternString = null;
    /**
     * Grows by one filler character on each getFillter(true) call, so successive results are
     * distinct and longer. clear resets it to a single character.
     */
    private String m_currentInvisibleFillter = "\u202c";

    protected BaseCopyMgr(Context ctx, String patternString, int mgrType) {
        m_context = ctx;
        m_patternString = patternString;
        m_mgrType = mgrType;
        m_dataMap = new HashList<>();
        m_displayToKeyMap = new HashList<>();
        m_currentInvisibleFillter = "\u202c";
    }

    public void clear() {
        m_dataMap.removeAll();
        m_displayToKeyMap.removeAll();
        m_currentInvisibleFillter = "\u202c";
    }

    /**
     * Two-step lookup from display string to key, then from key to holder. Null at either step
     * yields null.
     */
    protected T getDataHolderByDisplayString(String displayString) {
        if (displayString == null) {
            return null;
        }
        String keyString = m_displayToKeyMap.getByKey(displayString);
        if (keyString == null) {
            return null;
        }
        T ret = m_dataMap.getByKey(keyString);
        return ret;
    }

    /**
     * Returns the current filler before growing it. Starting from one character, two
     * getFillter(true) calls return lengths 1 and 2 and leave length 3.
     */
    protected String getFillter(boolean isNewFillter) {
        String ret = m_currentInvisibleFillter;
        if (isNewFillter) {
            m_currentInvisibleFillter += "\u202c";
        }
        return ret;
    }

    /**
     * Deduplicates by key. If a holder already exists for the key built from objs, its display
     * string is returned and ownerHashkey is ignored. Otherwise the subclass builds both display
     * string and holder, and both maps get an entry. T must be a DataHolder subclass, because the
     * holder is cast to one.
     */
    protected String createDataHolder(String ownerHashkey, Object... objs) {
        String keyString = createDataHolderKey(objs);
        T tmpHolder = m_dataMap.getByKey(keyString);
        if (tmpHolder != null) {
            return ((DataHolder) tmpHolder).getDisplayString();
        }
        String displayString = createDataHolderDisplayString(objs);
        T dataHolder = createDataHolderByData(objs);
        ((DataHolder) dataHolder).setDisplayString(displayString);
        ((DataHolder) dataHolder).setOwnerHashkey(ownerHashkey);
        m_dataMap.putBack(keyString, dataHolder);
        m_displayToKeyMap.putBack(displayString, keyString);
        return displayString;
    }

    public int[] checkSelectionRange(CharSequence s, int[] newRet) {

        int curStart = newRet[0];
        int curEnd = newRet[1];
        // With no holders or no pattern, nothing can resolve, so the input range is returned
        // unchanged.
        if (m_dataMap.size() == 0
                || m_patternString == null) {
            return newRet;
        }
        Pattern pattern = Pattern.compile(m_patternString, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(s);
        int startRet = -1;
        int endRet = -1;
        while (matcher.find()) {
            String hashKey = matcher.group();
            // Regex matches whose text is not a registered display string are skipped.
            T dh = getDataHolderByDisplayString(hashKey);
            if (dh == null) {
                continue;
            }
            int startPos = matcher.start();
            int endPos = matcher.end();

            // Only the first resolved token containing curStart (start inclusive, end exclusive)
            // sets startRet. Likewise, only the first token containing curEnd sets endRet.
            if (startRet == -1
                    && startPos <= curStart
                    && curStart < endPos) {
                startRet = startPos;
            }
            if (endRet == -1
                    && startPos <= curEnd
                    && curEnd < endPos) {
                endRet = endPos;
            }
        }

        if (startRet == -1 && endRet == -1) {
            return newRet;
        }

        // A bound that lies inside no token keeps its original value.
        if (startRet == -1) {
            startRet = curStart;
        }
        if (endRet == -1) {
            endRet = curEnd;
        }

        // The second element subtracts the selection length plus one from endRet. Example: newRet
        // {2,5} with a token spanning 4..10 keeps startRet 2 and sets endRet 10, so ret is {2,
        // 10-4} = {2,6}.
        int[] ret = {startRet, endRet - (curEnd - curStart + 1)};
        // ret is returned only if it differs from (curStart, curEnd+1), its start is below its
        // end, and its end is positive. Otherwise the caller gets newRet back.
        if ((startRet != curStart || endRet != curEnd + 1)
                && ret[0] < ret[1]
                && ret[1] > 0) {
            return ret;
        }

        return newRet;
    }

    /**
     * Null text returns an info with every count zero. Each resolved token lets the subclass bump
     * its counters and adds the token's length to m_textBufLen. Unmatched text adds nothing.
     */
    public TextParseInfo parseTextString(String text) {
        TextParseInfo ret = new TextParseInfo();
        if (text == null) {
            return ret;
        }
        Pattern pattern = Pattern.compile(m_patternString, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String hashKey = matcher.group();
            T dh = getDataHolderByDisplayString(hashKey);
            if (dh == null) {
                continue;
            }
            parseDataHolderForInfo(dh, ret);
            ret.m_textBufLen += hashKey.length();
        }
        return ret;
    }

    public int getMgrType() {
        return m_mgrType;
    }


    /**
     * The key decides identity in createDataHolder: equal keys mean the existing holder is reused
     * rather than replaced.
     */
    protected abstract String createDataHolderKey(Object... objs);

    protected abstract T createDataHolderByData(Object... objs);

    protected abstract void parseDataHolderForInfo(T dataHolder, TextParseInfo info);

    protected abstract String createDataHolderDisplayString(Object... objs);

    /**
     * Each holder carries its display string plus owner and newer keys, which packSpanStr
     * serializes and parseSpanStr restores together with subclass raw fields.
     */
    public static abstract class DataHolder {

        protected static final String DIVIDE = "\n";
        /**
         * Separates the owner key from the newer key in the packed header. DIVIDE separates the
         * header from each raw field.
         */
        protected static final String INNER_DIVIDE = "\t" + '\u202c';
        private String m_divide = DIVIDE;
        private String m_displayString = "";
        private String m_ownerHashkey = "";
        private String m_newerHashkey = "";

        protected abstract String[] getRawData();

        protected abstract void setRawData(String[] ss);

        protected void setDivide(String divide) {
            m_divide = divide;
        }

        public void setDisplayString(String s) {
            m_displayString = s;
        }

        public String getDisplayString() {
            return m_displayString;
        }

        public void setOwnerHashkey(String s) {
            m_ownerHashkey = s;
        }

        public String getOwnerHashkey() {
            return m_ownerHashkey;
        }

        public void setNewerHashkey(String s) {
            m_newerHashkey = s;
        }

        public String getNewerHashkey() {
            return m_newerHashkey;
        }


        /**
         * Layout is owner, INNER_DIVIDE, newer, then DIVIDE plus each raw field. Owner a, newer b
         * and fields {x,y} give a<INNER_DIVIDE>b\nx\ny. With no raw fields, only the header is
         * returned.
         */
        public String packSpanStr() {
            String ret = m_ownerHashkey + INNER_DIVIDE + m_newerHashkey;
            String[] ss = getRawData();
            if (ss == null || ss.length == 0) {
                return ret;
            }
            for (int i = 0; i < ss.length; i++) {
                ret += (DIVIDE + ss[i]);
            }
            return ret;
        }

        /**
         * Splits at the first m_divide into header and raw part. Raw fields are split on m_divide
         * (String.split treats it as a regex) and passed to setRawData before the header is
         * parsed.
         */
        public void parseSpanStr(String s) {
            if (s == null || s.length() == 0) {
                return;
            }
            int pos = s.indexOf(m_divide);
            if (pos != -1) {
                String spanStr = s.substring(0, pos);
                String rawStr = s.substring(pos + m_divide.length());
                String[] ss = rawStr.split(m_divide);
                setRawData(ss);
                s = spanStr;
            }
            String[] ownerHashkeys = s.split(INNER_DIVIDE);
            // Keys are taken only when the header splits into exactly two parts. Otherwise both
            // keys keep their previous values, though setRawData may already have run.
            if (ownerHashkeys == null || ownerHashkeys.length != 2) {
                return;
            }
            m_ownerHashkey = ownerHashkeys[0];
            m_newerHashkey = ownerHashkeys[1];
        }
    }

    /**
     * Counters that parseDataHolderForInfo fills once per resolved token. merge adds every counter
     * of another info into this one, field by field.
     */
    public static class TextParseInfo {
        public int m_quoteCount = 0;
        public int m_textCount = 0;
        public int m_imgCount = 0;
        public int m_faceCount = 0;
        public int m_atCount = 0;
        public int m_NameCardCount = 0;
        public int m_textBufLen = 0;

        public void merge(TextParseInfo other) {
            this.m_quoteCount += other.m_quoteCount;
            this.m_textCount += other.m_textCount;
            this.m_imgCount += other.m_imgCount;
            this.m_faceCount += other.m_faceCount;
            this.m_atCount += other.m_atCount;
            this.m_NameCardCount += other.m_NameCardCount;
            this.m_textBufLen += other.m_textBufLen;
        }
    }

}
