package com.example.hikerview.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    /**
     * Copies the text and says so; an empty text is not copied.
     */
    public static void copyToClipboard(Context context, String text) {
        // Null counts as empty too. The user is told, and the clipboard keeps what it had.
        if (StringUtil.isEmpty(text)) {
            ToastMgr.shortBottomCenter(context, "内容为空，无法复制");
            return;
        }
        copyToClipboardForce(context, text);
    }

    /**
     * Copies the text whatever it holds, an empty text too.
     */
    public static void copyToClipboardForce(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label. The second argument is what gets pasted.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastMgr.shortBottomCenter(context, "已复制到剪贴板");
    }
}
