/*
 * Declares an empty class with no constructor parameters, members or behavior.
 */
package com.weltario.weltario.filedownloader

class FileDownloadTask
