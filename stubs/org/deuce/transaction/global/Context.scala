// Stands in for Deuce STM's global-lock context: one lock, shared by all instances and reentrant
// for the thread that holds it, makes transactions exclusive, so no commit ever conflicts.
package org.deuce.transaction.global

import java.util.concurrent.locks.ReentrantLock

object Context { private val lock = new ReentrantLock }

class Context extends org.deuce.transaction.Context {
  def init(atomicBlockId: Int, metainf: String): Unit = Context.lock.lock()
  def commit(): Boolean = { Context.lock.unlock(); true }
  def rollback(): Unit = Context.lock.unlock()
}
