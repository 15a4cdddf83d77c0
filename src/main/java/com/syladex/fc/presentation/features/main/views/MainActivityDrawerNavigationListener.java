/*
 * Routes NavigationView item selections to one of three MainActivityDrawer handlers, chosen by the
 * index given at construction. It returns the handler's boolean, which the navigation view uses to
 * decide whether to show the item as selected.
 */
package com.syladex.fc.presentation.features.main.views;

import com.google.android.material.navigation.NavigationView;

public final class MainActivityDrawerNavigationListener implements NavigationView.OnNavigationItemSelectedListener {
  public MainActivityDrawerNavigationListener(MainActivityDrawer drawer, int index) {
    this.index=index;
    this.drawer=drawer;
  }

  // Selects which menu handler this instance forwards to.
  public final int index;

  public final MainActivityDrawer drawer;

  @java.lang.Override
  public final boolean onNavigationItemSelected(@androidx.annotation.NonNull
  android.view.MenuItem item) {
    switch (index) {
    case 0:  {    return com.syladex.fc.presentation.features.main.views.MainActivityDrawer.onMainMenuItemSelected(drawer,item);}

    case 1:  {    return com.syladex.fc.presentation.features.main.views.MainActivityDrawer.onFaqMenuItemSelected(drawer,item);}

    // Index 2 and any unlisted index both end up at the bottom-menu handler.
    default:  {    return com.syladex.fc.presentation.features.main.views.MainActivityDrawer.onBottomMenuItemSelected(drawer,item);}

    }
  }
}
