/*
 * Binds the onboarding's privacy and terms controls on the owner's ON_CREATE. It finds the two
 * checkboxes and two info buttons in the onboarding activity, restores the checkboxes from the
 * onboarding prefs, makes each toggle write back to those prefs, and opens the policy or terms
 * screen from the info buttons. It then removes itself, so the listeners are attached only once.
 * The views must already be in the activity's layout when ON_CREATE fires, since findViewById
 * results are used without a null check.
 */
package de.talrolia.vault.util.product;

import android.widget.ImageButton;
import android.widget.Toast;

import cn.refactor.library.SmoothCheckBox;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import de.talrolia.vault.R;
import de.talrolia.vault.ui.privacy.PrivacyPolicyActivity;
import de.talrolia.vault.ui.terms.TermsActivity;

import app.onboarding.ui.OnBoardingBase;

/**
 * Wires the privacy and terms checkboxes and their info buttons when the observed event fires.
 */
public class PrivacyTermsBinder implements DefaultLifecycleObserver {
    public final OnBoardingBase onBoarding;

    public PrivacyTermsBinder(OnBoardingBase onBoarding) {
        this.onBoarding = onBoarding;
    }

    @Override

    public void onCreate(LifecycleOwner owner) {
        SmoothCheckBox privacyCheckBox = onBoarding.activity.findViewById(R.id.checkBox_privacy);
        SmoothCheckBox termsCheckBox = onBoarding.activity.findViewById(R.id.checkBox_terms);

        // Stored acceptance is applied before the listeners are attached, so restoring it writes
        // nothing back and shows no toast.
        privacyCheckBox.setChecked(onBoarding.prefs.privacyPolicyAccepted());
        termsCheckBox.setChecked(onBoarding.prefs.termsAccepted());

        // Every toggle is persisted at once. Unchecking either box shows the same check_both
        // message, since both must stay accepted.
        privacyCheckBox.setOnCheckedChangeListener((checkBox, isChecked) -> {
            onBoarding.prefs.privacyPolicyAccepted(isChecked);
            if (!isChecked) {
                Toast.makeText(onBoarding.activity,
                        onBoarding.getLocalizedString(R.string.onbaording_privacy_check_both),
                        Toast.LENGTH_SHORT).show();
            }
        });

        termsCheckBox.setOnCheckedChangeListener((checkBox, isChecked) -> {
            onBoarding.prefs.termsAccepted(isChecked);
            if (!isChecked) {
                Toast.makeText(onBoarding.activity,
                        onBoarding.getLocalizedString(R.string.onbaording_privacy_check_both),
                        Toast.LENGTH_SHORT).show();
            }
        });

        // The info buttons only open the full texts and never change the stored acceptance.
        ImageButton privacyInfoButton = onBoarding.activity.findViewById(R.id.infoButton_privacy);
        ImageButton termsInfoButton = onBoarding.activity.findViewById(R.id.infoButton_terms);

        // Starts with the onboarding activity as context, so no new task is created.
        privacyInfoButton.setOnClickListener(v -> PrivacyPolicyActivity.start(onBoarding.activity));
        termsInfoButton.setOnClickListener(v -> TermsActivity.start(onBoarding.activity));

        owner.getLifecycle().removeObserver(this);
    }
}
