package com.solvenex.worker.base;

/**
 * Base of the dialog-like screens. Same contract as BaseActivity; setView runs before any content
 * is set, so it can call requestWindowFeature.
 */
public abstract class BaseWindowActivity extends BaseActivity {
}
