/*
 * Thread-safe singleton that maps each buy name to one shared BuyMaterial, created on the first
 * request for that name.
 */
package nobo.svideop.lib.resource.buy;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one BuyMaterial per buy name, so resources sold together share it.
 */
public class BuyMaterialManager {

    private static BuyMaterialManager instance;

    private final Map<String, BuyMaterial> materials = new HashMap<>();

    public static synchronized BuyMaterialManager getInstance() {
        if (instance == null) {
            instance = new BuyMaterialManager();
        }
        return instance;
    }

    public synchronized BuyMaterial createBuyMaterial(String buyName) {
        // Repeated calls with the same name return the same object, so every resource sold under
        // that name sees one shared state. A null name is a valid HashMap key and gets its own
        // material.
        BuyMaterial material = materials.get(buyName);
        if (material == null) {
            material = new BuyMaterial();
            materials.put(buyName, material);
        }
        return material;
    }
}
