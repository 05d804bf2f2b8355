// Stand-in for XPopup's OnInputConfirmListener (not served by any registry): called with the text of a confirmed input popup.
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
