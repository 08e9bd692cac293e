/*
 * Contract for unpacking an archive into a directory, returning success.
 */
package com.zallarix.pushservice.sdk.global.hotpatch;

import java.io.File;

interface UnzipInterface {

    public boolean unzip(File srcZipFile, String destDir);

}
