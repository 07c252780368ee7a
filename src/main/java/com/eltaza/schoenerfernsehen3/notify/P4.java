/*
 * Holds a single public string constant, H, and no other members.
 */
package com.eltaza.schoenerfernsehen3.notify;

public class P4 {
    public static final String H = "TRjH";
}
