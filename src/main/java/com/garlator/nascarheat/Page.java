package com.garlator.nascarheat;

import java.util.Vector;

/** Class to hold the raw leaderboard results */
class Page {
    /**
     * Count of valid rows; entries is null when the load failed.
     */
    int numEntries;
    Vector entries;
}
