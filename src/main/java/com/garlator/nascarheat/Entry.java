package com.garlator.nascarheat;

/** Class to hold the raw leaderboard results */
class Entry {
    /**
     * One row of a loaded page; rank is narrowed from a long to an int.
     */
    int rank;
    long data;
    String playerName;
}
