/*
 * Hosts the settings screens in one activity: a main preference fragment, plus child screens that
 * are swapped in whenever a preference names a fragment class. Both the toolbar home arrow and the
 * system back button go through handleBackNavigation. When a child screen is on top, it pops that
 * screen, refreshes the main fragment's summaries and restores the settings title. When the main
 * screen, or no fragment, is on top, it finishes the activity.
 */
package com.syladex.fc.app_settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.syladex.fc.R;
import com.syladex.fc.app_settings.fragments.MaterialSettingsFragment;
import com.syladex.fc.main.BaseActivity;

import java.util.List;

public class MaterialSettings extends BaseActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Scans every fragment the support manager holds and returns the first
     * MaterialSettingsFragment, or null when none is attached.
     */
    private MaterialSettingsFragment findSettingsFragment() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof MaterialSettingsFragment) {
                return (MaterialSettingsFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Treats the last entry of getFragments as the fragment on top; returns null when nothing has
     * been added yet.
     */
    private Fragment getTopFragment() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        if (fragmentList.isEmpty()) {
            return null;
        }
        int topFragmentIndex = fragmentList.size() - 1;
        return fragmentList.get(topFragmentIndex);
    }

    private void handleBackNavigation() {
        Fragment topFragment = getTopFragment();
        if (topFragment != null) {
            if (!(topFragment instanceof MaterialSettingsFragment)) {
                // is child fragment
                getSupportFragmentManager().beginTransaction().remove(topFragment).commit();
                // The pop reverses the replace recorded by onPreferenceStartFragment and brings
                // the main fragment back, so the lookup below can find it and refresh its
                // summaries with values changed on the child screen.
                getSupportFragmentManager().popBackStackImmediate();
                MaterialSettingsFragment materialSettingsFragment = findSettingsFragment();
                if (materialSettingsFragment != null) {
                    materialSettingsFragment.refreshSummaries();
                }
                // A child screen sets its own title through setTitle, so the settings title is put
                // back here.
                setToolbarTitle(stringResources.getString(R.string.menu_settings));
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        setToolbarTitle(stringResources.getString(R.string.menu_settings));
        getSupportActionBar().r(true);
        getSupportActionBar().u(true);
    }

    private void setToolbarTitle(String text){
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        if (toolbar != null){
            toolbar.setTitle(text);
        }
    }

    // --- BaseActivity Method Implementation ---
    @Override
    protected boolean hasHomeButton() {
        return true;
    }

    @Override
    protected void updateViews() {
        super.updateViews();
    }

    // --- Navigation Implementation ---

    @Override
    public void onBackPressed() {
        // Override the Android back button press
        handleBackNavigation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            handleBackNavigation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat fragment, Preference pref) {
        final Bundle args = pref.getExtras();
        final FragmentManager fm = getSupportFragmentManager();
        // The fragment class comes from the preference's fragment attribute, and the preference
        // extras become its arguments.
        final Fragment f = fm.getFragmentFactory().instantiate(getClassLoader(), pref.getFragment());
        f.setArguments(args);
        // Adding to the back stack is what lets handleBackNavigation pop back to the main screen.
        fm.beginTransaction()
                .replace(R.id.fragment_container, f)
                .addToBackStack(null)
                .commit();
        setTitle(pref.getTitle());
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state means the framework does not restore saved
        // fragments, so the layout and content are always built from scratch.
        super.onCreate(null);
        try {
            setContentView(R.layout.material_settings);
            setupToolbar();
            initContent();
        } catch (Exception exc) {
            // If any setup step throws, the app's launch activity is started with
            // FLAG_ACTIVITY_CLEAR_TOP instead of showing this screen.
            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
        }
    }
}
