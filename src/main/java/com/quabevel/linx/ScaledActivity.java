package com.quabevel.linx;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the login screen. LoginActivity only relies on the AppCompat behaviour (support fragment
 * manager for its dialogs, AppCompat dialogs and theme), so nothing is added here.
 */
public class ScaledActivity extends AppCompatActivity {
}
