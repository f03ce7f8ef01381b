package com.solvenex.worker.base;

/**
 * Base of the start screens. Same contract as BaseActivity: setView may finish the activity, and
 * then setDate, init and setOperation are skipped. getData may be called from any thread.
 */
public abstract class BaseWelcomeActivity extends BaseActivity {
}
