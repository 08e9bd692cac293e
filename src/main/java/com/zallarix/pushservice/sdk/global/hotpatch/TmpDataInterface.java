/*
 * Reads and writes hot-patch bookkeeping: applied version, pending download version and done size.
 * Version reads take a minimum.
 */
package com.zallarix.pushservice.sdk.global.hotpatch;

interface TmpDataInterface {

    public int getCurHotPatchVersion(int minVersion);

    public int getTmpHotPatchVersion(int minVersion);

    public long getTmpHotPatchDonesize();

    public void setCurHotPatchVersion(int hotpatchVer);

    public void setTmpHotPatchVersion(int hotpatchVer);

    public void setTmpHotPatchDonesize(long donesize);

}
