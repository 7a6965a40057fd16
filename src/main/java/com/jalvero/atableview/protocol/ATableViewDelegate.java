package com.jalvero.atableview.protocol;

import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.view.ATableView;

/**
 * Answers the table's questions about row heights and hears row taps.
 */
public abstract class ATableViewDelegate {
    /** Row height in dp; 0 or less keeps the cell's own height. */
    public int heightForRowAtIndexPath(ATableView tableView, NSIndexPath indexPath) {
        return 0;
    }

    public void didSelectRowAtIndexPath(ATableView tableView, NSIndexPath indexPath) {
    }

    public void accessoryButtonTappedForRowWithIndexPath(ATableView tableView, NSIndexPath indexPath) {
    }
}
