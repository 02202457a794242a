/* Stand-in for com.budiyev.android.codescanner.CodeScannerView (camera code scanner library, not served): the view a scanner previews
 * into; a plain FrameLayout, as there is no camera preview here. */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {
    public CodeScannerView(Context context) {
        super(context);
    }

    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
