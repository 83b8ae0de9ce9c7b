/*
 * Forwards atomic blocks to TMLibAux, which opens a fresh transaction context on each retry.
 */
package eu.torleno.uniman.transactions

import org.deuce.transaction.Context

object TMLib {
  /**
   * The test result goes to TM.tmwait, which is re-polled until false; then block runs and
   * commits.
   */
  def atomicTest(test: Function2[Unit, Context, Boolean], block: Function2[Unit,Context,Unit]): Unit = {
    TMLibAux.experimentAtomicTest(test, block)
  }
  /**
   * Retries until TM.commit succeeds; any other exception is rethrown only after a successful
   * commit.
   */
  def atomic(block: Function2[Unit, Context, Unit]): Unit = {
    TMLibAux.experimentAtomic(block)
  }
}
