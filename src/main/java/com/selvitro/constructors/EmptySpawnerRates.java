/*
 * Groups optional empty-spawner drop rates and prices; each starts null.
 */
package com.selvitro.constructors;

public class EmptySpawnerRates {
    public Double breakDropRate = null;
    public Double explosionDropRate = null;
    public Double craftPrice = null;
    public Double transformPrice = null;
}
