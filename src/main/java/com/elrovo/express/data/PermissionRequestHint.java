package com.elrovo.express.data;

import android.content.DialogInterface;

/**
 * Text of the dialog PermissionUtils.showRequestPermissionRationale shows. positiveCallback runs
 * on the positive button; when it is null the button only closes the dialog.
 */
public class PermissionRequestHint {
    public String title;
    public String message;
    public DialogInterface.OnClickListener positiveCallback;

    /**
     * @param permission Const.REQUEST_PERMISSION_ABOUT_CAMERA, _LOCATION or _STORAGE
     * @param kind       2 before asking, 1 after the user refused
     */
    public static PermissionRequestHint getHint(int permission, int kind) {
        String name;
        String usage;
        switch (permission) {
            case Const.REQUEST_PERMISSION_ABOUT_CAMERA:
                name = "相机";
                usage = "拍摄身份证照片";
                break;
            case Const.REQUEST_PERMISSION_ABOUT_LOCATION:
                name = "位置";
                usage = "上报位置和导航";
                break;
            default:
                name = "存储";
                usage = "保存照片";
                break;
        }
        PermissionRequestHint hint = new PermissionRequestHint();
        hint.title = "需要" + name + "权限";
        if (kind == 2) {
            hint.message = "应用需要" + name + "权限来" + usage + "，请在接下来的系统提示中允许。";
        } else {
            hint.message = name + "权限被拒绝，无法" + usage + "。请在系统设置的应用权限中开启。";
        }
        return hint;
    }
}
