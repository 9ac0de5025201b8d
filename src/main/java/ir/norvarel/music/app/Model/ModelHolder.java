/*
 * Keeps one process-wide basket list, created eagerly, that screens reach through getInstance.
 */
package ir.norvarel.music.app.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Holds the basket that several screens share. */
public class ModelHolder {

    private static final ModelHolder instance = new ModelHolder();

    /**
     * Single calls are synchronized, but code that iterates over the returned list needs a
     * synchronized block on it.
     */
    private final List<BasketModel> basket = Collections.synchronizedList(new ArrayList<BasketModel>());

    public static ModelHolder getInstance() {
        return instance;
    }

    public List<BasketModel> getBasket() {
        return basket;
    }
}
