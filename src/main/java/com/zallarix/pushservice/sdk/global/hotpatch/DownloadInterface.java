/*
 * Contract for fetching a patch archive from one URL into a file path, returning whether it
 * succeeded.
 */
package com.zallarix.pushservice.sdk.global.hotpatch;

import com.zallarix.pushservice.sdk.shared.data.HotPatchInfo;

interface DownloadInterface {

    public boolean download(String url, String filePath, TmpDataInterface tmpData,
            HotPatchInfo hotPatchInfo);

}
