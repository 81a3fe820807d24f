/*
 * Checks for and creates single directories; mkdir makes only the last path element, not missing
 * parents.
 */
package com.weltario.weltario.utility

import java.io.File

object FileUtility  {

    fun isDirExist(path : String) : Boolean{
        val directory = File(path)
        return directory.isDirectory
    }

    fun createDirIfNotExist(path : String) {
        if (!isDirExist(path)) {
            File(path).mkdir()
        }
    }

}
