/*
 * View IDs held as int constants; OtgStatusView looks up the otg-prefixed ones with findViewById
 * on the ViewGroup it is given. Each value must equal an ID in that inflated layout. findViewById
 * returns null for an ID it cannot find, and the constructor or refresh() then fails with a
 * NullPointerException when it calls a method on the missing view. The values have to track the
 * app's built resources.
 */
package com.quabetra;

public final class ViewRes
{
    public static final int dialogMessage = 2131361804;
    public static final int dialogRemember = 2131361805;
    public static final int fileDivider = 2131361812;
    public static final int fileList = 2131361813;
    public static final int fileMenuMore = 2131361809;
    public static final int fileNote = 2131361811;
    public static final int fileProviderItemImage = 2131361814;
    public static final int fileProviderItemText = 2131361815;
    public static final int fileText = 2131361810;
    public static final int menuFileDelete = 2131361817;
    public static final int menuFileNewFolder = 2131361818;
    public static final int menuFileRename = 2131361816;
    public static final int notificationIcon = 2131361806;
    public static final int notificationProgress = 2131361808;
    public static final int notificationText = 2131361807;
    public static final int otgAndroidDeviceImage = 2131361800;
    public static final int otgAndroidDeviceText = 2131361801;
    public static final int otgConnectOtg = 2131361793;
    public static final int otgDetectedImage = 2131361796;
    public static final int otgDetectedText = 2131361797;
    public static final int otgInfoLabel = 2131361802;
    public static final int otgLinuxDeviceImage = 2131361798;
    public static final int otgLinuxDeviceText = 2131361799;
    public static final int otgTextArea = 2131361803;
    public static final int otgUsbHostImage = 2131361794;
    public static final int otgUsbHostText = 2131361795;
}
