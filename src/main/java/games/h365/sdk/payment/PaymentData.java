package games.h365.sdk.payment;

import java.util.Map;

import org.json.JSONObject;

/** One item to buy with H coins; pay also takes the same order as a JSON string. */
public class PaymentData {
    private final String itemId;
    private final String itemName;
    private final int price;

    public PaymentData(String itemId, String itemName, int price) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.price = price;
    }

    /** The order as JSON, the form that pay also takes as a String. */
    @Override
    public String toString() {
        return new JSONObject(Map.of("itemId", itemId, "itemName", itemName, "price", price)).toString();
    }
}
