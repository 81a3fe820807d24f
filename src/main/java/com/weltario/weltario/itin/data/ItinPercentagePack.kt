/*
 * Holds five category percentages; build returns a pack only when all five inputs are non-null,
 * otherwise null.
 */
package com.weltario.weltario.itin.data

class ItinPercentagePack (val shoppingPercent : Int, val resturantPercent : Int, val nightLifePercent : Int, val transportPercent : Int,val attractionPercent : Int) {

    companion object {

        fun build(shopping : Int?, eating : Int?, nightlife : Int?, transport : Int?, attraction : Int?) : ItinPercentagePack? {

            return if (shopping != null && eating != null && nightlife != null && transport != null && attraction!= null) {
                // Arguments follow the parameter order, so eating becomes resturantPercent.
                ItinPercentagePack(shopping,eating,nightlife,transport,attraction)
            } else {
                null
            }
        }

    }

}
