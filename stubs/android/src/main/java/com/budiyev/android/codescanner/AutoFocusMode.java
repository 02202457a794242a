/* Stand-in for com.budiyev.android.codescanner.AutoFocusMode (camera code scanner library, not served). */
package com.budiyev.android.codescanner;

public enum AutoFocusMode { SAFE, CONTINUOUS }
