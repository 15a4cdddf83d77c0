/*
 * Inflates every layout file under res/layout inside a themed Robolectric activity. Failures are
 * collected rather than thrown at once, so a single run names every broken layout, and the test
 * then asserts that the collection is empty.
 */
package com.syladex.fc.build;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.syladex.fc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The app's layouts come from the resources that aapt compiled, and each names views that the build holds. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutOfTheAppInflates() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup() runs onCreate, so the theme attributes the layouts refer
        // to can resolve.
        controller.get().setTheme(R.style.AppTheme);
        Activity activity = controller.setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        // The path is relative, so the test must run from the module directory; otherwise list()
        // returns null and the loop throws.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            // Reflection maps a file such as "main.xml" to R.layout.main. A file with no matching
            // field throws NoSuchFieldException and fails the whole test.
            int id = R.layout.class.getField(name).getInt(null);
            try {
                inflater.inflate(id, new FrameLayout(activity), false);
            } catch (InflateException e) {
                // A layout with a merge root can only inflate into a parent, so it is retried
                // attached. An exception from that retry is not caught by the next catch.
                if (!String.valueOf(e.getMessage()).contains("<merge />")) failed.add(name + ": " + e);
                else inflater.inflate(id, new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                failed.add(name + ": " + e);
            }
        }
        // Comparing against an empty list puts every failed name into the assertion message.
        assertEquals("layouts that do not inflate", List.of(), failed);
    }
}
