/*
 * Binds ManageFragment's loadingPanel from the inflated view after the parent binding fills the
 * inherited fields; findRequiredViewAsType throws if the view is missing or of another type.
 */
package de.talrolia.vault.ui.main;

import android.view.View;
import android.widget.RelativeLayout;

import de.talrolia.vault.R;
import de.talrolia.vault.features.appsearch.AppSearchFragment_ViewBinding;

import butterknife.internal.Utils;

public class ManageFragment_ViewBinding extends AppSearchFragment_ViewBinding {

  public ManageFragment_ViewBinding(ManageFragment target, View source) {
    super(target, source);

    target.loadingPanel = Utils.findRequiredViewAsType(source, R.id.loadingPanel, "field 'loadingPanel'", RelativeLayout.class);
  }
}
