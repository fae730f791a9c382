/*
 * Runnable that calls its owning OtgStatusView's refresh().
 */
package com.lorsalor.monitor;

class RefreshTask implements Runnable {
  final OtgStatusView owner;

  RefreshTask(OtgStatusView owner) {this.owner = owner;}

  @Override
  public void run() {
    owner.refresh();
  }
}
