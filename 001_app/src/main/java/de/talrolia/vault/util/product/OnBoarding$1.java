package de.talrolia.vault.util.product;

import androidx.fragment.app.Fragment;

import d.t.h_2;
import d.t.k_2;
import d.t.t;

import app.onboarding.ui.OnBoardingBase;

/**
 * Observer that, on ON_RESUME, passes f.u0() to the stored click action.
 */
public class OnBoarding$1 implements k_2 {
    public final OnBoardingBase.ClickAction listener;
    public final Fragment f;

    public OnBoarding$1(OnBoardingBase _this, OnBoardingBase.ClickAction listener, Fragment fragment) {
        this.listener = listener;
        this.f = fragment;
    }

    @t(h_2.a.ON_RESUME)
    public void resume() {
        listener.perform(f.u0());
        f.W.a_4.h(this);
    }
}
