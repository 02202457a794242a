/* Stand-in for com.budiyev.android.codescanner.ScanMode (camera code scanner library, not served). */
package com.budiyev.android.codescanner;

public enum ScanMode { SINGLE, CONTINUOUS, PREVIEW }
