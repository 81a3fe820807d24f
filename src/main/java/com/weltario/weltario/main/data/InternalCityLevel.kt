/*
 * Tags a list of DataCityLevel entries with one of three list types.
 */
package com.weltario.weltario.main.data

data class InternalCityLevel(
    val type: LIST_TYPE,
    val list: List<DataCityLevel>
)
{
    enum class LIST_TYPE{
        MAIN, SHOP, DELIVERY
    }
}
