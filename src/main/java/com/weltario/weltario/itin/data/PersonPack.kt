/*
 * Counts adults, children and elderly travellers; each minus call lowers its group only while that
 * group is positive and the total exceeds one, so minus calls never take the total below one.
 */
package com.weltario.weltario.itin.data

import java.io.Serializable

class PersonPack(var adult : Int, var child : Int, var elderly : Int) : Serializable {


    val total get() = adult + child + elderly


    fun adultAdd() {

        adult++

    }


    fun adultMinus() {

        if (adult > 0 && total > 1) {

            adult--

        }

    }

    fun childAdd() {

        child++

    }


    fun childtMinus() {

        if (child > 0 && total > 1) {

            child--

        }

    }



    fun elderlyAdd() {

        elderly++

    }


    fun elderlyMinus() {

        if (elderly > 0 && total > 1) {

            elderly--

        }

    }


    companion object {

        /**
         * Starts at two adults.
         */
        fun createDefault() = PersonPack(2,0,0)

    }

}
