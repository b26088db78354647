/*
 * setFrozenColor picks card_frozen or card_default. Each call sets the background outright, so a
 * recycled card can be switched either way any number of times.
 */
package de.talrolia.vault.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import de.talrolia.vault.R;

/**
 * An app card whose background tells a frozen app from a usable one.
 */
public class FrozenStateCardView extends CardView {

    public FrozenStateCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrozenColor(boolean frozen) {
        setCardBackgroundColor(getContext().getColor(frozen ? R.color.card_frozen : R.color.card_default));
    }
}
