/*
 * Declares a resource count, lookups by position or by name, and a test of whether a name is
 * known.
 */
package nobo.svideop.lib.resource.manager;

import nobo.svideop.lib.resource.WBRes;

/**
 * A catalogue of resources.
 */
public interface WBManager {

    int getCount();

    WBRes getRes(int position);

    WBRes getRes(String name);

    boolean isRes(String name);
}
