package com.jalvero.atableview.internal;

/**
 * The accessory a cell shows at its right end.
 */
public class ATableViewCellAccessoryView {
    public enum ATableViewCellAccessoryType {
        None
    }
}
