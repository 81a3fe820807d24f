// Replaces com.aliyun.qupai.editor.AliyunPasterBaseView (Aliyun short-video SDK, not served).
// Plain stand-in, not rebuilt: what the app's paster views tell the editor about themselves.
// Java, because the implementing views read their own getTextView() as the property textView.
package com.aliyun.qupai.editor;

import android.graphics.Bitmap;
import android.text.Layout;
import android.view.View;

public interface AliyunPasterBaseView {
    View getPasterView();
    View getTextView();
    int getPasterWidth();
    int getPasterHeight();
    int getPasterCenterX();
    int getPasterCenterY();
    float getPasterRotation();
    boolean isPasterMirrored();
    Bitmap getBackgroundBitmap();
    Bitmap transToImage();
    String getText();
    int getTextColor();
    String getPasterTextFont();
    int getTextFixSize();
    Layout.Alignment getTextAlign();
    int getTextMaxLines();
    int getTextPaddingX();
    int getTextPaddingY();
    boolean isTextHasStroke();
    int getTextStrokeColor();
    boolean isTextHasLabel();
    int getTextBgLabelColor();
    int getPasterTextWidth();
    int getPasterTextHeight();
    float getPasterTextRotation();
    int getPasterTextOffsetX();
    int getPasterTextOffsetY();
}
