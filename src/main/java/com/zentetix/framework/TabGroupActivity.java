package com.zentetix.framework;

import android.app.ActivityGroup;

/**
 * Parent of the child screens that run inside one tab of the tab bar (started with extra
 * "fromParent"="yes"); those screens use it as their dialog and window owner.
 */
@SuppressWarnings("deprecation")
public class TabGroupActivity extends ActivityGroup {
}
