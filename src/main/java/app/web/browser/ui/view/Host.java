/*
 * A mutable list of Listener objects in the order they were added; duplicates are allowed.
 */
package app.web.browser.ui.view;

import java.util.ArrayList;
import java.util.List;

import listener.Listener;

/** Keeps the listeners added through TrackerHolder. */
public final class Host {
    public final List<Listener> listeners = new ArrayList<>();
}
