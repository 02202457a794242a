package com.quabevel.linx.databinding;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.quabevel.linx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/** Every layout inflates through its binding class, and each view the binding needs is there. */
@RunWith(RobolectricTestRunner.class)
public class LayoutBindingsTest {

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        // an AppCompat activity in the app theme: its inflater makes the AppCompat widgets and
        // the <fragment> tags, as the app's screens do
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup(), which creates the activity. AppCompat widgets need
        // an AppCompat theme to inflate.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity context = controller.setup().get();
        LayoutInflater inflater = context.getLayoutInflater();
        // This path is resolved against the working directory. Run from elsewhere, list() returns
        // null and the loop throws.
        File dir = new File("../src/main/java/com/quabevel/linx/databinding");
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (String file : dir.list()) {
            if (!file.endsWith("Binding.java")) {
                continue;
            }
            // The class name is taken from the file name, so each *Binding.java must hold a class
            // of that name in this package.
            Class<?> binding = Class.forName(getClass().getPackage().getName() + "." + file.replace(".java", ""));
            // Only InvocationTargetException is collected. Any other exception fails the test at
            // once.
            try {
                if (binding == CustomBarcodeScannerBinding.class) {
                    // a <merge> layout: it inflates into its parent
                    CustomBarcodeScannerBinding.inflate(inflater, new FrameLayout(context));
                } else {
                    binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                }
                inflated++;
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                // Walks to the innermost cause, past the reflection and inflation wrappers, to
                // report what actually failed.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(binding.getSimpleName() + ": " + cause);
            }
        }
        // Exactly 112 bindings must inflate, so adding or removing a layout changes this count.
        // The collected failures form the message.
        assertEquals(String.join("\n", failures), 112, inflated);
    }
}
