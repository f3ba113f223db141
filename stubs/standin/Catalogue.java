// Stand-in for the product catalogue the app stores (Google Play, ONE store, Samsung Galaxy Store) and the
// ULU server keep for this game: each product's ULU id, store product id, name, store tier and price. The
// ULU part of StandInServer (UluBackend) answers product/list from it by ULU id, and the three store
// stand-ins answer their price queries from it by store product id. Prices are in CURRENCY.
package standin;

public final class Catalogue {

    /**
     * Real stores price products in each buyer's own currency, but here every price is fixed in
     * this one currency.
     */
    public static final String CURRENCY = "USD";

    /** One catalogue line: ULU product id, store product id, name, store tier, price text. */
    private static final String[][] LINES = {
            {"p1", "gem60", "60 Gems", "tier1", "0.99"},
            {"p2", "gem300", "300 Gems", "tier5", "4.99"},
            {"p3", "gem680", "680 Gems", "tier10", "9.99"},
            {"p4", "gem1280", "1280 Gems", "tier20", "19.99"},
            {"p5", "gem3280", "3280 Gems", "tier50", "49.99"},
            {"p6", "gem6480", "6480 Gems", "tier60", "99.99"},
    };

    private Catalogue() {
    }

    /** The line of a ULU product id, or null. */
    static String[] product(String uluId) {
        for (String[] line : LINES) {
            if (line[0].equals(uluId)) return line;
        }
        return null;
    }

    /** The price text of a store product id, or null when no store sells it. */
    public static String price(String storeProductId) {
        for (String[] line : LINES) {
            if (line[1].equals(storeProductId)) return line[4];
        }
        return null;
    }
}
