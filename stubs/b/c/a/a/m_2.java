package b.c.a.a;

import java.util.List;

/** Stand-in for the Play Billing library's SkuDetailsParams: a SKU type and SKU ids. */
public class m_2 {
    public final String skuType;
    public final List<String> skus;

    public m_2(String skuType, List<String> skus) {
        this.skuType = skuType;
        this.skus = skus;
    }

    /** newBuilder */
    public static a a() {
        return new a();
    }

    /** Stand-in for SkuDetailsParams.Builder. */
    public static class a {
        /** the SKU type */
        public String a;
        public List<String> skus;

        /** setSkusList */
        public a b(List<String> skuList) {
            skus = skuList;
            return this;
        }

        /** build */
        public m_2 a() {
            return new m_2(a, skus);
        }
    }
}
