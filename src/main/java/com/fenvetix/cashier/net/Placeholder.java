package com.fenvetix.cashier.net;

/**
 * A marker object getRegionTree makes before it reads the regions; it holds nothing.
 */
public class Placeholder {
}
