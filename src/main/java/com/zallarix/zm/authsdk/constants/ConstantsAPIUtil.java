/*
 * Maps a channel id to the host app's package name. Unknown ids are first normalised to the
 * mainland channel, so every input yields one of the two package names in ConstantsAPI.ZMApp.
 */
package com.zallarix.zm.authsdk.constants;

public class ConstantsAPIUtil
{
    public static class ZMApp
    {
        /**
         * Normalises the id before the switch, so the default branch cannot be reached. For
         * example, 2 gives the package ending in ".tw", while 1, 0 or 7 give the mainland package.
         */
        public static String getZmAppPackageName(int channelId_)
        {
            String zmAppPackageName = ConstantsAPI.ZMApp.ZMAPP_PACKAGE_NAME_BASE;
            channelId_ = processChannelId(channelId_);

            switch (channelId_)
            {
                case ConstantsAPI.ZMApp.ZMAPP_CHANNEL_MAINLAND:
                    zmAppPackageName = ConstantsAPI.ZMApp.ZMAPP_PACKAGE_NAME_MAINLAN;
                    break;

                case ConstantsAPI.ZMApp.ZMAPP_CHANNEL_TAIWAN:
                    zmAppPackageName = ConstantsAPI.ZMApp.ZMAPP_PACKAGE_NAME_TAIWAN;
                    break;

                default:
                    break;
            }

            return zmAppPackageName;
        }

        public static int processChannelId(int channelId_)
        {
            // The empty if-branch leaves 1 and 2 unchanged. Every other value, negatives included,
            // becomes 1.
            if ((channelId_ == ConstantsAPI.ZMApp.ZMAPP_CHANNEL_MAINLAND)
                    || (channelId_ == ConstantsAPI.ZMApp.ZMAPP_CHANNEL_TAIWAN))
            {
            }
            else
            {
                channelId_ = 1;
            }

            return channelId_;
        }
    }
}
