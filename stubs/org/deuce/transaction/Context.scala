// Stands in for Deuce STM (not served by Maven Central): its transaction context and the
// exception that aborts a transaction, with only the members this library calls.
package org.deuce.transaction

trait Context {
  def init(atomicBlockId: Int, metainf: String): Unit
  def commit(): Boolean
  def rollback(): Unit
}

class TransactionException extends RuntimeException
