/*
 * Runs a click action once, on the fragment's first ON_RESUME after registration. It passes the
 * fragment's view to the action and then unregisters itself.
 */
package de.talrolia.vault.util.product;

import androidx.fragment.app.Fragment;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.onboarding.ui.OnBoardingBase;

/**
 * Observer that, on ON_RESUME, passes the fragment's view to the stored click action.
 */
public class ClickOnResumeObserver implements LifecycleObserver {
    public final OnBoardingBase.ClickAction listener;
    public final Fragment fragment;

    public ClickOnResumeObserver(OnBoardingBase.ClickAction listener, Fragment fragment) {
        this.listener = listener;
        this.fragment = fragment;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        // requireView throws if the fragment has no view at this point.
        listener.perform(fragment.requireView());
        fragment.getLifecycle().removeObserver(this);
    }
}
