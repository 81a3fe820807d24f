package com.weltario.weltario.itin.data

class ItinPercentagePack (val shoppingPercent : Int, val resturantPercent : Int, val nightLifePercent : Int, val transportPercent : Int,val attractionPercent : Int) {

    companion object {

        /**
         * Returns null unless all five values are present, so a partial set never yields a pack.
         */
        fun build(shoppingPercent : Int?, resturantPercent : Int?, nightLifePercent : Int?, transportPercent : Int?, attractionPercent : Int?) : ItinPercentagePack? {

            return if (shoppingPercent != null && resturantPercent != null && nightLifePercent != null && transportPercent != null && attractionPercent!= null) {
                ItinPercentagePack(shoppingPercent,resturantPercent,nightLifePercent,transportPercent,attractionPercent)
            } else {
                null
            }
        }

    }

}
