/*
 * Drives a GetVerifyCodeBtn from a CountDownTask. It counts ticks in the button's own tickCount
 * field and posts an empty message 0 to the button's handler; onStart and onFinish do nothing.
 */
package com.norraVik.widget;

import com.norraVik.misc.CountDownTask;

class GetVerifyCodeBtn$2
  extends CountDownTask
{
  final GetVerifyCodeBtn verifyCodeBtn;
  
  GetVerifyCodeBtn$2(GetVerifyCodeBtn button, boolean paramBoolean)
  {
    super(paramBoolean);
    this.verifyCodeBtn = button;
  }
  
  @Override
  protected void onStart() {}
  
  // Counts ticks; every 21st tick notifies the button's handler and resets the count
  @Override
  protected boolean onTick()
  {
    if (this.verifyCodeBtn.tickCount < 20) {
      this.verifyCodeBtn.tickCount += 1;
    } else {
      this.verifyCodeBtn.handler.sendEmptyMessage(0);
      this.verifyCodeBtn.tickCount = 0;
    }
    return true;
  }
  
  @Override
  protected void onFinish() {}
}
