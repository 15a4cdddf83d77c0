/*
 * Lets one View.OnClickListener class serve eight clickable drawer items by binding a
 * MainActivityDrawer and an index at construction. On each click, onClick switches on the index
 * and passes both the drawer and the clicked view to the matching static MainActivityDrawer
 * method, then returns.
 */
package com.syladex.fc.presentation.features.main.views;

import android.view.View;

public final class MainActivityDrawerClickListener implements View.OnClickListener {
  public MainActivityDrawerClickListener(MainActivityDrawer drawer, int index) {
    this.index=index;
    this.drawer=drawer;
  }

  // Selects which drawer click handler this instance forwards to.
  public final int index;

  public final MainActivityDrawer drawer;

  @java.lang.Override
  public final void onClick(@androidx.annotation.Nullable
  android.view.View view) {
    // The view is declared nullable and is forwarded as-is, so each drawer handler receives
    // whatever the click source supplied, null included.
    switch (index) {
    case 0:  {    com.syladex.fc.presentation.features.main.views.MainActivityDrawer.onGetPremiumClick(drawer,view);    return;}

    case 1:  {    com.syladex.fc.presentation.features.main.views.MainActivityDrawer.onSynchronizationClick(drawer,view);    return;}

    case 2:  {    com.syladex.fc.presentation.features.main.views.MainActivityDrawer.onStatisticsClick(drawer,view);    return;}

    case 3:  {    com.syladex.fc.presentation.features.main.views.MainActivityDrawer.joinUsInVk(drawer,view);    return;}

    case 4:  {    com.syladex.fc.presentation.features.main.views.MainActivityDrawer.joinUsInFacebook(drawer,view);    return;}

    case 5:  {    com.syladex.fc.presentation.features.main.views.MainActivityDrawer.joinUsInInstagram(drawer,view);    return;}

    case 6:  {    com.syladex.fc.presentation.features.main.views.MainActivityDrawer.tellFriends(drawer,view);    return;}

    // Reached by index 7 and by any index not listed above.
    default:  {    com.syladex.fc.presentation.features.main.views.MainActivityDrawer.joinUsInYouTube(drawer,view);    return;}

    }
  }
}
