package com.syladex.fc.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.syladex.fc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's layouts come from the resources that aapt compiled. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void inflatesTheToastLayout() {
        Context context = RuntimeEnvironment.getApplication();
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_toast, null);
        View text = layout.findViewById(R.id.text);
        assertTrue(text instanceof TextView);
        assertEquals("com.syladex.fc", context.getPackageName());
    }
}
