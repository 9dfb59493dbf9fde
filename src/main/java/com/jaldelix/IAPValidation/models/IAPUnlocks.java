/*
 * Holds purchase rewards: cash and gold amounts, four multipliers, and livery and item name
 * arrays, all set by the constructor and readable as public fields, with getters only for cash,
 * gold and liveries.
 */
package com.jaldelix.IAPValidation.models;

public class IAPUnlocks {
    public int Cash;
    public int Gold;

    public float FuelMultiplier;
    public float CashMultiplier;
    public int TimerMultiplier;
    public int PodiumMultiplier;
    public boolean HasSubscription;
    public String[] Liveries;
    public String[] Items;

    public IAPUnlocks(int cash, int gold, float fuelMultiplier, float cashMultiplier, int timerMultiplier, int podiumMultiplier, String[] liveries, String[] items) {
        Cash = cash;
        Gold = gold;
        FuelMultiplier = fuelMultiplier;
        CashMultiplier = cashMultiplier;
        TimerMultiplier = timerMultiplier;
        PodiumMultiplier = podiumMultiplier;
        // HasSubscription is not a constructor argument, so it starts false until code writes the
        // public field.
        HasSubscription = false;
        Liveries = liveries;
        Items = items;
    }

    public int getCash()
    {
        return Cash;
    }

    public int getGold()
    {
        return Gold;
    }

    public String[] getLiveries() {return Liveries;}
}
