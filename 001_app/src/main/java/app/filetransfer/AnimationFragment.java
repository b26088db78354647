/*
 * Shows a full-screen transfer animation and reports its end to a callback. The caller picks with
 * intoVault which of the layout's two ImageViews plays, and passes an AnimationCallback whose
 * onAnimationEnd removes this fragment and moves the transfer on. Without a callback, the fragment
 * removes itself at once.
 */
package app.filetransfer;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import de.talrolia.vault.R;

public class AnimationFragment extends Fragment {

	/**
	 * true plays into_vault_animation and hides from_vault_animation; false does the reverse.
	 */
	public boolean intoVault;
	public Animatable2.AnimationCallback animationCallback;

	/** Made by the fragment manager on a re-created screen, where the step it played for is gone. */
	public AnimationFragment() {
		this(false, null);
	}

	public AnimationFragment(boolean intoVault, Animatable2.AnimationCallback callback) {
		super();
		this.intoVault = intoVault;
		this.animationCallback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (animationCallback == null) {
			// no step waits for its end: it leaves the screen
			getParentFragmentManager().beginTransaction().remove(this).commit();
			return null;
		}
		// Both drawables in this layout must be AnimatedVectorDrawables, as the casts below
		// require, and the callback is registered before start so the end is reported.
		View inflated = inflater.inflate(R.layout.fragment_file_transfer_animation, container, false);
		ImageView showAnimation, hideAnimation;
		if (intoVault) {
			showAnimation = inflated.findViewById(R.id.into_vault_animation);
			hideAnimation = inflated.findViewById(R.id.from_vault_animation);
		} else {
			showAnimation = inflated.findViewById(R.id.from_vault_animation);
			hideAnimation = inflated.findViewById(R.id.into_vault_animation);
		}
		// Both views come from the same inflated layout, so the unused one is hidden to leave a
		// single animation on screen.
		hideAnimation.setVisibility(View.INVISIBLE);
		//show animation
		((AnimatedVectorDrawable) showAnimation.getDrawable()).registerAnimationCallback(animationCallback);
		((Animatable) showAnimation.getDrawable()).start();
		return inflated;
	}

}
