package com.lannoria.rendara.base;

/**
 * Base of the screens that host support fragments. BaseActivity is already a FragmentActivity, so
 * these screens are tracked, hear the logout broadcasts and report to analytics the same way.
 */
public class BaseFragmentActivity extends BaseActivity {
}
