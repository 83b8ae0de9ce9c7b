package eu.torleno.uniman.transactions

import org.deuce.transaction.Context

/**
 * Begins, waits on and commits the transactions that TMLibAux runs.
 */
object TM {
  // Counts successful commits; tmwait sleeps on it until another one lands.
  private val commits = new Object
  private var committedCount = 0L

  def beginTransaction(atomicBlockId: Int): Context = {
    val context = new org.deuce.transaction.global.Context
    beginTransaction(atomicBlockId, context)
    context
  }

  def beginTransaction(atomicBlockId: Int, context: Context): Unit = context.init(atomicBlockId, "")

  def commit(context: Context): Boolean = {
    val committed = context.commit()
    if (committed) commits.synchronized { committedCount += 1; commits.notifyAll() }
    committed
  }

  // False when test holds; otherwise rolls back, waits for a commit after that point, begins the
  // context again and answers true, so that the caller evaluates the test afresh.
  def tmwait(test: Boolean, atomicBlockId: Int, context: Context): Boolean = !test && {
    commits.synchronized {
      val seen = committedCount
      context.rollback()
      while (committedCount == seen) commits.wait()
    }
    beginTransaction(atomicBlockId, context)
    true
  }
}
