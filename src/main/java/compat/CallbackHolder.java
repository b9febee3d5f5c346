/*
 * Lifecycle callbacks base whose public target field carries one object for subclasses.
 */
package compat;

import android.app.Application;

/** Activity lifecycle callbacks that keep the object they were handed (ActionTask kind 9). */
public abstract class CallbackHolder implements Application.ActivityLifecycleCallbacks {
    public Object target;
}
