/* Stand-in for the swipemenulistview library (not served): builds the menu each row reveals. */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
