/*
 * Shows actions for one app as a bottom sheet dialog that opens half expanded. With the vault
 * layout it fills in the app name and the icon cached on its card, and wires an uninstall button
 * and one freeze or unfreeze button. Each button posts a VaultItemClickEvent with the app's
 * package name and matching action on the app event bus, then closes the sheet. Any other layout
 * is inflated with nothing filled in or wired.
 */
package app.sheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.talrolia.vault.App;
import de.talrolia.vault.R;
import de.talrolia.vault.features.appsearch.AppSearchAdapter;

import app.contacts.PackageEntry;
import app.contacts.ProductAction;
import app.event.item.VaultItemClickEvent;

public class BottomSheetFragment extends BottomSheetDialogFragment {
	public final int layoutRes;
	public final boolean isFrozen;
	public final PackageEntry item;
	public final AppSearchAdapter.CardViewHolder cardViewHolder;

	public BottomSheetFragment(int layoutRes, boolean isFrozen, PackageEntry item, AppSearchAdapter.CardViewHolder cardViewHolder) {
		this.layoutRes = layoutRes;
		this.isFrozen = isFrozen;
		this.item = item;
		this.cardViewHolder = cardViewHolder;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * configure the sheet behavior when the dialog is shown
	 *
	 * @param dialogInterface
	 */
	public static void expandSheet(DialogInterface dialogInterface) {
		// The container is found by the Material design_bottom_sheet id; the cast holds because
		// onCreateDialog always builds a BottomSheetDialog.
		FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet);
		// With collapse skipped and hiding allowed, dragging the sheet down goes straight to
		// hidden instead of stopping at the collapsed height.
		BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
		BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
		BottomSheetBehavior.from(bottomSheet).setHideable(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		BottomSheetDialog dialog = new BottomSheetDialog(getContext(), getTheme());
		//configure the sheet when opened
		dialog.setOnShowListener(BottomSheetFragment::expandSheet);
		return dialog;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { // get inflated view which will be used later for accessing the button
		View viewFragment = inflater.inflate(layoutRes, container, false);
		// This lookup runs before the layout check, so for layouts without this id it yields null;
		// it is only used inside the vault branch.
		LinearLayout uninstallButton = viewFragment.findViewById(R.id.un_install_button);
		if (layoutRes == R.layout.fragment_vault_bottom_sheet) {
			uninstallButton.setOnClickListener(this::onUninstallClick);
			LinearLayout freezeBtn = viewFragment.findViewById(R.id.un_freeze_button);
			View.OnClickListener listener;
			// For a frozen app the label is changed to unfreeze and the click sends UNFREEZE;
			// otherwise the layout's label stays and the click sends FREEZE.
			if (isFrozen) {
				TextView textView = viewFragment.findViewById(R.id.freeze_button_text);
				textView.setText(R.string.unfreeze_app);

				listener = this::onUnfreezeClick;
			} else {
				listener = this::onFreezeClick;
			}
			freezeBtn.setOnClickListener(listener);
			ImageView icon = viewFragment.findViewById(R.id.sheet_app_icon);
			Bitmap cardIcon = cardViewHolder.icon;
			// The icon is only set once AppIconCallback has delivered it for this card; until then
			// the layout's default image stays.
			if (cardIcon != null) {
				icon.setImageBitmap(cardIcon);
			}
			TextView title = viewFragment.findViewById(R.id.sheet_app_name);
			title.setText(item.label);
		}
		return viewFragment;
	}

	/**
	 * Each click posts a VaultItemClickEvent for this package with position 0, then dismisses the sheet.
	 */
	public void onUninstallClick(View view) {
		App.getInstance().eventBus.post(new VaultItemClickEvent(item.applicationInfo.packageName, ProductAction.UNINSTALL, 0));
		this.dismiss();
	}

	public void onUnfreezeClick(View view) {
		App.getInstance().eventBus.post(new VaultItemClickEvent(item.applicationInfo.packageName, ProductAction.UNFREEZE, 0));
		this.dismiss();
	}

	public void onFreezeClick(View view) {
		App.getInstance().eventBus.post(new VaultItemClickEvent(item.applicationInfo.packageName, ProductAction.FREEZE, 0));
		this.dismiss();
	}
}
