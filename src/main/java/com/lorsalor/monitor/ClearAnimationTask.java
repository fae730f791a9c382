/*
 * Runnable that clears any animation on its owning view's connect-OTG text.
 */
package com.lorsalor.monitor;

class ClearAnimationTask implements Runnable {
  final OtgStatusView owner;

  ClearAnimationTask(OtgStatusView owner) {this.owner = owner;}

  @Override
  public void run() {
    owner.connectText.setAnimation(null);
  }
}
