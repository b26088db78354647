/*
 * Feeds a RecyclerView a mixed list of category headers and app cards taken from AppEntry objects,
 * and leaves card behaviour to subclasses through createCardViewHolder, onTap, onLongPress and
 * bindApp. updateItems replaces the full list. The fragment's filterApps then narrows items
 * starting from filteredItems, and the static helpers match and order labels for that search. Each
 * bind requests the card's icon from the ContactService's remote loadIcon with its own callback,
 * and setFrozenState tints the badge and icon to show a card's state.
 */
package de.talrolia.vault.features.appsearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.ybq.android.spinkit.SpinKitView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import de.talrolia.vault.App;
import de.talrolia.vault.R;
import de.talrolia.vault.ui.customview.FrozenStateCardView;

import app.ipc.ContactService;
import app.search.ui.AppIconCallback;
import app.ui.appsearch.AppEntry;
import app.contacts.PackageEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Each AppEntry's profileId doubles as its view type: 0 is a category header and 1 is an app card.
 * The adapter shows whatever list is currently in items.
 */
public abstract class AppSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows currently shown; positions and view types are read from this list.
     */
    public List<AppEntry> items = new ArrayList<>();
    /**
     * After updateItems this is the same list object as items. filterApps later assigns a new list
     * to items, so this field keeps the unfiltered rows that each search starts from.
     */
    public List<AppEntry> filteredItems = new ArrayList<>();

    /**
     * Used in onBindViewHolder to request each card's icon.
     */
    public final ContactService iconLoader;


    public AppSearchAdapter(ContactService iconLoader) {
        this.iconLoader = iconLoader;
    }

    @Override
    public final int getItemViewType(int position) {
        // Returns the view type that onCreateViewHolder switches on, so profileId must be 0 or 1.
        // Any other value throws there.
        return items.get(position).profileId;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }


    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.category_header)
        public TextView headerTitle;

        public HeaderViewHolder(View item) {
            super(item);
            ButterKnife.bind(this, item);
        }
    }

    public abstract static class CardViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.list_app_icon)
        public ImageView appIcon;

        @BindView(R.id.list_app_title)
        public TextView appTitle;

        @BindView(R.id.frozenBadge)
        public ImageView frozenBadge;

        @BindView(R.id.card)
        public FrozenStateCardView card;

        @BindView(R.id.loading_bar)
        public SpinKitView loadingBar;

        /**
         * Set on every bind to the row the holder currently shows.
         */
        public int position;
        public PackageEntry app;

        public final Handler mainHandler = new Handler(Looper.getMainLooper());


        public Bitmap icon;
        /**
         * Handler() binds to the looper of the thread that creates the holder. The touch listener
         * posts both press runnables to this handler and removes them from it.
         */
        public final Handler handler = new Handler();
        public long touchDownTime = 0;
        /**
         * True from the moment the ring appears until release or the long press. The touch
         * listener reads it to block parent interception.
         */
        public boolean longPressActive = false;


        /**
         * Posted 100 ms after ACTION_DOWN on a frozen card. Shows the ring and animates it from 0
         * to 100 over 1200 ms.
         */
        public final Runnable showProgressRunnable = () -> {
            longPressActive = true;
            CircularProgressBar progressBar = card.findViewById(R.id.circularProgressBar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0f);
            progressBar.setProgressWithAnimation(100f, 1200L);

        };
        /**
         * Posted 1200 ms after ACTION_DOWN and runs only if no UP or CANCEL removed it first. It
         * then hands the gesture back to the parent and calls onLongPress.
         */
        public final Runnable cancelProgressRunnable = () -> {
            longPressActive = false;
            card.getParent().requestDisallowInterceptTouchEvent(false);
            onLongPress();
        };

        public abstract void onTap();

        public abstract void onLongPress();

        /**
         * Set at construction; it decides which touch behaviour the binding's listener applies.
         */
        public boolean frozen;

        /**
         * Each of states 0 to 2 shows or hides the badge, and state 1 also grays and dims the
         * icon. Any other value returns at once and leaves the badge and icon unchanged.
         */
        public void setFrozenState(int frozenState) {

            Context context = App.instance.getApplicationContext();

            ImageView overlayImageView = frozenBadge;
            switch (frozenState) {
                case 0:
                    overlayImageView.setVisibility(View.GONE);
                    break;
                case 1:
                    overlayImageView.setVisibility(View.VISIBLE);
                    overlayImageView.setColorFilter(context.getColor(R.color.colorPrimary));
                    // Create a grayscale ColorMatrix
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0f); // Set saturation to 0 (grayscale)

                    // Create a ColorMatrixColorFilter from the ColorMatrix
                    ColorMatrixColorFilter grayscaleFilter = new ColorMatrixColorFilter(colorMatrix);

                    // Set the ColorMatrixColorFilter on your ImageView
                    appIcon.setColorFilter(grayscaleFilter);

                    // Set the alpha value for the ImageView
                    float transparencyValue = 0.88f;
                    // 255 * 0.88 = 224.4, which the cast truncates to 224.
                    int transparency = (int) (255 * transparencyValue);  // Convert 0.88 alpha to its equivalent out of 255
                    appIcon.setImageAlpha(transparency);
                    break;
                case 2:
                    overlayImageView.setVisibility(View.VISIBLE);
                    overlayImageView.setColorFilter(context.getColor(R.color.dark_gray));
                    break;
                default:
                    return;
            }

            // Holders are recycled, so states 0 and 2 undo any gray filter and alpha that an
            // earlier state 1 left on this icon.
            if(frozenState != 1){
                appIcon.setColorFilter(null);
                appIcon.setImageAlpha(255);
            }
        }

        public CardViewHolder(View item, boolean frozen) {
            super(item);
            ButterKnife.bind(this, item);

            this.frozen = frozen;
        }

        public abstract void bindApp(PackageEntry app, int position);
    }

    /**
     * Receives the inflated item_main layout.
     */
    public abstract CardViewHolder createCardViewHolder(View parent);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // viewType is the profileId returned by getItemViewType.
        switch (viewType) {
            case 0:
                ViewGroup itemLayoutView = (ViewGroup) layoutInflater.inflate(
                        R.layout.item_category_header,
                        parent, false);
                return new HeaderViewHolder(itemLayoutView);
            case 1:
                ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.item_main, parent, false);

                return createCardViewHolder(viewGroup);
            default:
                throw new IllegalStateException("Unknown viewType");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry leaves the holder unchanged, and a profileId other than 0 or 1 is skipped.
        AppEntry entry = items.get(position);

        if (entry != null) {
            switch (entry.profileId) {
                case 0:
                    String title = items.get(position).appName;

                    HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                    headerViewHolder.headerTitle.setText(title);
                    break;
                case 1:
                    CardViewHolder cardViewHolder = (CardViewHolder) holder;
                    PackageEntry app = items.get(position).appInfo;

                    cardViewHolder.position = position;
                    // Clickability and the loading bar are reset on every bind, because a recycled
                    // holder may still carry a loading row's state.
                    cardViewHolder.card.setClickable(true);

                    cardViewHolder.appTitle.setText(app.label);
                    cardViewHolder.loadingBar.setVisibility(View.GONE);
                    cardViewHolder.app = app;
                    try {
                        // The icon arrives through the callback. If the request throws, the
                        // default system icon is shown instead.
                        AppIconCallback callback = new AppIconCallback(cardViewHolder, position);
                        iconLoader.remote.loadIcon(app, callback);
                    } catch (Exception e) {
                        Log.e("AppSearchAdapter", "setAppIcon: failed", e);
                        cardViewHolder.appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
                    }

                    // A loading app shows the spinner and cannot be clicked, and bindApp is not
                    // called for it.
                    if (app.loading) {
                        cardViewHolder.loadingBar.setVisibility(View.VISIBLE);

                        cardViewHolder.card.setClickable(false);
                    } else {
                        cardViewHolder.bindApp(app, position);
                    }

                    break;
            }
        }
    }

    /**
     * Copies into the existing items list and points filteredItems at that same list, so any later
     * search starts again from the full set.
     */
    public void updateItems(List<AppEntry> manageItems) {
        items.clear();
        items.addAll(manageItems);
        filteredItems = items;
        notifyDataSetChanged();
    }

    /**
     * Searches filteredItems, so it can find apps that the current search hides. Returns null when
     * nothing matches.
     */
    public PackageEntry findByPackageName(String packageName) {
        return this.filteredItems.stream()
                .map(AppEntry::getAppInfo).filter(item -> hasPackageName(packageName, item))
                .findFirst()
                .orElse(null);

    }

    public static boolean hasPackageName(String packageName, PackageEntry item) {
        return item.applicationInfo.packageName.equals(packageName);
    }

    public static boolean isAppItem(AppEntry item) {
        return item.profileId == 1;
    }

    /**
     * Whitespace is removed and the label is lowercased. The query must already be in that form,
     * as filterApps makes it.
     */
    public static boolean matchesQuery(String query, AppEntry manageItem) {
        return manageItem.appInfo
                .label
                .replaceAll("\\s", "")
                .toLowerCase()
                .contains(query);
    }

    /**
     * Comparator that puts labels starting with the query first. Example with query "ma": Maps
     * against Gmail gives -1. Two labels that both start with the query, or both don't, give 0 and
     * keep their order in a stable sort.
     */
    public static int compareByQuery(String query, AppEntry one, AppEntry other) {
        boolean oneStartsWith = one.appInfo
                .label
                .replaceAll("\\s", "")
                .toLowerCase()
                .startsWith(query);
        boolean otherStartsWith = other.appInfo
                .label
                .replaceAll("\\s", "")
                .toLowerCase()
                .startsWith(query);

        if (oneStartsWith && !otherStartsWith) {
            return -1;
        } else if (!oneStartsWith && otherStartsWith) {
            return 1;
        }
        return 0;
    }
}
