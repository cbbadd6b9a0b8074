package com.qualavik.adapter;

/**
 * The adapter bound to the host activity (the core, app.activity.BaseActivity and its
 * subclasses): it receives the activity's lifecycle first and fans it out to the registered
 * adapters.
 */
public abstract class ActivityAdapter extends AdapterBase {
}
