package app.billing.skulist;

/**
 * Callbacks for SKU rows
 */
public interface SkuRowListener {
}
