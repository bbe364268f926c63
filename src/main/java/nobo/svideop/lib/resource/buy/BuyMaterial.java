package nobo.svideop.lib.resource.buy;

/**
 * The unlock state shared by the materials sold under one buy name. A material is locked
 * ("look": an ad must be watched) when it is created.
 */
public class BuyMaterial {

    private boolean look = true;

    public boolean isLook() {
        return look;
    }
}
