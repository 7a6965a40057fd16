package com.jalvero.atableview.protocol;

import com.jalvero.atableview.foundation.NSIndexPath;
import com.jalvero.atableview.view.ATableView;
import com.jalvero.atableview.view.ATableViewCell;

/**
 * Gives the table its sections, rows and cells.
 */
public abstract class ATableViewDataSource {
    public int numberOfSectionsInTableView(ATableView tableView) {
        return 1;
    }

    public abstract int numberOfRowsInSection(ATableView tableView, int section);

    public abstract ATableViewCell cellForRowAtIndexPath(ATableView tableView, NSIndexPath indexPath);

    /** Header of a section, or null for none. */
    public String titleForHeaderInSection(ATableView tableView, int section) {
        return null;
    }
}
